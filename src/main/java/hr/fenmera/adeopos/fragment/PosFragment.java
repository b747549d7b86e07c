/*
 * Runs the point-of-sale screen for the receipt held by receiptManager: adding and removing items,
 * picking tables, changing payment types, and fiscalizing or cancelling receipts. A fiscalize or
 * cancel request starts in onClickFiscalCancel and moves through fiscalCancel2 to fiscalCancel7.
 * Each step either calls the next one directly or hands off to a dialog, the card or mobile
 * payment helper, or a token fetch. The later steps are public so the chain can be resumed from
 * outside this class. Registration runs as async tasks that report back through the
 * taxServiceRegistration callbacks. The steps share mReceiptAction, mSelectedPartner, the progress
 * dialog and flags kept on receiptManager, so they must run in chain order.
 */
package hr.fenmera.adeopos.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.asynctask.ChangeReceiptDataTask;
import hr.fenmera.adeopos.asynctask.TaxServiceRegistrationTask;
import hr.fenmera.adeopos.asynctask.TaxServiceRegistrationTaskRs;
import hr.fenmera.adeopos.asynctask.TaxServiceRegistrationTaskSk;
import hr.fenmera.adeopos.asynctask.TaxServiceTipRegistrationTask;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.GetIdTokenFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.PredefinedMultiPaymentsEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptItemCreatedEvent;
import hr.fenmera.adeopos.eventbus.events.TeyaResponseReceivedEvent;
import hr.fenmera.adeopos.gui.dialog.DiscountPercentDialog;
import hr.fenmera.adeopos.gui.dialog.PriceQuantityDialog;
import hr.fenmera.adeopos.gui.dialog.QuantityDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.CalculateCashChangeDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ChangePaymentTypeDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MultiPaymentDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.PartnerSelectDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReceiptDetailsEntryDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReceiptItemEntryDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.SelectTableDialogFragment;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.HRFiscalizationType;
import hr.fenmera.adeopos.helper.PartnerValidator;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeopos.intentservice.IdTokenIntentService;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.ReceiptAction;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.galmelia.ekasalib.model.resp.RegisterReceiptResp;

public class PosFragment extends PosFragmentBase
{
	/**
	 * Log tag passed to LoggingUtil by the error paths in this class.
	 */
	private static final String TAG = "PosFragment";

	/**
	 * The helpers stay null until onAttach runs, so any handler that uses them must only run after
	 * the fragment is attached.
	 */
	protected PosFragmentHelper posFragmentHelper = null;
	protected PosFragmentHelperCardPayment posFragmentHelperCardPayment = null;
	protected PosFragmentHelperMobilePayment posFragmentHelperMobilePayment = null;
	protected PosFragmentHelperValidator posFragmentHelperValidator = null;

	/**
	 * Progress dialog for registration and change tasks. showFiscalizationInProgressDialog reuses
	 * it while it is showing, so the chained steps, which each call show, do not stack dialogs.
	 */
	private ProgressDialog pDialog = null;
	/**
	 * Wait dialog shown by getIdToken and dismissed first thing in
	 * onEvent(GetIdTokenFinishedEvent), whatever the token result.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Set at the start of a flow by onClickFiscalCancel or issueReceiptCopyDocument and read by
	 * every later step and the Serbian callback. It is never reset, so it keeps the last flow's
	 * action until the next flow overwrites it.
	 */
	private ReceiptAction mReceiptAction = null;
	/**
	 * Partner handed to the Serbian registration task. It is set from the receipt's own partner or
	 * from showPartnerDialog, which clears it when it opens.
	 */
	private Partner mSelectedPartner = null;

	/**
	 * The helpers are built after super.onAttach and capture posInterface, this fragment and
	 * wakeLock. The card and mobile helpers come from getInstance rather than new.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		posFragmentHelper = new PosFragmentHelper(this, posInterface);
		posFragmentHelperValidator = new PosFragmentHelperValidator(posInterface);
		posFragmentHelperCardPayment = PosFragmentHelperCardPayment.getInstance(this, posInterface, getContext(), wakeLock);
		posFragmentHelperMobilePayment = PosFragmentHelperMobilePayment.getInstance(this, posInterface, getContext(), wakeLock);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The pending card response is only checked while the fragment is added, visible and
		// marked user-visible, so a hidden fragment does not consume it.
		if (isAdded() && isVisible() && getUserVisibleHint()) {
			posFragmentHelperCardPayment.checkIfCardPaymentResponseReceived();
		}
	}

	/**
	 * Result of the token fetch started by getIdToken. Events that are not manual only dismiss the
	 * wait dialog. A manual success resumes either the tip card payment or the normal card
	 * payment, chosen by the tip-in-progress flag. A manual failure clears that flag, so a later
	 * payment is not treated as a tip, and shows a warning.
	 */
	@Subscribe
	public void onEvent(GetIdTokenFinishedEvent event)
	{
		AndroidUtil.dismissWithCheck(progressDialog);

		if(event.isManual)
		{
			if(event.isSuccessful)
			{
				if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
					posFragmentHelperCardPayment.startCardTipPayment();
				}
				else {
					posFragmentHelperCardPayment.startCardPayment(receiptManager.getCurrentReceipt(), receiptManager.getReceiptPaymentList());
				}
			}
			else
			{
				if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
					posInterface.getReceiptManager().setTipTransactionInProgress(false);
				}
				MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_warning), getString(R.string.warning_token_not_fetched));
			}
		}
	}

	/**
	 * Delivered sticky on the main thread, so an event posted before this fragment registered
	 * still arrives. It is only handled while the current receipt waits for a payment response.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(TeyaResponseReceivedEvent event)
	{
		if (posInterface.getReceiptManager().getCurrentReceipt().isWaitingForPaymentResponse())
		{
			// The response is forwarded as a sticky finished event before the helper checks for
			// it, and the waiting flag is cleared before the sticky source event is popped.
			// Popping stops EventBus from redelivering it on the next registration.
			EventFireHelper.postStickyCardTxTeyaFinishedEvent(event.teyaResponse);
			posFragmentHelperCardPayment.checkIfTeyaPaymentResponseReceived();
			posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);
			EventFireHelper.popStickyTeyaResponseReceivedEvent();
		}
	}

	/**
	 * On {@link FloatingActionButton}'s save button click event handler.
	 */
	protected void onClickSave()
	{
		Receipt saveReceipt;
		try
		{
			// Validation runs before the save, so a failed check leaves the receipt unsaved. An
			// AdeoPOSException from either call shows its message and skips the modified event.
			posFragmentHelperValidator.earlySaveReceiptValidate();

			saveReceipt = receiptManager.saveCurrentReceipt();
		}
		catch (AdeoPOSException e)
		{
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			return;
		}

		EventFireHelper.fireCurrentReceiptModifiedEvent(saveReceipt, false);
	}

	/**
	 * On {@link FloatingActionButton}'s print button click event handler.
	 */
	protected void onClickPrint()
	{
		// A user without the copy privilege may only print while copyNumber is 0. With copyNumber
		// 1 or more, the warning is shown and nothing is printed.
		if (!UserHelper.hasPrintReceiptCopyPrivilege(posInterface.getLoggedInUser())
				&& receiptManager.getCurrentReceipt().getCopyNumber() >= 1)
		{
			MessageDialogFragmentOk.show(
					getParentFragmentManager(),getString(R.string.message_alert_title_warning),  getString(R.string.msg_user_no_privileges_receipt_copy));
			return;
		}

		// The print event always carries the current receipt as it is held in memory; nothing is
		// saved first.
		EventFireHelper.firePrintReceiptEvent(receiptManager.getCurrentReceipt(), false, posInterface.getBasicData(), true);
	}

	/**
	 * On {@link FloatingActionButton}'s receipt details info button click event handler.
	 */
	protected void onClickReceiptDetails()
	{
		new ReceiptDetailsEntryDialogFragment().show(requireActivity().getSupportFragmentManager(), ReceiptDetailsEntryDialogFragment.TAG);
	}

	/**
	 * Choose table click handler.
	 */
	protected void onClickChooseTable()
	{
		new SelectTableDialogFragment().show(requireActivity().getSupportFragmentManager(), SelectTableDialogFragment.TAG);
	}

	/**
	 * On {@link FloatingActionButton} click event handler. Opens the receipt item entry dialog.
	 */
	protected void onClickFab()
	{
		new ReceiptItemEntryDialogFragment().show(requireActivity().getSupportFragmentManager(), ReceiptItemEntryDialogFragment.TAG);
	}

	/**
	 * Resources grid handler. Resource was clicked. Logic checks whether asking for price or quantity are enabled or not.
	 *
	 * @param resourceId Resource clicked.
	 */
	protected void onClickResource(long resourceId)
	{
		onClickResource(resourceId, null);
	}

	/**
	 * Resources grid handler overload with a price as a parameter. Resource was clicked.
	 * Logic checks whether asking for price or quantity are enabled or not.
	 *
	 * @param resourceId Resource clicked.
	 * @param price      Price to be set for a resource.
	 */
	protected void onClickResource(long resourceId, Double price)
	{
		// The resource comes from the manager's cache by id. A dialog is only needed when the
		// price may be changed and none was given, or when the resource has linked resources.
		Resource resource = posInterface.getResourceManager().getResourceFromCache(resourceId);

		boolean askForPrice = resource.getIsPriceChangeEnabled() && price == null;
		boolean hasLinkedResources = !resource.getResourceLinkedResourcesList().isEmpty();

		if(!askForPrice && !hasLinkedResources)
		{
			// Direct add. A null price becomes 1.0, so with price null, price change disabled and
			// no linked resources, resourceSelected gets 1.0; with price 12.5 it gets 12.5.
			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.resourceSelected(resource,
					Objects.requireNonNullElse(price, Double.valueOf(1)).doubleValue()), false);
			return;
		}

		// When asking for a price the dialog starts from 1.0. Otherwise it gets the given price,
		// which is null when price change is disabled, no price was passed and only linked
		// resources forced the dialog.
		Double clickResPrice = askForPrice ? Double.valueOf(1) : price;
		new PriceQuantityDialog().show(this.getActivity(), resource, clickResPrice, posInterface,
				askForPrice, hasLinkedResources);
	}

	/**
	 * Click table dialog. Method is called on user choice.
	 *
	 * @param tableId {@link hr.fenmera.adeoposlib.dao.generated.OrderLocationElement} id.
	 */
	protected void onClickTableDialog(long tableId)
	{
		// Finds receipts already at this order location in any state that still allows changes. If
		// several match, only the first in the list is reopened; with none, tableSelected(tableId)
		// starts a new one.
		List<Receipt> dbReceiptList = receiptManager.getFilteredDocuments(new ReceiptFilter().setOrderLocationId(tableId).
				setReceiptStates(posInterface.getReceiptStateManager().getChangeAllowedStates()));

		Receipt selectedTable;
		try
		{
			if(!dbReceiptList.isEmpty())
			{
				selectedTable = receiptManager.tableSelected(tableId, dbReceiptList.get(0));
			}
			else
			{
				selectedTable = receiptManager.tableSelected(tableId);
			}
		}
		catch (AdeoPOSException e)
		{
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			return;
		}

		EventFireHelper.fireCurrentReceiptModifiedEvent(selectedTable, false);

		// The table dialog is looked up through the parent fragment's manager and closed only
		// after a successful selection. On error the early return keeps it open for another pick.
		DialogFragment fragmentByTag = (DialogFragment)requireParentFragment().getParentFragmentManager().findFragmentByTag(SelectTableDialogFragment.TAG);
		if(fragmentByTag != null)
		{
			fragmentByTag.dismiss();
		}
	}

	/**
	 * Click table.
	 *
	 * @param tableId Selected table.
	 */
	protected void onClickTable(long tableId)
	{
		((PosActivity) requireActivity()).handleTableClick(tableId);
	}

	/**
	 * Save quantity in receipt item.
	 *
	 * @param view {@link EditText} view with quantity.
	 */
	protected void onClickQty(View view)
	{
		// The tag on the item row's parent holds either the ReceiptItem itself or its integration
		// id as a String. Without a view, parent or tag, the click is ignored.
		if(view == null || view.getParent() == null || ((View)view.getParent()).getTag() == null)
		{
			return;
		}

		String receiptItemId;
		if(((View)view.getParent()).getTag() instanceof ReceiptItem)
		{
			receiptItemId = ((ReceiptItem) ((View) view.getParent()).getTag()).getIntegrationId();
		}
		else
		{
			receiptItemId = (String)((View) view.getParent()).getTag();
		}

		// The view must be an EditText; its current text is passed as the dialog's starting
		// quantity.
		new QuantityDialog().show(requireActivity(), receiptItemId, ((EditText) view).getText().toString(), posInterface);
	}

	/**
	 * Same tag resolution as onClickQty, but opens the discount percent dialog with the field's
	 * current text.
	 */
	protected void onClickDiscountPercent(View view)
	{
		if(view == null || view.getParent() == null || ((View)view.getParent()).getTag() == null)
		{
			return;
		}

		String receiptItemId;
		if(((View)view.getParent()).getTag() instanceof ReceiptItem)
		{
			receiptItemId = ((ReceiptItem) ((View) view.getParent()).getTag()).getIntegrationId();
		}
		else
		{
			receiptItemId = (String)((View) view.getParent()).getTag();
		}

		new DiscountPercentDialog().show(requireActivity(), receiptItemId, ((EditText) view).getText().toString(), posInterface);
	}

	/**
	 * On resource deletion. Deletion takes place in the receiptItem.
	 *
	 * @param position Position of the receipt item.
	 */
	protected void onLongClickResource(int position)
	{
		// position indexes the current receipt's items. removeReceiptItem ignores a null lookup
		// result.
		removeReceiptItem(receiptManager.getCurrentReceipt().getReceiptItem(position));
	}

	/**
	 * Looks the item up by the given id instead of by position, then removes it the same way.
	 */
	public void onLongClickReceiptItem(String roughlyIntegrationId)
	{
		removeReceiptItem(receiptManager.getCurrentReceipt().getReceiptItem(roughlyIntegrationId));
	}

	/**
	 * Enable/Disable floating action button.
	 *
	 * @param fabMenu {@link FloatingActionButton}.
	 * @param enable  Enable or disable FAB.
	 */
	protected void enableDisableFabButton(FloatingActionButton fabMenu, boolean enable)
	{
		// A null FAB is ignored. When enabling, the disabled color is set to the normal color, and
		// when disabling, to the disabled button color.
		if(fabMenu == null)
		{
			return;
		}

		fabMenu.setEnabled(enable);

		if (enable)
		{
			fabMenu.setColorDisabledResId(R.color.floating_button_normal);
		}
		else
		{
			fabMenu.setColorDisabledResId(R.color.button_disabled);
		}
	}

	protected void paymentTypeSelected(Spinner spinner, int position)
	{
		// The spinner shows the choice even when the receipt may not change; only receipts outside
		// the change-forbidden states get the new payment type applied and saved.
		spinner.setSelection(position);

		if(!receiptManager.currentReceiptIsInChangeForbiddenState())
		{
			PaymentType paymentType = (PaymentType)spinner.getSelectedItem();
			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.paymentTypeChanged(paymentType), false);
		}
	}

	/**
	 * Remove receipt item. Deletion takes place in receiptItem.
	 *
	 * @param receiptItem {@link ReceiptItem}
	 */
	private void removeReceiptItem(ReceiptItem receiptItem)
	{
		// removeItem returns the saved receipt. Listeners get the modified event and an
		// items-changed event that carries the removed item.
		if(receiptItem != null)
		{
			Receipt savedReceipt = receiptManager.removeItem(receiptItem.getIntegrationId());
			EventFireHelper.fireCurrentReceiptModifiedEvent(savedReceipt, false);
			EventFireHelper.fireChangeOnReceiptsItemsEvent(savedReceipt, receiptItem);
		}
	}

	/**
	 * On receipt items change.
	 *
	 * @param receiptItemCreatedEvent Event sent.
	 */
	protected void onReceiptItemCreatedEvent(ReceiptItemCreatedEvent receiptItemCreatedEvent)
	{
		// The items-changed event passes null as the item, unlike removal, which passes the
		// removed item.
		Receipt savedReceipt = receiptManager.receiptItemCreated(receiptItemCreatedEvent.receiptItem);
		EventFireHelper.fireCurrentReceiptModifiedEvent(savedReceipt, false);
		EventFireHelper.fireChangeOnReceiptsItemsEvent(savedReceipt, null);
	}

	/**
	 * Fiscalizes the current receipt at the tax service or cancels it, depending on its state.
	 */
	public void onClickFiscalCancel(boolean printReceiptAfterFiscalizationFinished)
	{
		// Validation may itself open the add-location or open-shift dialog, then returns false so
		// the flow stops here.
		boolean fiscalCancel = isValidForFiscalCancel();
		if(!fiscalCancel)
		{
			return;
		}

		//reset receipt fields.
		receiptManager.setNewReceiptIntegrationId(null);
		// Per-flow state left over from an earlier flow is cleared before the action is chosen.
		// The cancel dialog sets it again when needed.
		receiptManager.setReceiptPaymentList(null);
		receiptManager.setIsAdvanceCancellation(false);

		//set reference to print after fiscal.
		receiptManager.setDoPrintAfterFiscalizationFinished(printReceiptAfterFiscalizationFinished);

		// Maps the receipt state's integration id to an action. The Serbian branch lacks the extra
		// id that the other branch maps to SUBSEQUENT_SUBMIT, so a Serbian receipt in that state
		// reaches the AssertionError, as does any unlisted state.
		if(posInterface.getBasicData().isCompanyInSerbia())
		{
			switch(receiptManager.getCurrentReceipt().getReceiptState().getIntegrationId())
			{
				case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
				case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
				case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
					mReceiptAction = ReceiptAction.CANCEL_DOCUMENT;
					break;
				case "bd1b2037-7548-448a-b1be-f480679241e8":
				case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
					mReceiptAction = ReceiptAction.FISCALIZE_DOCUMENT;
					break;
				default:
					throw new AssertionError("Called fiscalize on receipt with state" + receiptManager.getCurrentReceipt().getReceiptState().getName());
			}
		}
		else
		{
			switch(receiptManager.getCurrentReceipt().getReceiptState().getIntegrationId())
			{
				case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
				case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
				case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
					mReceiptAction = ReceiptAction.CANCEL_DOCUMENT;
					break;
				case "bd1b2037-7548-448a-b1be-f480679241e8":
				case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
					mReceiptAction = ReceiptAction.FISCALIZE_DOCUMENT;
					break;
				case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
					mReceiptAction = ReceiptAction.SUBSEQUENT_SUBMIT;
					break;
				default:
					throw new AssertionError("Called fiscalize on receipt with state" + receiptManager.getCurrentReceipt().getReceiptState().getName());
			}
		}

		// Cancelling asks how to cancel first. Every other action goes straight to fiscalCancel2.
		if(mReceiptAction == ReceiptAction.CANCEL_DOCUMENT)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.corrective_dialog_title);
			final String[] arr;

			// A Serbian advance receipt that no other receipt references yet gets a third option,
			// advance cancellation, at position 2.
			if (posInterface.getBasicData().isCompanyInSerbia()
					&& receiptManager.getCurrentReceipt().getDocumentTypeEnum().equals(DocumentType.ADVANCE))
			{

				if (receiptManager.getReceiptReferencedByReceiptId(receiptManager.getCurrentReceipt().getId()) == null)
				{
					arr = new String[]{getString(R.string.corrective_dialog_option_cancellation), getString(R.string.corrective_dialog_option_correction), getString(R.string.corrective_dialog_option_advance_cancellation)};
				}
				else
					arr = new String[]{getString(R.string.corrective_dialog_option_cancellation), getString(R.string.corrective_dialog_option_correction)};
			}
			else
				arr = new String[]{getString(R.string.corrective_dialog_option_cancellation), getString(R.string.corrective_dialog_option_correction)};

			// The one-item list is used for E_RACUN and HR-submitted receipts, so only position 0,
			// plain cancellation, can be chosen there.
			String[] disabledStorno = {getString(R.string.corrective_dialog_option_cancellation)};

			builder.setSingleChoiceItems(receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.E_RACUN || ReceiptHelper.isHRSubmitted(receiptManager.getCurrentReceipt(), posInterface.getPartnerManager(), posInterface.getPaymentTypeManager(), posInterface.getBasicData()) ? disabledStorno : arr, 0, null);

			// The listener is left null here and replaced in onShow, so pressing continue does not
			// auto-dismiss. The dialog is closed explicitly at the end of the handler.
			builder.setPositiveButton(getString(R.string.btn_continue), null);
			builder.setNegativeButton(getString(R.string.cancel), null);

			// Create the alert dialog
			final AlertDialog alertDialog = builder.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{

				@Override
				public void onShow(DialogInterface dialog)
				{
					Button yesBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					yesBtn.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							// Position 0 sets no flag. Position 1 starts the corrective procedure,
							// and in Slovakia also sets the SK corrective flag that fiscalCancel6
							// checks. Position 2 marks an advance cancellation, which later stops
							// external payments.
							int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
							switch (checkedPosition)
							{
								case 1:
									//correction process starts
									if (posInterface.getBasicData().isCompanyInSlovakia())
									{
										receiptManager.setSkCorrectiveInProgress(true);
									}

									receiptManager.setCorrectiveProcedureData(true);
									break;
								case 2:
									receiptManager.setIsAdvanceCancellation(true);
									break;
							}
							//copy receipt payment list
							receiptManager.setNewReceiptIntegrationId(UUID.randomUUID().toString());
							receiptManager.setReceiptPaymentList(receiptManager.getCopyOfReceiptPaymentList(receiptManager.getCurrentReceipt().getNonDeletedPaymentList(),
									receiptManager.getNewReceiptIntegrationId(), true));

							// Serbian cancellation needs a partner: the receipt's own partner is
							// used, otherwise the partner dialog must provide one. Cancellation
							// then jumps to fiscalCancel6, skipping the payment type, validation
							// and cash change steps.
							if (posInterface.getBasicData().isCompanyInSerbia())
							{
								if (receiptManager.getCurrentReceipt().getPartner() != null)
								{
									//mark this partner as the selected partner
									mSelectedPartner = receiptManager.getCurrentReceipt().getPartner();
									fiscalCancel6();
								}
								else
								{
									showPartnerDialog();
								}
							}
							else
								fiscalCancel6();

							alertDialog.dismiss();
						}
					});
				}
			});
			alertDialog.show();
		}
		else
			fiscalCancel2();
	}

	private void fiscalCancel2()
	{
		// Only fiscalization offers a payment type change, and only when basic data enables it.
		// Cancellation and subsequent submit go straight to fiscalCancel3.
		if(mReceiptAction == ReceiptAction.FISCALIZE_DOCUMENT && posInterface.getBasicData().getIsPaymentTypeChangeEnabled())
		{
			// the dialog continues the flow once the user has made a choice
			ChangePaymentTypeDialogFragment.show(requireActivity().getSupportFragmentManager(), this);
		}
		else
			fiscalCancel3();
	}

	public void fiscalCancel3()
	{
		try
		{
			// A failed B2B check is logged and shown, then the flow stops before the partner
			// check.
			posFragmentHelperValidator.earlyB2BTxReceiptValidateHROnly();
		}
		catch (AdeoPOSException e)
		{
			LoggingUtil.e(TAG, "Early earlyB2BTxReceiptValidate validation failed", e);
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			return;
		}
		try
		{
			posFragmentHelperValidator.validatePartnerWithNonCashPaymentTypeMe();

			// For Croatia, when the resolved type is fiscalization 2.0 and the state is not one of
			// the two listed ids, the receipt's document type is switched to E_RACUN.
			// fiscalCancel6 and fiscalCancel7 later act on that type.
			if (posInterface.getBasicData().isCompanyInCroatia()
					&& ReceiptHelper.resolveHRFiscalizationType(receiptManager.getCurrentReceipt(), posInterface.getPartnerManager(), posInterface.getPaymentTypeManager(), posInterface.getBasicData()) == HRFiscalizationType.HR_FISCALIZATION_2_0
					&& !"397ec52f-5fff-4c33-855e-5e6fc4c17f63".equalsIgnoreCase(receiptManager.getCurrentReceipt().getReceiptState().getIntegrationId())
					&& !"9c3f470c-8208-4fa1-9a8f-d4e79ac30aef".equalsIgnoreCase(receiptManager.getCurrentReceipt().getReceiptState().getIntegrationId()))
			{
				receiptManager.getCurrentReceipt().setDocumentType(DocumentType.E_RACUN);
			}
		}
		catch (AdeoPOSException e)
		{
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			return;
		}

		// Multi payment when fiscalizing: a predefined list posted as a sticky event is popped, so
		// it is used once. It is taken only if it holds more than one payment; a list of one or
		// none falls back to the multi payment dialog.
		if(mReceiptAction == ReceiptAction.FISCALIZE_DOCUMENT && currentReceiptIsMultiPayment())
		{
			PredefinedMultiPaymentsEvent predefinedMultiPaymentsEvent = EventFireHelper.popStickyPredefinedMultiPaymentsEvent();
			if(predefinedMultiPaymentsEvent != null && predefinedMultiPaymentsEvent.paymentList != null && predefinedMultiPaymentsEvent.paymentList.size() > 1)
			{
				receiptManager.setReceiptPaymentList(predefinedMultiPaymentsEvent.paymentList);
				fiscalCancel4();
			}

			else
			{
				MultiPaymentDialogFragment.show(requireActivity().getSupportFragmentManager(), this, receiptManager.getCurrentReceipt());
			}
		}
		else
		{
			// Any other case gets a single paid payment for the full receipt total with the
			// receipt's payment type, so a total of 40.00 yields one payment of 40.00.
			Receipt currentReceipt = receiptManager.getCurrentReceipt();
			Payment payment = new Payment();
			payment.setPaymentIntegrationId(currentReceipt.getPaymentType().getIntegrationId());
			payment.setIsPaid(true);
			payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
			payment.setReceiptIntegrationId(currentReceipt.getIntegrationId());
			payment.setAmount(currentReceipt.getTotal());
			List<Payment> paymentList = new ArrayList<>();
			paymentList.add(payment);
			receiptManager.setReceiptPaymentList(paymentList);

			fiscalCancel4();
		}
	}

	public void fiscalCancel4()
	{
		// Only fiscalization with an order-number client fetches a number. The call runs on the
		// app executor, and the result is applied on the UI thread before the chain continues.
		if(mReceiptAction == ReceiptAction.FISCALIZE_DOCUMENT && posInterface.getApp().getxVisioServiceClient() != null)
		{
			// The activity is captured before the background call, because requireActivity throws
			// once the fragment is detached.
			final Activity activity = requireActivity();

			showFiscalizationInProgressDialog();
			posInterface.getApp().getExecutorService().execute(() ->
			{
				Integer nextOrderNumber = PosFragmentHelper.getXvisioOrderNext(posInterface.getApp().getxVisioServiceClient());
				// A null order number becomes an empty print remark, so the chain still continues.
				String orderNumber = nextOrderNumber != null ? String.valueOf(nextOrderNumber) : "";

				activity.runOnUiThread(() ->
				{
					receiptManager.getCurrentReceipt().setPrintRemark(orderNumber);

					//save the print remark on the receipt
					EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);

					fiscalCancel5();
				});
			});
		}
		else
			fiscalCancel5();
	}

	public void fiscalCancel5()
	{
		// The cash change dialog opens only when fiscalizing with change calculation enabled and a
		// cash amount above 0. For example, a cash amount of 0 or null skips straight to
		// fiscalCancel6.
		if(mReceiptAction == ReceiptAction.FISCALIZE_DOCUMENT && posInterface.getBasicData().isChangeCalculationEnabled() && getCurrentReceiptCashAmount() != null && getCurrentReceiptCashAmount() > 0)
		{
			// the dialog continues the flow once the amount is confirmed
			CalculateCashChangeDialogFragment.show(requireActivity().getSupportFragmentManager(),this, receiptManager.getCurrentReceipt(), getCurrentReceiptCashAmount());
		}
		else
			fiscalCancel6();
	}
	
	public void fiscalCancel6()
	{
		// An SK correction in progress takes precedence over every other case. Only the final
		// corrective receipt is created, and no registration task is started from here. Its
		// failure is rethrown unchecked.
		if (receiptManager.isSkCorrectiveInProgress())
		{
			//an SK correction in progress finishes with the final corrective receipt.
			try
			{
				receiptManager.createFinalCorrectiveReceipt();
			}
			catch (AdeoPOSException e)
			{
				throw new RuntimeException(e);
			}
		}
		//trigger External payment
		else if ((mReceiptAction == ReceiptAction.FISCALIZE_DOCUMENT || mReceiptAction == ReceiptAction.CANCEL_DOCUMENT)
				&& (receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.INVOICE
						|| receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.E_RACUN
						|| receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.INVOICE_PAYMENT
						|| receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.ADVANCE)
				&& receiptManager.getCurrentReceipt().getTotal() != 0)
		{
			// Card is checked before mobile. Neither is started during an advance cancellation,
			// which falls through to fiscalCancel7.
			if (posFragmentHelperCardPayment.shouldTriggerCardPayment(receiptManager.getReceiptPaymentList()) && !receiptManager.getIsAdvanceCancellation())
			{
				if (IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp()))
				{
					//check whether the last token is still recent enough, otherwise fetch a new one first
					Date lastTokenDatetime = posInterface.getApp().getParamManager().getLastTokenDatetime();
					// A token younger than the 60 passed to dateTimeDiffIsLessThan is reused. A
					// missing or older one triggers getIdToken, and the card payment then resumes
					// from onEvent(GetIdTokenFinishedEvent).
					if (lastTokenDatetime != null
							&& DateTimeUtil.dateTimeDiffIsLessThan(lastTokenDatetime, DateTimeUtil.getCurrentDateTime(), 60))
					{
						posFragmentHelperCardPayment.startCardPayment(receiptManager.getCurrentReceipt(), receiptManager.getReceiptPaymentList());
					}
					else
					{
						getIdToken();
					}
				}
				else
				{
					posFragmentHelperCardPayment.startCardPayment(receiptManager.getCurrentReceipt(), receiptManager.getReceiptPaymentList());
				}
			}
			else if (posFragmentHelperMobilePayment.shouldTriggerMobilePayment(receiptManager.getReceiptPaymentList()) && !receiptManager.getIsAdvanceCancellation())
			{
				posFragmentHelperMobilePayment.startMobilePayment(receiptManager.getCurrentReceipt(), receiptManager.getReceiptPaymentList());
			}
			else
			{
				fiscalCancel7();
			}
		}
		else
			fiscalCancel7();
	}

	protected void fiscalCancel7()
	{
		// The progress dialog is shown before any branch, and every branch that ends without a
		// task removes it again.
		showFiscalizationInProgressDialog();

		if (posInterface.getBasicData().isCompanyInSerbia())
			startTaxServiceRegistrationTaskRs(mReceiptAction);
		else
		{

			try
			{
				boolean cancellation = false;


				// Pre-saves the receipt according to its state id. The subsequent-submit id only
				// sets cancellation, which reaches the generic task. The four ids listed last are
				// rejected with the invalid-action message, and any unlisted id passes through
				// with no pre-save.
				switch(receiptManager.getCurrentReceipt().getReceiptState().getIntegrationId())
				{
					case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
					case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
					case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
						receiptManager.preCancelSave(receiptManager.getNewReceiptIntegrationId(), posInterface.getLoggedInUser(),
								receiptManager.getReceiptPaymentList(), ReceiptHelper.resolveHRFiscalizationType(receiptManager.getCurrentReceipt(), posInterface.getPartnerManager(),
										posInterface.getPaymentTypeManager(), posInterface.getBasicData()));
						break;
					case "bd1b2037-7548-448a-b1be-f480679241e8":
					case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
						receiptManager.preFiscalizeSave(posInterface.getLoggedInUser(), receiptManager.getReceiptPaymentList(),
								ReceiptHelper.resolveHRFiscalizationType(receiptManager.getCurrentReceipt(), posInterface.getPartnerManager(),
										posInterface.getPaymentTypeManager(), posInterface.getBasicData()));
						break;
					case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
						cancellation = true;
						break;
					case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
					case "916458d7-a56b-4eb7-8368-7927e6112093":
					case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
					case "01e470ac-e03c-40df-9179-b05c912a3705":
						String message = getString(R.string.msg_receipt_action_invalid);
						throw new AdeoPOSException(message);
				}


				// Slovakia uses its own task and ignores cancellation. Croatia finishes
				// HR-submitted and E_RACUN receipts locally, without a registration task, and
				// every other receipt there or elsewhere goes to the generic task.
				if (posInterface.getBasicData().isCompanyInSlovakia())
					startTaxServiceRegistrationTaskSk(receiptManager.getCurrentReceipt());
				else if (posInterface.getBasicData().isCompanyInCroatia())
				{
					if (ReceiptHelper.isHRSubmitted(receiptManager.getCurrentReceipt(), posInterface.getPartnerManager(), posInterface.getPaymentTypeManager(), posInterface.getBasicData()))
					{
						// The receipt is updated and the finished event fired before a new receipt
						// is created, so listeners, including the print step, still get the
						// finished receipt.
						receiptManager.updateOnSubmitReceipt();
						EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
						//print receipt after the submit finishes.
						EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());

						((PosActivity) requireActivity()).createNewReceipt();
						removeFiscalizationInProgressDialog();
					}
					else if (receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.E_RACUN)
					{
						receiptManager.updateOnRegisterERacun();
						EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
						//print receipt after the submit finishes.
						EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());

						((PosActivity) requireActivity()).createNewReceipt();
						removeFiscalizationInProgressDialog();
					}
					else
						startTaxServiceRegistrationTaskGeneric(cancellation);
				}
				else {
					startTaxServiceRegistrationTaskGeneric(cancellation);
				}

			}
			catch (AdeoPOSException e)
			{
				// The dialog is removed before the error is shown, because no task was started
				// whose callback would remove it.
				removeFiscalizationInProgressDialog();
				MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			}
		}

	}


	public void saveTip(boolean submit)
	{

		// The tip is stamped with the current time, linked to the current receipt through its
		// additional data, and put into the listed state before it is saved.
		receiptManager.getTip().setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
		receiptManager.getTip().setAdditionalData(receiptManager.getCurrentReceipt().getIntegrationId());

		receiptManager.getTip().setReceiptState(posInterface.getReceiptStateManager().getState("9abf3caf-d4a0-4166-b4fd-a85069cb7a41"));

		try
		{
			// The save comes before submission, so the task gets a stored tip. A failure in either
			// is rethrown unchecked.
			posInterface.getReceiptManager().saveOrUpdate(receiptManager.getTip(), true, false);

			if (submit)
			{
				startTaxServiceTipRegistrationTaskGeneric(receiptManager.getCurrentReceipt(), receiptManager.getTip(), true);
			}
		}
		catch (AdeoPOSException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void deleteTip()
	{
		if (posInterface.getReceiptManager().getTip() != null)
		{
			try
			{
				// Only a tip with a database id is deleted from storage; an unsaved tip is just
				// dropped from the manager. If deleting fails, setTip(null) is skipped and the tip
				// stays set.
				if (posInterface.getReceiptManager().getTip().getId() != null)
				{
					posInterface.getReceiptManager().delete(true, posInterface.getReceiptManager().getTip());
				}

				posInterface.getReceiptManager().setTip(null);

			}
			catch (AdeoPOSException e)
			{
				MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			}
		}
	}

	/**
	 * Checks whether the current receipt can be fiscalized or canceled in its current state.
	 */
	private boolean isValidForFiscalCancel()
	{
		// In Slovakia at least one POS location must exist unless the register is the non-movable
		// kind; otherwise the add-location dialog opens instead.
		if(posInterface.getBasicData().isCompanyInSlovakia() && posInterface.getPosLocationManager().getAllPosLocations().isEmpty()
				&& !posInterface.getBasicData().isSKSNonMovableCashRegister())
		{
			((PosActivity)requireActivity()).addPosLocationDialog(requireActivity());
			return false;
		}

		// A closed shift opens the shift dialog and stops the flow.
		if(!posInterface.getFiscalPeriodManager().isShiftOpen())
		{
			((PosActivity)requireActivity()).startOpenShiftDialog(requireActivity());
			return false;
		}

		try
		{
			// Runs the cancel or fiscalize validator according to the state id. The four listed
			// ids are rejected outright. Ids not listed here pass without any validation.
			switch(receiptManager.getCurrentReceipt().getReceiptState().getIntegrationId())
			{
				case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
					posFragmentHelperValidator.earlyCancelReceiptValidate();
					break;
				case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
					posFragmentHelperValidator.earlyCancelReceiptValidate();
					break;
				case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
				case "916458d7-a56b-4eb7-8368-7927e6112093":
				case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
				case "01e470ac-e03c-40df-9179-b05c912a3705":
					String message = getString(R.string.msg_receipt_action_invalid);
					throw new AdeoPOSException(message);
				case "bd1b2037-7548-448a-b1be-f480679241e8":
					posFragmentHelperValidator.earlyFiscalizeReceiptValidate();
					break;
				case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
					posFragmentHelperValidator.earlyFiscalizeReceiptValidate();
					break;
				case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
					posFragmentHelperValidator.earlyFiscalizeReceiptValidate();
					break;
			}

		}
		catch (AdeoPOSException e)
		{
			LoggingUtil.e(TAG, "Early receipt validation failed", e);
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
			return false;
		}

		return true;
	}


	/** Issues a copy document of the current receipt and prints it afterwards. */
	protected void issueReceiptCopyDocument()
	{
		// Goes straight to the Serbian registration task without the country check done in
		// fiscalCancel7, and schedules printing once the copy is registered.
		mReceiptAction = ReceiptAction.CREATE_COPY_DOCUMENT;

		//schedule print receipt after the copy is fiscalized.
		receiptManager.setDoPrintAfterFiscalizationFinished(true);

		showFiscalizationInProgressDialog();

		receiptManager.setNewReceiptIntegrationId(UUID.randomUUID().toString());

		// Payments are copied onto the fresh integration id with false as the last argument,
		// unlike the cancel dialog, which passes true.
		receiptManager.setReceiptPaymentList(receiptManager.getCopyOfReceiptPaymentList(receiptManager.getCurrentReceipt().getNonDeletedPaymentList(),
				receiptManager.getNewReceiptIntegrationId(), false));

		startTaxServiceRegistrationTaskRs(mReceiptAction);
	}


	private void startTaxServiceRegistrationTaskGeneric(boolean cancel)
	{
		showFiscalizationInProgressDialog();
		// isCanceled is true when some receipt was cancelled by the current receipt, and it is
		// passed to the task along with cancel.
		boolean isCanceled = receiptManager.getReceiptCanceledByThisReceipt(receiptManager.getCurrentReceipt()) != null;

		// Receipts in the listed state are not sent. The dialog just shown is removed again,
		// because no callback will come.
		if(!receiptManager.currentReceiptIsInState("397ec52f-5fff-4c33-855e-5e6fc4c17f63"))
		{
			new TaxServiceRegistrationTask(posInterface, this, receiptManager.getCurrentReceipt(), isCanceled, cancel)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			removeFiscalizationInProgressDialog();
		}

	}

	public void startTaxServiceTipRegistrationTaskGeneric(Receipt currentReceipt, Receipt tip, boolean isRepeat)
	{
		showFiscalizationInProgressDialog();

		// Same state guard as the receipt version, applied to the tip. isRepeat is passed through
		// to the task unchanged.
		if (!receiptManager.tipIsInState(tip, "397ec52f-5fff-4c33-855e-5e6fc4c17f63"))
		{
			new TaxServiceTipRegistrationTask(posInterface, this, currentReceipt, tip, isRepeat)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			removeFiscalizationInProgressDialog();
		}
	}

	/**
	 * Sending a simple document or storno of a document.
	 */
	public void startTaxServiceRegistrationTaskRs(ReceiptAction action)
	{
		showFiscalizationInProgressDialog();

		// The task takes the action, the new integration id, the payment list and mSelectedPartner
		// as they are at this call. A repeat from the callback reads them again at that point.
		new TaxServiceRegistrationTaskRs(posInterface, this,action, receiptManager.getNewReceiptIntegrationId(),
				receiptManager.getReceiptPaymentList(), mSelectedPartner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fiscalization of the SK receipt
	 */
	public void startTaxServiceRegistrationTaskSk(Receipt currentReceipt)
	{
		showFiscalizationInProgressDialog();
		// isCanceled is computed from the current receipt even though the receipt to register is
		// passed in as a parameter.
		boolean isCanceled = receiptManager.getReceiptCanceledByThisReceipt(receiptManager.getCurrentReceipt()) != null;
		new TaxServiceRegistrationTaskSk(posInterface, this, currentReceipt, isCanceled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * On tax registration call callback. Handles the fiscalization result for Croatia.
	 * This method takes two parameters. The usual fiscal response object, but also if the tax call is for storno or ordinary registration.
	 */
	public void taxServiceRegistrationTaskCallback(FiscalizationResponse fiscalizationResponse, boolean isStorno)
	{
		// Three outcomes. A null response finishes the receipt and warns about the corrective
		// order. Success stores the value from getJir. A failed response, or a success whose
		// update throws, leads to the retry dialog below.
		boolean errorOccured = false;

		if(fiscalizationResponse == null)
		{
			removeFiscalizationInProgressDialog();
			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
			//print receipt after the storno finishes.
			EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());

			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_warning),
					getString(R.string.warning_corrective_fiscalization_order));
		}
		else if(fiscalizationResponse.isSuccess())
		{
			try
			{
				receiptManager.updateOnFiscalSuccess(fiscalizationResponse.getJir());
			}
			catch(AdeoPOSException e)
			{
				errorOccured = true;
				LoggingUtil.e(TAG, e);
			}
			// The modified and finished events fire only if the update succeeded. The progress
			// dialog is removed in both cases.
			if(!errorOccured)
			{
				EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
				//print receipt after the storno success, skip popup.
				EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());
			}
			removeFiscalizationInProgressDialog();
		}
		else
		{
			errorOccured = true;
		}

		if(errorOccured)
		{
			String errorMessage = requireActivity().getString(
					isStorno ? R.string.msg_storno_failed_with_options : R.string.msg_fiscalize_failed_with_options);

			// A service error message replaces the generic text chosen by isStorno.
			if(fiscalizationResponse.getServiceErrorMessage() != null)
			{
				errorMessage = fiscalizationResponse.getServiceErrorMessage();
			}

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());

			// The dialog cannot be cancelled, so the user must pick repeat later or repeat.
			dialogBuilder.setCancelable(false);
			// Repeat later finishes the receipt as it is, so a print that was scheduled still
			// happens without registration. Repeat reruns the generic task with cancel set to
			// true.
			dialogBuilder.setTitle(requireActivity().getString(R.string.message_alert_title_error)).setMessage(errorMessage)
					.setNeutralButton(
							requireActivity().getString(R.string.fiscalize_failed_btn_repeat_later), (dialog, which) ->
					{
						EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
						//print receipt after the storno finishes.
						EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());

						dialog.dismiss();
					}).setPositiveButton(
					requireActivity().getString(R.string.fiscalize_failed_btn_repeat), (dialog, which) ->
					{
						//bad fiscalization scenario
						startTaxServiceRegistrationTaskGeneric(true);
						dialog.dismiss();
					});

			// Create the alert dialog
			AlertDialog ad = dialogBuilder.create();

			// The progress dialog goes first so it does not sit over the error dialog.
			removeFiscalizationInProgressDialog();
			ad.show();
			// ClickGuard gets the buttons only after show, because AlertDialog creates its buttons
			// when it is shown.
			ClickGuard.guard(ad.getButton(AlertDialog.BUTTON_NEUTRAL), ad.getButton(AlertDialog.BUTTON_POSITIVE));
		}
	}

	public void taxServiceTipRegistrationTaskCallback(FiscalizationResponse fiscalizationResponse)
	{
		boolean errorOccured = false;

		// A null response reports the tip as not finished but shows no dialog. Success reports
		// true only when the tip update did not throw.
		if (fiscalizationResponse == null)
		{
			EventFireHelper.fireTipFiscalizeCallFinishedEvent(false);

			removeFiscalizationInProgressDialog();

		}
		else if (fiscalizationResponse.isSuccess())
		{
			try
			{
				receiptManager.updateOnTipFiscalSuccess();
			}
			catch (AdeoPOSException e)
			{
				errorOccured = true;
				LoggingUtil.e(TAG, e);
			}

			if (!errorOccured)
			{
				EventFireHelper.fireTipFiscalizeCallFinishedEvent(true);
			}

			removeFiscalizationInProgressDialog();
		}
		else
		{
			errorOccured = true;
		}

		// Same retry pattern as for receipts. Repeat later reports the tip as not finished, and
		// repeat sends the manager's current tip again as a repeat.
		if (errorOccured)
		{
			String errorMessage = requireActivity().getString(
					R.string.msg_tip_fiscalize_failed_with_options);

			if (fiscalizationResponse.getServiceErrorMessage() != null)
			{
				errorMessage = fiscalizationResponse.getServiceErrorMessage();
			}

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());

			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(requireActivity().getString(R.string.message_alert_title_error)).setMessage(errorMessage)
					.setNeutralButton(
							requireActivity().getString(R.string.fiscalize_failed_btn_repeat_later), (dialog, which) ->
					{
						EventFireHelper.fireTipFiscalizeCallFinishedEvent(false);
						dialog.dismiss();
					}).setPositiveButton(
					requireActivity().getString(R.string.fiscalize_failed_btn_repeat), (dialog, which) ->
					{
						//bad fiscalization scenario
						startTaxServiceTipRegistrationTaskGeneric(receiptManager.getCurrentReceipt(), receiptManager.getTip(), true);
						dialog.dismiss();
					});

			// Create the alert dialog
			AlertDialog ad = dialogBuilder.create();

			removeFiscalizationInProgressDialog();
			ad.show();
			ClickGuard.guard(ad.getButton(AlertDialog.BUTTON_NEUTRAL), ad.getButton(AlertDialog.BUTTON_POSITIVE));
		}
	}

    public void taxServiceRegistrationTaskCallbackRs(FiscalizationCreateInvoiceResponseRs fiscalizationCreateInvoiceResponseRs, ReceiptAction receiptAction)
    {
		if(fiscalizationCreateInvoiceResponseRs.isSuccess())
		{
			try
			{
				// Cancel and copy actions update through the new-receipt path and fire the
				// modified event with true. Fiscalization updates the current receipt and fires it
				// with false.
				if (receiptAction == ReceiptAction.CANCEL_DOCUMENT || receiptAction == ReceiptAction.CREATE_COPY_DOCUMENT)
				{
					//if a storno was success, update current receipt
					receiptManager.updateOnNewReceiptFiscalSuccessRs(fiscalizationCreateInvoiceResponseRs, receiptAction, receiptManager.getReceiptPaymentList());
					EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), true);
				}
				else
				{
					//if Fiscal was success, update current receipt
					receiptManager.updateOnCurrentReceiptFiscalSuccessRs(fiscalizationCreateInvoiceResponseRs, receiptManager.getReceiptPaymentList());
					EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
				}

				EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());
				removeFiscalizationInProgressDialog();

			}
			catch (AdeoPOSException e)
			{
				LoggingUtil.e(TAG, e);
				// A failed save after a successful Serbian registration ends in an AssertionError
				// instead of a dialog.
				throw new AssertionError("Receipt save failed", e);
			}

			return;
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());

		dialogBuilder.setCancelable(false);
		// On failure, the cancel button only refreshes the receipt and fires no finished event, so
		// no print follows. Repeat resends with the same action.
		dialogBuilder.setTitle(requireActivity().getString(R.string.message_alert_title_warning)).setMessage(fiscalizationCreateInvoiceResponseRs.getFullUIErrorMessage())
				.setNeutralButton(
				requireActivity().getString(R.string.cancel), (dialog, which) ->
		{
			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
			dialog.dismiss();
		}).setPositiveButton(
				requireActivity().getString(R.string.fiscalize_failed_btn_repeat), (dialog, which) ->
		{
			//bad fiscalization scenario
			startTaxServiceRegistrationTaskRs(receiptAction);
			dialog.dismiss();
		});

		// Create the alert dialog
		AlertDialog ad = dialogBuilder.create();

		removeFiscalizationInProgressDialog();
		ad.show();
		ClickGuard.guard(ad.getButton(AlertDialog.BUTTON_NEUTRAL), ad.getButton(AlertDialog.BUTTON_POSITIVE));
    }

	/**
	 * Fiscalization callback for the SK receipt
	 * Callback can fail or can receive success response
	 * The isStorned parameter is not used
	 */
	public void taxServiceRegistrationTaskCallbackSk(FiscalizationResponse fiscalizationResponse, boolean isStorned)
	{
		// Unlike the generic callback, every outcome fires the finished event, so a scheduled
		// print also happens after an error. An update failure after success is only logged.
		if(fiscalizationResponse == null)
		{
			removeFiscalizationInProgressDialog();
			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
			//print receipt after the storno finishes.
			EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());

			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_warning),
					getString(R.string.warning_corrective_fiscalization_order));
		}
		else if(fiscalizationResponse.isSuccess())
		{
			try
			{
				receiptManager.updateOnCurrentReceiptFiscalSuccessSk((RegisterReceiptResp) fiscalizationResponse.getResponseData());
			}
			catch(AdeoPOSException e)
			{
				LoggingUtil.e(TAG, e);
			}

			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
			//print receipt after the fiscalization finishes.
			EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());
			removeFiscalizationInProgressDialog();
		}
		else //on error
		{
			EventFireHelper.fireCurrentReceiptModifiedEvent(receiptManager.getCurrentReceipt(), false);
			//print receipt after the fiscalization finishes.
			EventFireHelper.fireReceiptFiscalizeCallFinishedEvent(receiptManager.getCurrentReceipt(), receiptManager.getDoPrintAfterFiscalizationFinished());
			removeFiscalizationInProgressDialog();
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_warning),
					fiscalizationResponse.getServiceErrorMessage());
		}
	}

	protected void openPaymentTypeWarningDialog(final Receipt openedReceipt)
	{
		// On OK the receipt gets the first active payment type, so at least one active type must
		// exist when the button is pressed. The change is made in memory only.
		DialogInterface.OnClickListener onClickListener = (dialog, which) -> openedReceipt.setPaymentTypeId(posInterface.getPaymentTypeManager().getActivePaymentTypes().get(0).getId());

        // Create the alert dialog
        MessageDialogFragmentOk.newInstance(getString(R.string.message_alert_title_info), getString(R.string.error_payment_type_deactivated), onClickListener)
                .show(getParentFragmentManager(), "PosFragment");
    }

	/**
	 * ProgressDialog during the process of registration.
	 */
	private void showFiscalizationInProgressDialog()
	{
		// Shown only while the fragment is added. The indeterminate, non-cancelable dialog is not
		// created again while it is still showing.
		if(isAdded() && (pDialog == null || !pDialog.isShowing()))
		{
			pDialog = ProgressDialog.show(requireActivity(), "", requireActivity().getString(R.string.msg_progress_dialog_fiscalize), true,
					false);
		}
	}

	/**
	 * Stores the integration data (object type, request, response) of a successful integrated payment
	 * on the matching payment.
	 */
	public void onIntegratedPaymentSuccess(Payment integratedPayment, boolean forced)
	{
		boolean foundPayment = false;

		// A forced call finds the receipt by the payment's receipt integration id and matches
		// every payment with the same payment integration id, deleted or not.
		if(forced)
		{
			Receipt receipt = posInterface.getReceiptManager().getReceiptByIntegrationId(integratedPayment.getReceiptIntegrationId());
			for(Payment payment : receipt.getPaymentList())
			{
				if(integratedPayment.getPaymentIntegrationId().equalsIgnoreCase(payment.getPaymentIntegrationId()))
				{
					payment.setObjectType(integratedPayment.getObjectType());
					payment.setRequest(integratedPayment.getRequest());
					payment.setResponse(integratedPayment.getResponse());

					foundPayment = true;
				}
			}
		}
		else
		{
			// A normal call matches only non-deleted payments in the list chosen by
			// getPaymentList. During a cancel transaction the matched payment is also marked
			// deleted.
			for(Payment payment : getPaymentList())
			{
				if(integratedPayment.getPaymentIntegrationId().equalsIgnoreCase(payment.getPaymentIntegrationId()) && !payment.getIsDeleted())
				{
					payment.setObjectType(integratedPayment.getObjectType());
					payment.setRequest(integratedPayment.getRequest());
					payment.setResponse(integratedPayment.getResponse());

					if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress())
					{
						payment.setIsDeleted(true);
					}
					foundPayment = true;
				}
			}
		}

		// Every match is updated, so duplicates all get the same data. No match at all is an
		// AssertionError.
		if(!foundPayment)
		{
			throw new AssertionError("Called onIntegratedPaymentSuccess with not found payment=" + integratedPayment.getPaymentIntegrationId());
		}
	}

	private List<Payment> getPaymentList()
	{
		// The flags are checked in a fixed order: cancel transaction, then payment type change,
		// then tip, then the receipt payment list. The first flag that is set decides which list
		// is used.
		if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress())
		{
			return posInterface.getReceiptManager().getCurrentReceipt().getPaymentList();
		}
		if (posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress())
		{
			return posInterface.getReceiptManager().getNewPaymentList();
		}
		if (posInterface.getReceiptManager().getTipTransactionInProgress())
		{
			return posInterface.getReceiptManager().getTip().getPaymentList();
		}

		return receiptManager.getReceiptPaymentList();
	}

	public void removeFiscalizationInProgressDialog()
	{
		AndroidUtil.dismissWithCheck(pDialog);
	}

	/**
	 * Shows a popup where a partner can be selected.
	 */
	public void showPartnerDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(R.string.corrective_dialog_title);

		View view = View.inflate(getContext(), R.layout.cancel_receipt_partner_dialog, null);

		builder.setView(view);

		// A partner left from an earlier dialog is cleared, so only a choice made in this dialog
		// counts.
		mSelectedPartner = null;
		final TextView partnerView = (TextView) view.findViewById(R.id.cancel_receipt_details_partner);

		partnerView.setOnClickListener(click ->
		{
			PartnerSelectDialogFragment partnerSelectDialogFragment = new PartnerSelectDialogFragment();
			// Picking a partner both stores it and shows its name. A null pick clears the label
			// but leaves whatever mSelectedPartner held set to null.
			partnerSelectDialogFragment.setOnPartnerSelectedListener((partner) ->
			{
				mSelectedPartner = partner;

				partnerView.setText(partner != null ? partner.getPartnerName() : "");
			});
			partnerSelectDialogFragment.show(requireActivity().getSupportFragmentManager(), PartnerSelectDialogFragment.TAG);
		});

		Button removePartnerButton = (Button) view.findViewById(R.id.cancel_btn_rm_partner);
		removePartnerButton.setOnClickListener(click ->
		{
			mSelectedPartner = null;
			partnerView.setText("");
		});

		// Both listeners are null here. The positive one is replaced in onShow, so a missing or
		// invalid partner keeps the dialog open.
		builder.setPositiveButton(getString(R.string.btn_continue), null);
		builder.setNegativeButton(getString(R.string.cancel), null);

		// Create the alert dialog
		final AlertDialog ad = builder.create();
		ad.setOnShowListener(dialog ->
		{
			ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(butonClick ->
			{
				if (mSelectedPartner == null)
				{
					Toast.makeText(getContext(), getString(R.string.cancel_receipt_partner_warning), Toast.LENGTH_SHORT).show();

					return;
				}

				// PartnerValidator returning null counts as valid. Only then does the flow
				// continue in fiscalCancel6 with mSelectedPartner set and the dialog close.
				if (PartnerValidator.validate(mSelectedPartner, mSelectedPartner.getPartnerIdentificationType(), mSelectedPartner.getCountry(),
						posInterface.getBasicData().getCompanyCountryCode(), requireActivity(), posInterface.getCountryManager(), posInterface.getBasicData()) == null)
				{
					fiscalCancel6();
					ad.dismiss();
				}
				else
				{
					Toast.makeText(requireActivity(), R.string.pre_fical_save_partner_validation_failed,
							Toast.LENGTH_LONG).show();
				}
			});

			// Disabling cancel, back and outside taps means the dialog closes only after a valid
			// partner is chosen.
			ad.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
			ad.setCancelable(false);
			ad.setCanceledOnTouchOutside(false);
		});
		ad.show();
	}


	public PosFragmentHelperCardPayment getPosFragmentHelperCardPayment()
	{
		return posFragmentHelperCardPayment;
	}

	public PosFragmentHelperMobilePayment getPosFragmentHelperMobilePayment()
	{
		return posFragmentHelperMobilePayment;
	}


	public void getIdToken()
	{
		// The wait dialog is stored in progressDialog so onEvent(GetIdTokenFinishedEvent) can
		// dismiss it.
		progressDialog = ProgressDialog.show(requireActivity(),"", getString(R.string.msg_progress_dialog_wait), true, false);
		Intent intent = new Intent(requireActivity(), IdTokenIntentService.class);
		requireActivity().startService(intent);

		//the result arrives in onEvent(GetIdTokenFinishedEvent)
	}


	public void startChangeReceiptDataTask(Receipt receipt, PaymentType originalPaymentType, Partner partner, boolean cancelOperation)
	{
		showFiscalizationInProgressDialog();

		// The dialog is removed in changeReceiptDataTaskCallback on every outcome.
		new ChangeReceiptDataTask(posInterface, this, receipt, originalPaymentType, partner, cancelOperation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void changeReceiptDataTaskCallback(FiscalizationResponse response, Receipt receipt, PaymentType originalPaymentType, Partner partner, boolean cancelOperation)
	{
		// A null or failed response offers a retry with the same four arguments. The message is
		// the service error if there is one, otherwise a generic text.
		if (response == null || !response.isSuccess())
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());

			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(getString(R.string.message_alert_title_error))
					.setMessage(response != null && response.getServiceErrorMessage() != null
							? response.getServiceErrorMessage() : getString(R.string.msg_fiscalize_shift_transaction_failed_with_options));

			dialogBuilder.setNeutralButton(
								getString(R.string.cancel), (dialog, which) ->
						{
							dialog.dismiss();
						}).setPositiveButton(
							getString(R.string.fiscalize_failed_btn_repeat), (dialog, which) ->
						{
							startChangeReceiptDataTask(receipt, originalPaymentType, partner, cancelOperation);
							dialog.dismiss();
						});

			// Create the alert dialog
			AlertDialog ad = dialogBuilder.create();

			removeFiscalizationInProgressDialog();
			ad.show();
			ClickGuard.guard(ad.getButton(AlertDialog.BUTTON_NEUTRAL), ad.getButton(AlertDialog.BUTTON_POSITIVE));

			return;
		}

		removeFiscalizationInProgressDialog();

		// A successful cancel operation, as started by revertChangePaymentType, only shows the
		// revert message. Otherwise a partner change and a payment type change are handled apart.
		if (!cancelOperation)
		{
			if (partner != null)
			{
				try
				{
					receipt.setPartner(partner);
					receiptManager.saveOrUpdate(receipt, true, false);
					EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);

					MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_info), getString(R.string.change_partner_success_message));
				}
				catch (AdeoPOSException e)
				{
					LoggingUtil.e(TAG, e);
				}
			}
			else
			{
				// A copy of every payment is kept as the original list, so revertChangePaymentType
				// can restore it later.
				List<Payment> originalPaymentList = new ArrayList<>();
				for (Payment originalPayment: receipt.getPaymentList())
				{
					originalPaymentList.add(new Payment(originalPayment));
				}

				receiptManager.setOriginalPaymentList(originalPaymentList);

				// The receipt's current type is saved as the original, and the passed
				// originalPaymentType becomes the receipt's type.
				receiptManager.setOriginalPaymentType(receipt.getPaymentType());
				receipt.setPaymentType(originalPaymentType);

				List<Payment> newPaymentList;

				// Payments other than card and mobile are marked deleted. Card and mobile payments
				// stay, so handlePayments can detect and reverse them through their terminal.
				for (Payment payment: receipt.getPaymentList())
				{
					if (!posInterface.getPaymentTypeManager().isCardPayment(payment.getPaymentIntegrationId())
							&& !posInterface.getPaymentTypeManager().isMobilePayment(payment.getPaymentIntegrationId()))
					{
						payment.setIsDeleted(true);
					}
				}

				// A single type gets one paid payment for the full total, for example 25.00
				// becomes one payment of 25.00. Multi payment opens its dialog and returns; the
				// rest continues later through handlePayments.
				if (!posInterface.getPaymentTypeManager().isMultiPayment(originalPaymentType.getIntegrationId()))
				{
					Payment newPayment = new Payment();
					newPayment.setPaymentIntegrationId(originalPaymentType.getIntegrationId());
					newPayment.setIsPaid(true);
					newPayment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
					newPayment.setReceiptIntegrationId(receipt.getIntegrationId());
					newPayment.setAmount(receipt.getTotal());
					newPaymentList = new ArrayList<>();
					newPaymentList.add(newPayment);
					receiptManager.setNewPaymentList(newPaymentList);
				}
				else
				{
					handleChangeToMultiPayment();
					return;
				}

				handlePayments(receipt, newPaymentList, receipt.getPaymentList());
			}
		}
		else
		{
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_info), getString(R.string.change_payment_type_revert_message));
		}
	}

	public void handlePayments(Receipt receipt, List<Payment> newPaymentList, List<Payment> originalList)
	{
		// Null lists become empty lists, so the checks below never see null.
		if (originalList == null)
			originalList = Collections.EMPTY_LIST;

		if (newPaymentList == null)
			newPaymentList = Collections.EMPTY_LIST;

		// Card is checked before mobile on both lists. A change from card to mobile, for example,
		// is handled as a card cancellation first.
		if (posFragmentHelperCardPayment.shouldTriggerCardPayment(newPaymentList)
				|| posFragmentHelperCardPayment.shouldTriggerCardPayment(originalList))
		{
			handleCardPayment(receipt, originalList, newPaymentList);
		}
		else if (posFragmentHelperMobilePayment.shouldTriggerMobilePayment(newPaymentList)
				|| posFragmentHelperMobilePayment.shouldTriggerMobilePayment(originalList))
		{
			handleMobilePayment(receipt, originalList, newPaymentList);
		}
		else
		{
			// The new list is passed on when a change to multi payment is pending or when the new
			// payments are not on the receipt yet (no terminal took part). A null list tells
			// handlePaymentTypeChange that the receipt's payment list was already replaced.
			handlePaymentTypeChange(receipt, posInterface.getReceiptManager().getChangePaymentTypeToMultiPayment() || !receipt.getPaymentList().containsAll(newPaymentList) ? newPaymentList : null);
		}
	}

	private void handleCardPayment(Receipt receipt, List<Payment> originalList, List<Payment> newPaymentList)
	{
		// With the token integration on, a missing or stale token starts a fetch and returns
		// before any flag or list is changed.
		if (IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp()))
		{
			//fetch a new token first if the last one is missing or too old
			Date lastTokenDatetime = posInterface.getApp().getParamManager().getLastTokenDatetime();
			if (lastTokenDatetime == null
					|| !DateTimeUtil.dateTimeDiffIsLessThan(lastTokenDatetime, DateTimeUtil.getCurrentDateTime(), 60))
			{
				getIdToken();
				return;
			}
		}

		// If the original payments had a card payment, that payment is marked deleted and a fresh
		// paid copy of it is appended with the cancel flag set. Otherwise the new payments are
		// appended with the change flag set.
		if (posFragmentHelperCardPayment.shouldTriggerCardPayment(originalList))
		{
			receiptManager.setChangedPaymentTypeCancelTransactionInProgress(true);
			Payment cardPayment = posFragmentHelperCardPayment.getCardPayment(receipt.getPaymentList());
			cardPayment.setIsDeleted(true);
			Payment originalCardPayment = getOriginalCardPaymentForSave(cardPayment);
			receipt.getPaymentList().add(originalCardPayment);
		}
		else
		{
			receipt.getPaymentList().addAll(newPaymentList);
			receiptManager.setChangedPaymentTypeTransactionInProgress(true);
		}
		// The receipt's own payment list becomes the manager's payment list before the terminal is
		// started.
		receiptManager.setReceiptPaymentList(receipt.getPaymentList());

		posFragmentHelperCardPayment.startCardPayment(receipt, receipt.getPaymentList());
	}

	private void handleMobilePayment(Receipt receipt, List<Payment> originalList, List<Payment> newPaymentList)
	{
		// Same steps as handleCardPayment for a mobile payment, without the token check.
		if (posFragmentHelperMobilePayment.shouldTriggerMobilePayment(originalList))
		{
			receiptManager.setChangedPaymentTypeCancelTransactionInProgress(true);
			Payment mobilePayment = posFragmentHelperMobilePayment.getMobilePayment(receipt.getPaymentList());
			mobilePayment.setIsDeleted(true);
			Payment originalMobilePayment = getOriginalMobilePaymentForSave(mobilePayment);
			receipt.getPaymentList().add(originalMobilePayment);
		}
		else
		{
			receipt.getPaymentList().addAll(newPaymentList);
			receiptManager.setChangedPaymentTypeTransactionInProgress(true);
		}
		receiptManager.setReceiptPaymentList(receipt.getPaymentList());

		posFragmentHelperMobilePayment.startMobilePayment(receipt, receipt.getPaymentList());
	}

	private void handlePaymentTypeChange(Receipt receipt, List<Payment> newPaymentList)
	{
		try
		{
			// A non-null list means the new payments are not on the receipt yet. The current
			// receipt's payments are merged into the new list, which then replaces that receipt's
			// list, and the multi payment flag is cleared.
			if (newPaymentList != null)
			{
				posInterface.getReceiptManager().getNewPaymentList().addAll(posInterface.getReceiptManager().getCurrentReceipt().getPaymentList());
				posInterface.getReceiptManager().getCurrentReceipt().setPaymentList(posInterface.getReceiptManager().getNewPaymentList());
				posInterface.getReceiptManager().setChangePaymentTypeToMultiPayment(false);
			}

			// The receipt is marked for payment sync before saving. The modified and print events
			// and the success message follow only if the save succeeds.
			receipt.setSyncPaymentsRequired(true);
			receiptManager.saveOrUpdate(receipt, true, false);
			EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
			EventFireHelper.firePrintReceiptEvent(receipt, true, posInterface.getBasicData(), false);
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_info), getString(R.string.change_payment_type_success_message));
		}
		catch (AdeoPOSException e)
		{
			LoggingUtil.e(TAG, e);
			MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), e.getMessage());
		}
	}

	private void handleChangeToMultiPayment()
	{
		// The flag is set before the dialog opens, so handlePayments later passes the new list on
		// instead of null.
		posInterface.getReceiptManager().setChangePaymentTypeToMultiPayment(true);
		MultiPaymentDialogFragment.show(requireActivity().getSupportFragmentManager(), this, receiptManager.getCurrentReceipt());
	}

	public void revertChangePaymentType(Receipt receipt)
	{
		try
		{
			// Type and payments are restored from the snapshots taken in
			// changeReceiptDataTaskCallback and saved before the cancel task starts.
			receipt.setPaymentType(posInterface.getReceiptManager().getOriginalPaymentType());
			receipt.setPaymentList(posInterface.getReceiptManager().getOriginalPaymentList());

			receipt.setSyncPaymentsRequired(true);
			receiptManager.saveOrUpdate(receipt, true, false);
			EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);

			// The original payment type is read as the argument before
			// resetChangePaymentTypeProcess clears it, so the task still gets it.
			startChangeReceiptDataTask(receipt, posInterface.getReceiptManager().getOriginalPaymentType(), null, true);
			resetChangePaymentTypeProcess();
		}
		catch (AdeoPOSException e)
		{
			LoggingUtil.e(TAG, e);
		}
	}

	private void resetChangePaymentTypeProcess()
	{
		// All change flags and snapshots are cleared, so the next change starts from an empty
		// state.
		posInterface.getReceiptManager().setChangedPaymentTypeTransactionInProgress(false);
		posInterface.getReceiptManager().setChangedPaymentTypeCancelTransactionInProgress(false);
		posInterface.getReceiptManager().setChangePaymentTypeToMultiPayment(false);
		posInterface.getReceiptManager().setOriginalPaymentType(null);
		posInterface.getReceiptManager().setOriginalPaymentList(null);
		posInterface.getReceiptManager().setNewPaymentList(null);
	}

	private static Payment getOriginalCardPaymentForSave(Payment cardPayment)
	{
		// The copy keeps the receipt link, payment id, object type, request, response and amount
		// of the given payment, is marked paid, and gets the current time. Its id is not copied.
		Payment payment = new Payment();
		payment.setReceiptIntegrationId(cardPayment.getReceiptIntegrationId());
		payment.setPaymentIntegrationId(cardPayment.getPaymentIntegrationId());
		payment.setObjectType(cardPayment.getObjectType());
		payment.setRequest(cardPayment.getRequest());
		payment.setResponse(cardPayment.getResponse());
		payment.setAmount(cardPayment.getAmount());
		payment.setIsPaid(true);
		payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

		return payment;
	}

	private static Payment getOriginalMobilePaymentForSave(Payment mobilePayment)
	{
		// Field-for-field the same copy as getOriginalCardPaymentForSave, made for the mobile
		// payment being reversed.
		Payment payment = new Payment();
		payment.setReceiptIntegrationId(mobilePayment.getReceiptIntegrationId());
		payment.setPaymentIntegrationId(mobilePayment.getPaymentIntegrationId());
		payment.setObjectType(mobilePayment.getObjectType());
		payment.setRequest(mobilePayment.getRequest());
		payment.setResponse(mobilePayment.getResponse());
		payment.setAmount(mobilePayment.getAmount());
		payment.setIsPaid(true);
		payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());

		return payment;
	}

}
