/*
 * Drives the vertical point-of-sale main screen. It inflates the layout and wires the action
 * buttons, the two compact receipt-item rows and the payment-type spinner to this fragment's own
 * listeners. On resume it swaps the item-entry pane and refreshes the rows from the receipt
 * manager's current receipt. Event-bus handlers keep the view in step: a modified receipt
 * refreshes rows, total and spinner and may warn about an unknown or inactive payment type, while
 * a finished payment-type sync rebuilds the spinner list. Enabled states follow from whether the
 * receipt still allows changes and from its state, using helpers inherited from PosFragment.
 */
package hr.fenmera.adeopos.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CurrentReceiptModifiedEvent;
import hr.fenmera.adeopos.eventbus.events.PaymentTypesSyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptItemCreatedEvent;
import hr.fenmera.adeopos.gui.adapter.PaymentTypeAdapter;
import hr.fenmera.adeopos.gui.textview.AutoResizeTextView;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.PaymentTypeHelper;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, long-click and spinner-selection listener, so one onClick switch routes
 * every wired view by its id.
 */
public class PosFragmentVerticalMain extends PosFragment
		implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener {
	private View fView;
	private Spinner spnPaymentType;
	private LinearLayout spnPaymentTypeWrapper;
	/**
	 * Position last handled by onItemSelected; reset to 0 when the view is built, so a selection
	 * callback at that starting position does not call paymentTypeSelected.
	 */
	private int spinnerLastPosition;
	private Button btnFiscalCancel, btnReceiptDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has no place in a layout, so no view is built and fView
		// is not set here, which onResume checks for.
		if (container == null) {
			return null;
		}
		super.onCreate(savedInstanceState);

		fView = inflater.inflate(R.layout.pos_fragment_vertical_main_layout, container, false);

		btnFiscalCancel = fView.findViewById(R.id.button_fiskal_print);
		Button btnNewReceipt = fView.findViewById(R.id.button_new_receipt);
		btnReceiptDetails = fView.findViewById(R.id.button_receipt_details);
		btnFiscalCancel.setOnClickListener(this);
		btnNewReceipt.setOnClickListener(this);
		btnReceiptDetails.setOnClickListener(this);

		// Both quantity fields share one handler, which tells the rows apart by the view it
		// receives.
		fView.findViewById(R.id.table_small_receipt_item_qty0).setOnClickListener(this);
		fView.findViewById(R.id.table_small_receipt_item_qty1).setOnClickListener(this);

		// With discount entry off, the discount fields get no listener and are disabled; the
		// refresh methods below apply the same setting again each time.
		if (posInterface.getBasicData().isDiscountEntryEnabled()) {
			fView.findViewById(R.id.table_small_receipt_item_discout_percent0).setOnClickListener(this);
			fView.findViewById(R.id.table_small_receipt_item_discout_percent1).setOnClickListener(this);
		} else {
			fView.findViewById(R.id.table_small_receipt_item_discout_percent0).setEnabled(false);
			fView.findViewById(R.id.table_small_receipt_item_discout_percent1).setEnabled(false);
		}

		spinnerLastPosition = 0;
		spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type_f1, fView, this);
		// The spinner's parent is kept so enableDisableActionButtons can switch the wrapper
		// together with the spinner; the cast requires that parent to be a LinearLayout.
		spnPaymentTypeWrapper = (LinearLayout) spnPaymentType.getParent();

		ClickGuard.guard(btnFiscalCancel, btnReceiptDetails, btnNewReceipt);

		return fView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped when onCreateView returned early, since the refresh methods look up views
		// through requireView.
		if (fView == null) {
			return;
		}
		// Replaces pane1 on every resume with the code-entry or the button-grid fragment,
		// following the current basic-data setting.
		showFragments(posInterface.getBasicData().isUseCodeEntry());
		this.setResourceItemSmallViewValues(posInterface.getReceiptManager().getCurrentReceipt());
		this.enableDisableAll(posInterface.getReceiptManager().getCurrentReceipt());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_fiskal_print:
				onClickFiscalCancel(true);
				break;
			// Requires the host activity to be a PosActivity; any other host throws
			// ClassCastException here.
			case R.id.button_new_receipt:
				((PosActivity) requireActivity()).createNewReceipt();
				break;
			case R.id.button_receipt_details:
				onClickReceiptDetails();
				break;
			case R.id.table_small_receipt_item_qty0:
			case R.id.table_small_receipt_item_qty1:
				onClickQty(v);
				break;
			case R.id.table_small_receipt_item_discout_percent0:
			case R.id.table_small_receipt_item_discout_percent1:
				onClickDiscountPercent(v);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A table row carries its receipt item's integration id as tag, set in
		// setResourceItemSmallViewValues; any other view is treated as a resource and passed on by
		// its view id.
		if (v instanceof  TableRow){
			onLongClickReceiptItem((String) v.getTag());
		} else {
			onLongClickResource(v.getId());
		}


		// Returning true consumes the long click so no normal click follows it.
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		Spinner spnPaymentType = requireView().findViewById(R.id.spinner_payment_type_f1);
		// Only a change from spinnerLastPosition is acted on; e.g. moving from 0 to 2 calls
		// paymentTypeSelected and stores 2, and a later callback at 2 does nothing.
		if (position != spinnerLastPosition) {
			paymentTypeSelected(spnPaymentType, position);
			// Only for a company in Slovakia is the current receipt recalculated after the change,
			// using the math type, VAT-system flag and rounding decimals from basic data.
			if (posInterface.getBasicData().isCompanyInSlovakia()) {
				posInterface.getReceiptManager()
						.getCurrentReceipt()
						.recalculate(
								posInterface.getBasicData().getMathType(),
								posInterface.getBasicData().isInVatSystem(),
								posInterface.getBasicData().getNumOfDecimalsInMathRound()
						);
			}
			spinnerLastPosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Runs on the main thread because it updates views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CurrentReceiptModifiedEvent event) {
		setResourceItemSmallViewValues(event.receipt);
		updateSmallTotal(event.receipt);
		// The spinner is set up and repopulated for the modified receipt before enableDisableAll,
		// so enabling acts on the current spinner reference.
		spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type_f1, fView, this);
		posFragmentHelper.spinnerPaymentTypePopulate(fView, event.receipt, R.id.spinner_payment_type_f1);
		boolean changesAllowed = currentReceiptChangesAllowed();
		PaymentType selectedPaymentType = posInterface.getPaymentTypeManager().getPaymentType(event.receipt.getPaymentTypeId());
		// The warning opens only while the receipt can still change and its payment type is
		// unknown to the manager or inactive.
		if (changesAllowed && (selectedPaymentType == null || !selectedPaymentType.getIsActive())) {
			openPaymentTypeWarningDialog(event.receipt);
		}
		enableDisableAll(event.receipt);
	}

	/**
	 * With no thread mode the event library delivers on the posting thread, and the work is passed
	 * to the inherited onReceiptItemCreatedEvent.
	 */
	@Subscribe
	public void onEvent(ReceiptItemCreatedEvent event) {
		onReceiptItemCreatedEvent(event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PaymentTypesSyncFinishedEvent event) {
		boolean changesAllowed = currentReceiptChangesAllowed();
		PaymentType selectedPaymentType = posInterface.getPaymentTypeManager()
				.getPaymentType(posInterface.getReceiptManager().getCurrentReceipt().getPaymentTypeId());
		if (changesAllowed && (selectedPaymentType == null || !selectedPaymentType.getIsActive())) {
			openPaymentTypeWarningDialog(posInterface.getReceiptManager().getCurrentReceipt());
		}

		// A changeable receipt offers only active payment types; otherwise all types are listed so
		// the receipt's own, possibly inactive, type can still be found.
		List<PaymentType> paymentTypes = changesAllowed ? posInterface.getPaymentTypeManager().getActivePaymentTypes() :
				posInterface.getPaymentTypeManager().getPaymentTypes();

		PaymentTypeAdapter paymentTypeAdapter =
				new PaymentTypeAdapter(getActivity(), R.layout.simple_spinner_item_custom,
						R.layout.simple_spinner_item_custom_dropdown, paymentTypes);
		spnPaymentType.setAdapter(paymentTypeAdapter);
		// The index is looked up in the same list given to the adapter, so the selection matches
		// the rows shown.
		spnPaymentType.setSelection(PaymentTypeHelper.getIndexOfPaymentTypeInList(paymentTypes,
				posInterface.getReceiptManager().getCurrentReceipt().getPaymentType()));
	}
	//---------------------------------------------------------------------------------------------------------------------

	private void showFragments(boolean isUseCodeEntry) {
		// Uses the parent fragment manager, so pane1 must be a container in the layout hosting
		// this fragment.
		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		ft.replace(R.id.pane1, isUseCodeEntry ? new PosFragmentResourceCodeEntry() : new PosFragmentResourceButtons());
		ft.commit();
	}

	void setResourceItemSmallViewValues(Receipt receipt) {
		// Row 0 shows the last receipt item and row 1 the one before it; e.g. with 5 items they
		// show indexes 4 and 3, with one item row 1 is cleared, with none both rows are cleared.
		int numOfReceiptItems = receipt.getReceiptItemList().size();
		ReceiptItem rowItemLast = null, rowItemPrevious = null;
		if (numOfReceiptItems >= 1) {
			rowItemLast = receipt.getReceiptItemList().get(numOfReceiptItems - 1);
		}
		if (numOfReceiptItems >= 2) {
			rowItemPrevious = receipt.getReceiptItemList().get(numOfReceiptItems - 2);
		}

		//first row
		TableRow tableRowLast = requireView().findViewById(R.id.table_small_row0);
		AutoResizeTextView tvName1 = requireView().findViewById(R.id.table_small_resource_name0);
		tvName1.setEllipsize(TextUtils.TruncateAt.END);
		// Name lines are capped by an integer resource and truncated with an ellipsis at the end.
		tvName1.setMaxLines(requireActivity().getResources().getInteger(R.integer.resource_name_text_max_lines));
		EditText etQty1 = requireView().findViewById(R.id.table_small_receipt_item_qty0);
		EditText etDiscountPercent1 = requireView().findViewById(R.id.table_small_receipt_item_discout_percent0);
		TextView tvTotal1 = requireView().findViewById(R.id.table_small_receipt_item_total0);
		//second row
		TableRow tableRowPrevious = requireView().findViewById(R.id.table_small_row1);
		AutoResizeTextView tvName2 = requireView().findViewById(R.id.table_small_resource_name1);
		tvName2.setEllipsize(TextUtils.TruncateAt.END);
		tvName2.setMaxLines(requireActivity().getResources().getInteger(R.integer.resource_name_text_max_lines));
		EditText etQty2 = requireView().findViewById(R.id.table_small_receipt_item_qty1);
		EditText etDiscountPercent2 = requireView().findViewById(R.id.table_small_receipt_item_discout_percent1);
		TextView tvTotal2 = requireView().findViewById(R.id.table_small_receipt_item_total1);
		//update the UI elements
		if (rowItemLast != null) {
			//FIRST ROW
			tableRowLast.setTag(rowItemLast.getIntegrationId());
			tableRowLast.setOnLongClickListener(this);
			etQty1.setTag(rowItemLast.getResourceId());
			// Quantity is formatted with the configured quantity decimals, while discount and
			// total use the formatter's default form.
			etQty1.setText(
					NumberUtil.formatAsDecimalWithDotSeparator(rowItemLast.getQty(),
							posInterface.getBasicData().getQuantityDecimals()
					));
			etDiscountPercent1.setTag(rowItemLast.getResourceId());
			etDiscountPercent1
					.setText(
							NumberUtil.formatAsDecimalWithDotSeparator(
							rowItemLast.getDiscountPercent()));
			etDiscountPercent1.setEnabled(posInterface.getBasicData().isDiscountEntryEnabled());
			tvName1.setText(rowItemLast.getResourceName());
			tvTotal1
					.setText(NumberUtil.formatAsDecimalWithDotSeparator(
							rowItemLast.getTotal()));
		} else {
			// Clearing the tags to null leaves no stale resource id on an empty row's fields.
			tvName1.setText("");
			etQty1.setText("");
			etDiscountPercent1.setTag(null);
			etDiscountPercent1.setText("");
			etDiscountPercent1.setEnabled(false);
			etQty1.setTag(null);
			tvTotal1.setText("");
		}
		//SECOND ROW
		if (rowItemPrevious != null) {
			tableRowPrevious.setTag(rowItemPrevious.getIntegrationId());
			tableRowPrevious.setOnLongClickListener(this);
			etQty2.setTag(rowItemPrevious.getResourceId());
			etQty2.setText(
					NumberUtil.formatAsDecimalWithDotSeparator(
							rowItemPrevious.getQty(),
							posInterface.getBasicData().getQuantityDecimals()));
			etDiscountPercent2.setTag(rowItemPrevious.getResourceId());
			etDiscountPercent2
					.setText(
							NumberUtil.formatAsDecimalWithDotSeparator(rowItemPrevious.getDiscountPercent()));
			tvName2.setText(rowItemPrevious.getResourceName());
			tvTotal2.setText(NumberUtil.formatAsDecimalWithDotSeparator(rowItemPrevious.getTotal()));
		} else {
			tvName2.setText("");
			etQty2.setText("");
			etQty2.setTag(null);
			etDiscountPercent2.setText("");
			etDiscountPercent2.setTag(null);
			tvTotal2.setText("");
		}
	}

	private void enableDisableAll(Receipt receipt) {
		// Buttons first, then the row fields; both read the same changes-allowed result for this
		// receipt.
		enableDisableActionButtons(receipt);
		enableDisableTableSmallRows(receipt);
	}

	private void enableDisableActionButtons(Receipt rcpt) {
		ReceiptState rcptState = rcpt.getReceiptState();
		boolean openShift = posInterface.getFiscalPeriodManager().isShiftOpen();
		boolean receiptHasItems = rcpt.getReceiptItemList().size() > 0, changesAllowed = receiptChangesAllowed(rcpt);
		// A COPY document is checked so the print/cancel button can be disabled for it in the
		// non-changeable branch.
		boolean isNonFiscalReceiptCopy = rcpt.getDocumentType() == DocumentType.COPY.getId();
		// The print label depends on whether RS registration is enabled.
		int printStringRes = posInterface.getBasicData().isRsRegistrationEnabled() ? R.string.sct_fiskal_print_fiscal_on : R.string.sct_fiskal_print_fiscal_off;

		//receipt details and payment type buttons only change values if changes are allowed
		btnReceiptDetails.setEnabled(changesAllowed);
		spnPaymentType.setEnabled(changesAllowed);
		spnPaymentTypeWrapper.setEnabled(changesAllowed);

		//button new receipt is always enabled, receipt details buttons is only enabled if changes are allowed
		if (changesAllowed) {
			// For a changeable receipt the button prints and needs at least one item.
			btnFiscalCancel.setText(getString(printStringRes));
			btnFiscalCancel.setEnabled(receiptHasItems);
		} else {
			// receipt states are matched by their integration ids
			switch (rcptState.getIntegrationId()) {
				case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
				case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
				case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
					btnFiscalCancel.setText(getString(R.string.sct_cancel_print));
					// Cancel is allowed only with an open shift, for a receipt that is not TIP,
					// and not while the current receipt is an ADVANCE with a negative total.
					btnFiscalCancel.setEnabled(openShift &&
							rcpt.getDocumentTypeEnum() != DocumentType.TIP &&
							!(receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.ADVANCE  &&
							receiptManager.getCurrentReceipt().getTotal() < 0));
					break;
				case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
					btnFiscalCancel.setText(getString(printStringRes));
					btnFiscalCancel.setEnabled(openShift && rcpt.getDocumentTypeEnum() != DocumentType.TIP);
					break;
				case "916458d7-a56b-4eb7-8368-7927e6112093":
				case "01e470ac-e03c-40df-9179-b05c912a3705":
					btnFiscalCancel.setText(getString(R.string.sct_cancel_print));
					btnFiscalCancel.setEnabled(false);
					break;
				case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
				case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
					btnFiscalCancel.setText(getString(printStringRes));
					btnFiscalCancel.setEnabled(false);
					break;
				default:
					break;
			}
			// Applied after the switch, so for a COPY it overrides whatever the state case
			// enabled.
			if (isNonFiscalReceiptCopy) {
				btnFiscalCancel.setEnabled(false);
			}
		}

		//mark the receipt details button when details have been entered
		if (changesAllowed) {
			btnReceiptDetails.setBackgroundResource(someDataEnteredInReceiptDetails(rcpt) ?
					R.drawable.custom_btn_changed : R.drawable.custom_btn);
		}
	}

	/**
	 * Picks the last and previous items as setResourceItemSmallViewValues does and enables fields
	 * from them; an empty row's fields are disabled whether or not changes are allowed.
	 */
	void enableDisableTableSmallRows(Receipt receipt) {
		boolean changesAllowed = receiptChangesAllowed(receipt);
		int numOfReceiptItems = receipt.getReceiptItemList().size();
		ReceiptItem rowItemLast = null, rowItemPrevious = null;
		if (numOfReceiptItems >= 1) {
			rowItemLast = receipt.getReceiptItemList().get(numOfReceiptItems - 1);
		}
		if (numOfReceiptItems >= 2) {
			rowItemPrevious = receipt.getReceiptItemList().get(numOfReceiptItems - 2);
		}

		EditText etQty1 = requireView().findViewById(R.id.table_small_receipt_item_qty0);
		EditText etDiscount1 = requireView().findViewById(R.id.table_small_receipt_item_discout_percent0);
		TableRow tableRowLast = requireView().findViewById(R.id.table_small_row0);
		if (rowItemLast != null) {
			// Long clicks on a filled row follow the changes-allowed flag, so a closed receipt's
			// items cannot be opened by long click.
			tableRowLast.setLongClickable(changesAllowed);
			etQty1.setEnabled(changesAllowed);
			// Discount needs both a changeable receipt and discount entry enabled in basic data.
			etDiscount1.setEnabled(changesAllowed && posInterface.getBasicData().isDiscountEntryEnabled());
		} else {
			etQty1.setEnabled(false);
			etDiscount1.setEnabled(false);
		}

		//second row
		TableRow tableRowPrevious = requireView().findViewById(R.id.table_small_row1);
		EditText etQty2 = requireView().findViewById(R.id.table_small_receipt_item_qty1);
		EditText etDiscount2 = requireView().findViewById(R.id.table_small_receipt_item_discout_percent1);
		if (rowItemPrevious != null) {
			tableRowPrevious.setLongClickable(changesAllowed);
			etQty2.setEnabled(changesAllowed);
			etDiscount2.setEnabled(changesAllowed && posInterface.getBasicData().isDiscountEntryEnabled());
		} else {
			etQty2.setEnabled(false);
			etDiscount2.setEnabled(false);
		}
	}
	private void updateSmallTotal(Receipt rcpt) {
		TextView tvTotal = requireView().findViewById(R.id.textView_total_small);
		// Shows the receipt total in the formatter's default decimal form with a dot separator.
		tvTotal.setText(NumberUtil.formatAsDecimalWithDotSeparator(rcpt.getTotal()));
	}
}
