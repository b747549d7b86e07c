/*
 * Lists the transactions recorded against one fiscal period, lets the user add a new one through a
 * dialog, and for companies where isCompanyInALOrME or isCompanyInSlovakia holds, sends each new
 * non-State transaction to the fiscalization provider on a background task. The period id comes
 * from the intent extras in onCreate. Every change ends in
 * refreshPeriodTransactionsListAndCashLabel, which recomputes the two cash labels on the calling
 * thread and reloads the list with GetFiscalPeriodTransactionsTask. Fiscalization runs from
 * callFiscalization through startShiftOperationTask and ShiftOperationTask to
 * shiftOperationTaskCallback, which either marks the transaction Registered or offers a retry. The
 * adapter field is rebuilt on each reload and holds the selected row, which decides whether the
 * transaction menu or the main menu is shown.
 */
package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.FiscalPeriodTransactionsAutoFiscalizationJobFinishedEvent;
import hr.fenmera.adeopos.gui.adapter.FiscalPeriodTransactionsListViewAdapter;
import hr.fenmera.adeopos.gui.dialog.RegisterFiscalPeriodDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.FiscalPeriodTransactionDetailsDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.RecapitulationData;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalPeriodOperation;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.FiscalPeriodValidationUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also refreshes itself when the auto-fiscalization job posts its finished event, so states
 * changed outside this screen appear in the list.
 */
public class FiscalPeriodTransactionsListActivity extends CommonListActivity implements View.OnClickListener {
    private static final String TAG = "FiscalPeriodTransactionsListActivity";

    /**
     * Read once in onCreate and used by the background loader, so a reload always queries the same
     * period.
     */
    private long fiscalPeriodId;
    /**
     * Loaded once in onCreate and then changed in place by the dialog callback, so later totals
     * use the updated deposit without reloading the period.
     */
    private FiscalPeriod fiscalPeriod;
    /**
     * Null until the first reload reaches onPreExecute, and replaced by each reload; it is also
     * where the selected transaction is kept.
     */
    private FiscalPeriodTransactionsListViewAdapter fiscalPeriodTransactionsListViewAdapter;
    private TextView textViewCashAmount;
    private TextView textViewCashReceiptsSum;
    /**
     * Shared by the show and remove helpers, so repeated show calls reuse a dialog that is already
     * visible instead of stacking another.
     */
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent receives a new bundle holding only the navigation drawer position, not
        // savedInstanceState.
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_fiscal_period_list_activity_position));
        super.onCreate(navigationMenuData);

        RelativeLayout fiscalPeriodTransactionsListActivity = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fiscal_period_transactions_list_activity_layout, null);
        // Outside those regions transactions carry no fiscal state, so that column is hidden and
        // the other three columns get zero width with weight 0.25 each, splitting the row width by
        // weight.
        if (!getBasicData().isCompanyInALOrME() && !getBasicData().isCompanyInSlovakia()) {
            TextView tvFiscalState = fiscalPeriodTransactionsListActivity.findViewById(R.id.fiscal_period_transaction_fiscal_state);
            tvFiscalState.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.25);

            TextView tvDate = fiscalPeriodTransactionsListActivity.findViewById(R.id.fiscal_period_transaction_date);
            TextView tvOperation = fiscalPeriodTransactionsListActivity.findViewById(R.id.fiscal_period_transaction_operation);
            TextView tvAmount = fiscalPeriodTransactionsListActivity.findViewById(R.id.fiscal_period_transaction_amount);

            tvDate.setLayoutParams(params);
            tvOperation.setLayoutParams(params);
            tvAmount.setLayoutParams(params);
        }
        FloatingActionButton fabFiscalPeriodTransactionAddNew = fiscalPeriodTransactionsListActivity.findViewById(R.id.fab);
        fabFiscalPeriodTransactionAddNew.setColorNormalResId(R.color.floating_button_normal);
        fabFiscalPeriodTransactionAddNew.setColorPressedResId(R.color.floating_button_pressed);
        fabFiscalPeriodTransactionAddNew.setOnClickListener(this);

        textViewCashAmount = fiscalPeriodTransactionsListActivity.findViewById(R.id.fiscal_period_cash_amount);
        textViewCashReceiptsSum = fiscalPeriodTransactionsListActivity.findViewById(R.id.fiscal_period_cash_receipts_sum);

        addToContentFrame(fiscalPeriodTransactionsListActivity);

        // The extras must carry "fiscalPeriodId"; if the key is absent, Bundle.getLong returns 0.
        fiscalPeriodId = getIntent().getExtras().getLong("fiscalPeriodId");
        fiscalPeriod = getFiscalPeriodManager().getFiscalPeriodById(fiscalPeriodId);

        // Only adding is blocked when validation fails; the list and totals still load below.
        if (!FiscalPeriodValidationUtil.areFiscalPeriodTransactionsEnabled(fiscalPeriod, getBasicData())) {
            fabFiscalPeriodTransactionAddNew.setEnabled(false);
        }
        refreshPeriodTransactionsListAndCashLabel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                showFabAction();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Info acts on whatever row the adapter holds as selected; every other item clears the
        // selection first and then goes to the parent.
        if (itemId == R.id.fpt_action_info) {
            actionInfo(fiscalPeriodTransactionsListViewAdapter.getSelectedFiscalPeriodTransaction());
            return true;
        } else {
            resetSelectedFiscalPeriodTransaction();
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delivered on the main thread, so the refresh can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FiscalPeriodTransactionsAutoFiscalizationJobFinishedEvent event) {
        refreshPeriodTransactionsListAndCashLabel();
    }

    /**
     * Clears the selection and restores the main menu before the dialog opens, so the transaction
     * actions are not left active behind it.
     */
    private void showFabAction() {
        resetSelectedFiscalPeriodTransaction();
        setMainMenu();
        actionShiftOperation(fiscalPeriod);
    }

    private void actionShiftOperation(final FiscalPeriod fiscalPeriod) {
        RegisterFiscalPeriodDialog registerFiscalPeriodDialog = new RegisterFiscalPeriodDialog(this, fiscalPeriod, new RegisterFiscalPeriodDialog.OnFiscalPeriodOperationSelectedEventListener() {
            @Override
            public void fiscalPeriodOperationSelectedEvent(AlertDialog alertDialogView, FiscalPeriodOperation operation, Double amount, String remark) {
                // Totals run from the period's open time up to now, whether or not the period is
                // closed.
                RecapitulationData financialRecapitulationData = getPrintManager().getFinancialRecapitulationData(getApp(), getLoggedInUser(), fiscalPeriod.getOpenTime(), DateTimeUtil.getCurrentDateTime(), null, null, false, fiscalPeriod.getForPeriod() == null, true);
                List<PosUser> allPosUsers = getUserManager().getAllPosUsers();
                FinancialRecapitulation financialRecapitulation = new FinancialRecapitulation(financialRecapitulationData, getPaymentTypeManager().getPaymentTypesWithoutMultiPayment(), allPosUsers, null, getPosManager(), getBasicData(), getApp());
                // The limit for a Credit is the sum under the fixed payment-type key plus the
                // current deposit; for example 150.00 + 50.00 = 200.00, so a Credit of 200.00
                // passes and 200.01 is rejected.
                double recapitulatedCash = financialRecapitulation.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f") + fiscalPeriod.getDeposit();

                // Checks run in this order: missing amount, then a Credit of zero or less, then a
                // Credit above the limit. Deposit and Initial get no sign check here. Each early
                // return skips dismiss, so the dialog stays open for correction.
                if (amount == null) {
                    Toast.makeText(FiscalPeriodTransactionsListActivity.this, getString(R.string.fiscal_period_transaction_amount_warning), Toast.LENGTH_SHORT).show();
                    return;
                } else if (operation.name().equals(FiscalPeriodOperation.Credit.name()) && amount <= 0) {
                    Toast.makeText(FiscalPeriodTransactionsListActivity.this, getString(R.string.credit_zero_negative_amount_validation_error), Toast.LENGTH_SHORT).show();
                    return;
                } else if (operation.name().equals(FiscalPeriodOperation.Credit.name()) && amount > recapitulatedCash) {
                    Toast.makeText(FiscalPeriodTransactionsListActivity.this, getString(R.string.credit_negative_amount_validation_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Credit subtracts from the deposit, Deposit adds to it, and Initial replaces
                    // it, each rounded to two decimals; for example deposit 100.00 with Credit
                    // 30.00 gives 70.00, and Initial 40.00 gives 40.00. Any other operation, such
                    // as State, leaves the deposit as it is but is still saved as a transaction.
                    if (operation.name().equals(FiscalPeriodOperation.Credit.name())) {
                        fiscalPeriod.setDeposit(NumberUtil.round2(fiscalPeriod.getDeposit() - amount));
                    } else if (operation.name().equals(FiscalPeriodOperation.Deposit.name())) {
                        fiscalPeriod.setDeposit(NumberUtil.round2(fiscalPeriod.getDeposit() + amount));
                    } else if (operation.name().equals(FiscalPeriodOperation.Initial.name())) {
                        fiscalPeriod.setDeposit(NumberUtil.round2(amount));
                    }
                    // The period is saved and the update event fired before the transaction row is
                    // written.
                    getFiscalPeriodManager().saveOrUpdateFiscalPeriod(fiscalPeriod, true);
                    EventFireHelper.fireFiscalPeriodUpdatedEvent(fiscalPeriod);
                    FiscalPeriodTransaction fiscalPeriodTransaction = saveFiscalPeriodTransaction(fiscalPeriod, operation, amount, remark);
                    // Only companies in the regions checked here fiscalize shift transactions,
                    // State (counted cash) aside. Otherwise the transaction is stored without a
                    // fiscal state and the list is refreshed directly.
                    if (fiscalPeriodTransaction.getFiscalState() != null) {
                        if (!getReceiptManager().fiscalizationProviderInitialized()) {
                            LoggingUtil.e(TAG, "Fiscalization provider is not initialized", new Exception());
                            MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error),
                                    getString(R.string.msg_certificate_or_password_incorrect));
                            // The list is refreshed and the dialog dismissed before returning.
                            // The transaction is already stored as WaitingForRegistration at this
                            // point.
                            refreshPeriodTransactionsListAndCashLabel();
                            alertDialogView.dismiss();
                            return;
                        } else {
                            // This starts the task and returns at once, so the refresh below shows
                            // the transaction as WaitingForRegistration until the callback
                            // refreshes again.
                            callFiscalization(fiscalPeriodTransaction);
                        }
                    }
                    refreshPeriodTransactionsListAndCashLabel();
                } catch (AdeoPOSException e) {
                    MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error),
                            Res.getStringResourceValue(e.getErrorCode()));
                }
                alertDialogView.dismiss();
            }
        });
        registerFiscalPeriodDialog.show();
    }

    /**
     * Does nothing until the options menu exists; otherwise it swaps in the transaction action
     * buttons and the active action bar colour.
     */
    public void setFiscalPeriodTransactionMenu() {
        if (menu != null) {
            menu.clear();
            getMenuInflater().inflate(R.menu.action_buttons_fiscal_period_transaction, menu);
            getSupportActionBar().setBackgroundDrawable(getColorDrawable(R.color.action_bar_active));
        }
    }

    private void actionInfo(FiscalPeriodTransaction fiscalPeriodTransaction) {
        FiscalPeriodTransactionDetailsDialogFragment dialogFragment = FiscalPeriodTransactionDetailsDialogFragment.newInstance(fiscalPeriodTransaction, getBasicData());
        dialogFragment.show(getSupportFragmentManager(), FiscalPeriodTransactionDetailsDialogFragment.TAG);
    }

    /**
     * The null check covers calls made before the first reload has created an adapter.
     */
    private void resetSelectedFiscalPeriodTransaction() {
        if (fiscalPeriodTransactionsListViewAdapter != null) {
            fiscalPeriodTransactionsListViewAdapter.setSelectedFiscalPeriodTransaction(null);
            fiscalPeriodTransactionsListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The labels are computed synchronously on the caller's thread, and only the list load is
     * moved to the background.
     */
    public void refreshPeriodTransactionsListAndCashLabel() {
        setTotalCashLabelText();
        new GetFiscalPeriodTransactionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a new row with a random UUID as its integration id, the amount rounded to two
     * decimals and a timestamp without milliseconds. The fiscal state is set to
     * WaitingForRegistration only for those regions and only when the operation is not State;
     * otherwise it stays null, which the caller reads as "no fiscalization". Save errors propagate
     * as AdeoPOSException.
     */
    public FiscalPeriodTransaction saveFiscalPeriodTransaction(FiscalPeriod fiscalPeriod, FiscalPeriodOperation fiscalPeriodOperation, double amount, String remark) throws AdeoPOSException {
        FiscalPeriodTransaction fiscalPeriodTransaction = new FiscalPeriodTransaction();
        fiscalPeriodTransaction.setIntegrationId(UUID.randomUUID().toString());
        fiscalPeriodTransaction.setOperation(fiscalPeriodOperation.name());
        fiscalPeriodTransaction.setFiscalPeriodId(fiscalPeriod.getId());
        fiscalPeriodTransaction.setAmount(NumberUtil.round2(amount));
        fiscalPeriodTransaction.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        fiscalPeriodTransaction.setRemark(remark);
        if (getBasicData().isCompanyInALOrME() || getBasicData().isCompanyInSlovakia()) {
            if (!fiscalPeriodOperation.name().equals(FiscalPeriodOperation.State.name())) {
                fiscalPeriodTransaction.setFiscalState(FiscalState.WaitingForRegistration.name());
            }
        }
        getFiscalPeriodManager().saveOrUpdate(fiscalPeriodTransaction, true);
        return fiscalPeriodTransaction;
    }

    /**
     * The range ends at the close time for a closed period and at the current time for an open
     * one.
     */
    public void setTotalCashLabelText() {
        Date dateFrom = fiscalPeriod.getOpenTime();
        Date dateTo;
        if (fiscalPeriod.getIsClosed()) {
            dateTo = fiscalPeriod.getCloseTime();
        } else {
            dateTo = DateTimeUtil.getCurrentDateTime();
        }

        RecapitulationData financialRecapitulationData = getPrintManager().getFinancialRecapitulationData(getApp(), getLoggedInUser(), dateFrom, dateTo, null, null, false, fiscalPeriod.getForPeriod() == null, true);
        List<PosUser> allPosUsers = getUserManager().getAllPosUsers();
        FinancialRecapitulation financialRecapitulation = new FinancialRecapitulation(financialRecapitulationData, getPaymentTypeManager().getPaymentTypesWithoutMultiPayment(), allPosUsers, null, getPosManager(), getBasicData(), getApp());
        // The amount label shows the receipts sum plus the deposit, and the receipts label shows
        // the sum alone; for example a sum of 150.00 and a deposit of 50.00 show 200.00 and
        // 150.00, formatted with the locale separator.
        double cashAmount = financialRecapitulation.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f") + fiscalPeriod.getDeposit();
        double cashReceiptsSum = financialRecapitulation.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f");
        textViewCashAmount.setText(NumberUtil.formatAsDecimalWithLocaleSeparator(cashAmount));
        textViewCashReceiptsSum.setText(NumberUtil.formatAsDecimalWithLocaleSeparator(cashReceiptsSum));
    }

    public void callFiscalization(FiscalPeriodTransaction fiscalPeriodTransaction) {
        // The fiscal state must be non-null here. A freshly saved transaction is
        // WaitingForRegistration, so this flag comes out true for it.
        boolean subsequentSubmit = !fiscalPeriodTransaction.getFiscalState().equals(FiscalState.Registered.name());
        showFiscalizationInProgressDialog();
        startShiftOperationTask(fiscalPeriodTransaction, subsequentSubmit);
    }

    private void showFiscalizationInProgressDialog() {
        if (pDialog == null || !pDialog.isShowing()) {
            // The dialog is indeterminate and not cancelable, so it stays up until
            // removeFiscalizationInProgressDialog dismisses it.
            pDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_fiscalize), true, false);
        }
    }

    private void removeFiscalizationInProgressDialog() {
        AndroidUtil.dismissWithCheck(pDialog);
    }

    private void startShiftOperationTask(FiscalPeriodTransaction fiscalPeriodTransaction, boolean subsequentSubmit) {
        showFiscalizationInProgressDialog();
        // A transaction already Registered is not sent again; the progress dialog shown above is
        // removed at once.
        if (!fiscalPeriodTransaction.getFiscalState().equals(FiscalState.Registered.name())) {
            ShiftOperationTask shiftOperationTask = new ShiftOperationTask(fiscalPeriodTransaction, subsequentSubmit);
            shiftOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            removeFiscalizationInProgressDialog();
        }
    }

    /**
     * The provider call runs on the thread pool, and the result comes back to the main thread in
     * onPostExecute.
     */
    private class ShiftOperationTask extends AsyncTask<Void, Void, FiscalizationResponse> {

        public static final String TAG = "ShiftOperationTask";
        private final FiscalPeriodTransaction fiscalPeriodTransaction;
        private final boolean subsequentSubmit;

        public ShiftOperationTask(FiscalPeriodTransaction fiscalPeriodTransaction, boolean subsequentSubmit) {
            this.fiscalPeriodTransaction = fiscalPeriodTransaction;
            this.subsequentSubmit = subsequentSubmit;
        }

        @Override
        protected FiscalizationResponse doInBackground(Void... params) {
            return getReceiptManager().getFiscalizationProvider()
                    .fiscalizeFiscalPeriod(fiscalPeriodTransaction, subsequentSubmit);
        }

        @Override
        protected void onPostExecute(FiscalizationResponse fiscalizationResponse) {
            // The callback, including removal of the progress dialog, runs only while the region
            // check holds.
            if (getBasicData().isCompanyInALOrME() || getBasicData().isCompanyInSlovakia()) {
                shiftOperationTaskCallback(fiscalizationResponse, fiscalPeriodTransaction);
            }
        }
    }

    /**
     * A response counts as success only when it is non-null and isSuccess is true. Success sets
     * Registered and the jir, saves the period and the transaction, refreshes and reports. A null
     * or failed response, or an AdeoPOSException while saving, leads to the error dialog.
     */
    private void shiftOperationTaskCallback(FiscalizationResponse fiscalizationResponse, FiscalPeriodTransaction fiscalPeriodTransaction) {
        boolean error = true;

        if (fiscalizationResponse != null && fiscalizationResponse.isSuccess()) {
            error = false;
            try {
                fiscalPeriodTransaction.setFiscalState(FiscalState.Registered.name());
                fiscalPeriodTransaction.setJir(fiscalizationResponse.getJir());
                // The period is re-read by id and saved again only if it is found; the transaction
                // is saved either way.
                FiscalPeriod fiscalPeriod = getFiscalPeriodManager().getFiscalPeriodById(fiscalPeriodTransaction.getFiscalPeriodId());
                if (fiscalPeriod != null) {
                    getFiscalPeriodManager().saveOrUpdateFiscalPeriod(fiscalPeriod, true);
                }
                getFiscalPeriodManager().saveOrUpdate(fiscalPeriodTransaction, true);
                refreshPeriodTransactionsListAndCashLabel();

                // Credit transactions get their own success message, and every other operation
                // gets the general one.
                String messageRegistration = fiscalPeriodTransaction.getOperation().equals(FiscalPeriodOperation.Credit.name()) ? getString(R.string.msg_ficalize_shift_transaction_credit) : getString(R.string.msg_fiscalize_shift_transaction_success);
                MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_info), messageRegistration);
            } catch (AdeoPOSException e) {
                LoggingUtil.e(TAG, e);
                error = true;
            }
            removeFiscalizationInProgressDialog();
        }

        // The dialog cannot be cancelled, so the user must pick one of its two buttons. "Later"
        // only dismisses, leaving the stored transaction WaitingForRegistration for a later
        // attempt.
        if (error) {
            final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getString(R.string.message_alert_title_error))
                    .setMessage(getString(R.string.msg_fiscalize_shift_transaction_failed_with_options))
                    .setNeutralButton(getString(R.string.fiscalize_failed_btn_repeat_later), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setPositiveButton(getString(R.string.fiscalize_failed_btn_repeat), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is re-checked in the database, so a transaction whose
                            // stored state is no longer WaitingForRegistration is not resubmitted.
                            FiscalPeriodTransaction fiscalPeriodTransactionDb = getFiscalPeriodManager().find(fiscalPeriodTransaction.getId());
                            if (fiscalPeriodTransactionDb != null && fiscalPeriodTransactionDb.getFiscalState().equals(FiscalState.WaitingForRegistration.name())) {
                                // The retry resubmits with subsequentSubmit set to true, using the
                                // in-memory object rather than the one just read.
                                startShiftOperationTask(fiscalPeriodTransaction, true);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            // The list refreshes and the progress dialog is removed before the error dialog
            // appears, so the two dialogs are never shown together.
            refreshPeriodTransactionsListAndCashLabel();
            final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            removeFiscalizationInProgressDialog();
            alertDialog.show();
            // AlertDialog creates its buttons only once it is shown, so the guard is attached
            // after show().
            ClickGuard.guard(alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL), alertDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

    /**
     * onPreExecute puts in an empty adapter and shows a loading dialog; onPostExecute builds the
     * real adapter from the loaded rows and attaches it and the click handling to the list view.
     */
    private class GetFiscalPeriodTransactionsTask extends AsyncTask<Void, Void, List<FiscalPeriodTransaction>> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            fiscalPeriodTransactionsListViewAdapter = new FiscalPeriodTransactionsListViewAdapter(FiscalPeriodTransactionsListActivity.this, new ArrayList<FiscalPeriodTransaction>());
            dialog = ProgressDialog.show(FiscalPeriodTransactionsListActivity.this, "", getString(R.string.msg_progress_dialog_loading), true, false);
        }

        @Override
        protected List<FiscalPeriodTransaction> doInBackground(Void... voids) {
            // Runs off the main thread and uses only the period id field.
            return getFiscalPeriodManager().getFiscalPeriodTransactionsByFiscalPeriodId(fiscalPeriodId);
        }

        @Override
        protected void onPostExecute(List<FiscalPeriodTransaction> result) {
            // The loading dialog is dismissed before the views are touched.
            AndroidUtil.dismissWithCheck(dialog);
            FiscalPeriodTransaction selectedFiscalPeriodTransaction = null;
            // Whatever selection the adapter field holds at this point is copied to the new
            // adapter, and the action bar menu is chosen from it.
            if (fiscalPeriodTransactionsListViewAdapter != null) {
                selectedFiscalPeriodTransaction = fiscalPeriodTransactionsListViewAdapter.getSelectedFiscalPeriodTransaction();
            }
            ListView listView = findViewById(R.id.FiscalPeriodTransactionsListViewId);
            fiscalPeriodTransactionsListViewAdapter = new FiscalPeriodTransactionsListViewAdapter(FiscalPeriodTransactionsListActivity.this, result);
            fiscalPeriodTransactionsListViewAdapter.setSelectedFiscalPeriodTransaction(selectedFiscalPeriodTransaction);
            if (fiscalPeriodTransactionsListViewAdapter.getSelectedFiscalPeriodTransaction() != null) {
                setFiscalPeriodTransactionMenu();
            } else {
                setMainMenu();
            }
            listView.setAdapter(fiscalPeriodTransactionsListViewAdapter);
            // The listener is attached again on each reload, so it always uses the current
            // adapter. Clicking the selected row again clears the selection, as ids are compared
            // through EntitiesHelper. Clicking another row selects it, and a null item is ignored.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {
                    FiscalPeriodTransaction selectedFiscalPeriodTransaction = fiscalPeriodTransactionsListViewAdapter.getSelectedFiscalPeriodTransaction();
                    FiscalPeriodTransaction clickedFiscalPeriodTransaction = fiscalPeriodTransactionsListViewAdapter.getItem(clickedPosition);
                    if (EntitiesHelper.fiscalPeriodTransactionsHaveSameId(selectedFiscalPeriodTransaction, clickedFiscalPeriodTransaction)) {
                        fiscalPeriodTransactionsListViewAdapter.setSelectedFiscalPeriodTransaction(null);
                        setMainMenu();
                    } else if (clickedFiscalPeriodTransaction != null) {
                        fiscalPeriodTransactionsListViewAdapter.setSelectedFiscalPeriodTransaction(clickedFiscalPeriodTransaction);
                        setFiscalPeriodTransactionMenu();
                    }
                    // The list is redrawn after every click, so the selection highlight follows
                    // the change.
                    fiscalPeriodTransactionsListViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
