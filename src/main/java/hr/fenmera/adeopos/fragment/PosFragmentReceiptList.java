/*
 * Shows receipts in a paged list with a filter panel, laid out side by side in horizontal mode or
 * as a collapsible block above the list in vertical mode. Filter inputs are kept in fields:
 * selectedDate, selectedTime, selectedTable and three checkbox data lists for payment types,
 * receipt states and document types. On Filter, ReceiptListFilterHelper turns them into
 * receiptFilter. loadInitialReceipts fetches the count and first page on the app executor, then
 * setupPagination on the UI thread refills the adapter and binds Paginate, which calls onLoadMore
 * for each further page. Event bus subscribers update single rows through
 * refreshSpecificReceiptInReceipsList, and options menu actions work on the receipt manager's
 * current receipt.
 */
package hr.fenmera.adeopos.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.iconics.view.IconicsImageView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.AdvanceCancellationStateChangedEvent;
import hr.fenmera.adeopos.eventbus.events.AutoFiscalizationJobFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxBraberixFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CurrentReceiptModifiedEvent;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.GetReceiptFromCloudFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.NonCurrentReceiptChangedEvent;
import hr.fenmera.adeopos.eventbus.events.PaymentTypesSyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptCanceledEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptsDeletedEvent;
import hr.fenmera.adeopos.eventbus.events.TableFilterSettingChangedEvent;
import hr.fenmera.adeopos.eventbus.events.TableUpdatedOrDeletedEvent;
import hr.fenmera.adeopos.gui.adapter.ReceiptListFilterHelper;
import hr.fenmera.adeopos.gui.adapter.ReceiptListViewAdapter;
import hr.fenmera.adeopos.gui.dialog.GetReceiptFromCloudDialog;
import hr.fenmera.adeopos.gui.dialog.ReceiptUpdateDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.DatePickerFragmentWithClear;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentCancelOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReceiptDetailsDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReceiptDetailsEntryDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.SelectTableDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.TimePickerFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.TipEntryDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.UpdatePartnerDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.UpdatePaymentTypeDialogFragment;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeopos.lib.paginate.Paginate;
import hr.fenmera.adeopos.lib.paginate.recycler.LoadingListItemCreator;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.dao.generated.OrderLocation;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.CheckboxFilterData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own button and field clicks through View.OnClickListener, date picker results
 * through DialogInterface.OnClickListener, and paging requests through Paginate.Callbacks.
 */
public class PosFragmentReceiptList extends PosFragment implements View.OnClickListener
                                                                    , DialogInterface.OnClickListener
                                                                    , Paginate.Callbacks {
    private static final String TAG = PosFragmentReceiptList.class.getSimpleName();
    private ImageView btnClearTime;
    private FrameLayout filterFrame;
    private View view;
    /**
     * Null means no user filter; loadInitialReceipts then replaces it with a filter on the checked
     * document types only. Every page request and every matchesFilter check reads this same
     * object.
     */
    private ReceiptFilter receiptFilter;
    private ReceiptListViewAdapter adapter;
    /**
     * Kept so onClickTableFilter can dismiss the picker once a table has been chosen.
     */
    private SelectTableDialogFragment selectTableDialogFragment;
    /**
     * Null means the list is not restricted to a table; cleared by the unselect button,
     * initFilterFields and the table filter setting event.
     */
    private OrderLocation selectedTable;

    /**
     * The two table fields are bound only in horizontal layout with the tables filter on, and stay
     * null otherwise. The date picker result handler uses that null to decide which field shows
     * the picked date.
     */
    private EditText receiptNumberFilter, receiptDateFilter, receiptDateFilterTables, receiptTimeFilterTables;
    private ImageView btnUnselectTable, buttonShowHideFilter;
    private Button btnChooseTable, buttonFilter, buttonFilterUndo;
    private LinearLayout receiptStateFilterDataLayout, paymentTypeFilterDataLayout, documentTypeFilterDataLayout;
    private LinearLayout tablesFilterDateTimeWrapper;
    private LinearLayout tablesFilterPickTableWrapper;
    /**
     * Each entry's checked flag is changed in place by its checkbox listener, so the list always
     * reflects the boxes on screen; initFilterFields replaces the lists with fresh all-checked
     * copies.
     */
    private List<CheckboxFilterData> receiptStateFilterData;
    private List<CheckboxFilterData> paymentTypeFilterData;
    private List<CheckboxFilterData> documentTypeFilterData;
    private LinearLayout receiptListLayout;
    private LinearLayout horizontalFilterLayout;
    private ConstraintLayout filterView;
    private TextView textViewShowHideFilter;
    /**
     * True while the filter panel is shown; onClickShowHideFilter flips it and picks the layout
     * action from it.
     */
    private boolean isFilterVisible;

    private RecyclerView recyclerView;
    private Paginate paginate;
    /**
     * Serves as both the page size and the offset stride, so page n starts at n * 20.
     */
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Zero-based index of the last page requested; onLoadMore raises it before each fetch and
     * setupPagination resets it to 0.
     */
    private int page = 0;
    /**
     * Number of pages the count fills, rounded up in setupPagination; hasLoadedAllItems compares
     * page against it.
     */
    private int totalPages = 0;
    /**
     * Read by Paginate through isLoading; set in onLoadMore before the background fetch and
     * cleared on the UI thread after its rows are added.
     */
    private boolean loading = false;

    /**
     * The blocking loading dialog; openProgressDialog replaces the reference each time and the
     * load completion handlers dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Null means no date filter; set by the positive date picker button and cleared by the neutral
     * one.
     */
    private Date selectedDate;
    /**
     * Holds the Date returned by DateTimeUtil.getTodayWithTimeSet for the picked hour and minute;
     * null means no time filter.
     */
    private Date selectedTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes this fragment receive options menu callbacks, so the receipt actions in
        // onOptionsItemSelected reach it.
        setHasOptionsMenu(true);

        // With no container, no view is built, nothing is bound and no receipts are loaded.
        if (container == null) {
            return null;
        }

        // Local because each layout branch finds it under a different root view.
        Button btnGetReceiptsFromCloud;

        // In horizontal layout the filter panel is part of the inflated view itself, so every
        // filter view is found directly in it.
        if(OrientationHelper.isHorizontalLayout(getActivity())) {
            view = inflater.inflate(R.layout.pos_fragment_horizontal_receipt_list_layout
                    , container
                    , false);

            receiptNumberFilter = view.findViewById(R.id.receipt_number_filter);
            receiptDateFilter = view.findViewById(R.id.receipt_date_filter);
            buttonFilter = view.findViewById(R.id.btn_filter_receipt_list);
            buttonFilterUndo = view.findViewById(R.id.btn_unfilter_receipt_list);
            btnGetReceiptsFromCloud = view.findViewById(R.id.btn_get_receipts_from_cloud);

            paymentTypeFilterDataLayout = view.findViewById(R.id.payment_type_filter_data_check_boxes);
            receiptStateFilterDataLayout = view.findViewById(R.id.receipt_state_filter_data_check_boxes);

            ScrollView sv_document_type_filter_data = view.findViewById(R.id.document_type_filter_data_scroll);
            documentTypeFilterDataLayout = view.findViewById(R.id.document_type_filter_data_check_boxes);
            // In horizontal layout the document type checkboxes are shown for companies in Serbia
            // or Slovakia; the vertical branch shows them for Serbia only.
            if(posInterface.getBasicData().isCompanyInSerbia() || posInterface.getBasicData().isCompanyInSlovakia()) {
                sv_document_type_filter_data.setVisibility(View.VISIBLE);
            }

            horizontalFilterLayout = view.findViewById(R.id.receipt_list_left_part_wrapper);
            receiptListLayout = view.findViewById(R.id.receipt_list_layout);

            if(posInterface.getBasicData().isCompanyInSerbia()) {
                Space space = view.findViewById(R.id.document_type_header_space);
                space.setVisibility(View.VISIBLE);
            }

            // With order locations enabled, the table header column is shown, and with the tables
            // filter also on, the plain date field is replaced by the table date and time fields
            // and a table picker.
            if(posInterface.getBasicData().isOrderLocationEnabledAndAllowed()) {
                TextView tvSpaceTableOrder = view.findViewById(R.id.table_receipt_items_header6);
                tvSpaceTableOrder.setVisibility(View.VISIBLE);

                if (posInterface.getBasicData().isTablesFilterEnabled()) {
                    tablesFilterDateTimeWrapper = view.findViewById(R.id.tables_filter_date_time);
                    tablesFilterDateTimeWrapper.setVisibility(View.VISIBLE);

                    tablesFilterPickTableWrapper = view.findViewById(R.id.tables_filter_pick_table);
                    tablesFilterPickTableWrapper.setVisibility(View.VISIBLE);

                    receiptDateFilter.setVisibility(View.GONE);
                    receiptDateFilterTables = view.findViewById(R.id.receipt_date_filter_tables);
                    receiptDateFilterTables.setOnClickListener(this);

                    receiptTimeFilterTables = view.findViewById(R.id.receipt_time_filter_tables);
                    receiptTimeFilterTables.setOnClickListener(this);

                    btnChooseTable = view.findViewById(R.id.button_choose_table);
                    // Opens the table picker with "isFilter" set to true; the chosen table arrives
                    // in onClickTableFilter.
                    btnChooseTable.setOnClickListener(view -> {
                        selectTableDialogFragment = new SelectTableDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFilter", true);
                        selectTableDialogFragment.setArguments(bundle);
                        selectTableDialogFragment.show(getActivity().getSupportFragmentManager(), SelectTableDialogFragment.TAG);
                    });

                    btnUnselectTable = view.findViewById(R.id.btn_unselect_table);
                    // Drops the table filter and restores the button label; the unselect button is
                    // shown again only after a table is picked.
                    btnUnselectTable.setOnClickListener(view -> {
                        selectedTable = null;
                        btnChooseTable.setText(R.string.sct_choose_table);
                        btnUnselectTable.setVisibility(View.GONE);
                    });

                    btnClearTime = view.findViewById(R.id.btn_clear_time);
                    // Drops the time filter and hides its own clear button until a new time is
                    // picked.
                    btnClearTime.setOnClickListener(view -> {
                        selectedTime = null;
                        receiptTimeFilterTables.setText(R.string.sct_pick_time);
                        btnClearTime.setVisibility(View.GONE);
                    });
                }
            }
        }
        else {
            // In vertical layout the filter block is inflated separately with no parent and placed
            // in filterFrame. It can then be detached and re-added to hide or show it, while the
            // field references found in it stay valid.
            view = inflater.inflate(R.layout.pos_fragment_vertical_receipt_list_layout
                    , container
                    , false);

            filterView = (ConstraintLayout) inflater.inflate(R.layout.pos_fragment_vertical_receipt_list_filter_layout,null);
            filterFrame = view.findViewById(R.id.filter_frame);
            filterFrame.addView(filterView);

            receiptNumberFilter = filterView.findViewById(R.id.receipt_number_filter);
            receiptDateFilter = filterView.findViewById(R.id.receipt_date_filter);
            buttonFilter = filterView.findViewById(R.id.btn_filter_receipt_list);
            buttonFilterUndo = filterView.findViewById(R.id.btn_unfilter_receipt_list);
            btnGetReceiptsFromCloud = filterView.findViewById(R.id.btn_get_receipts_from_cloud);

            paymentTypeFilterDataLayout = filterView.findViewById(R.id.payment_type_filter_data_check_boxes);
            receiptStateFilterDataLayout = filterView.findViewById(R.id.receipt_state_filter_data_check_boxes);

            ScrollView sv_document_type_filter_data = view.findViewById(R.id.document_type_filter_data);
            documentTypeFilterDataLayout = filterView.findViewById(R.id.document_type_filter_data_check_boxes);
            if(posInterface.getBasicData().isCompanyInSerbia()) {
                sv_document_type_filter_data.setVisibility(View.VISIBLE);
            }

            textViewShowHideFilter = view.findViewById(R.id.textview_show_hide_filter);
        }

        // The show/hide button exists in both layouts, so it is bound after the branch.
        buttonShowHideFilter = view.findViewById(R.id.btn_show_hide_filter);
        buttonShowHideFilter.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Rows are stacked top to bottom; Paginate later watches this RecyclerView's scrolling to
        // ask for more pages.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new ReceiptListViewAdapter(getContext(), true);
        recyclerView.setAdapter(adapter);

        receiptDateFilter.setOnClickListener(this);
        buttonFilter.setOnClickListener(this);
        buttonFilterUndo.setOnClickListener(this);
        btnGetReceiptsFromCloud.setOnClickListener(this);
        ClickGuard.guard(btnGetReceiptsFromCloud);

        // Must run after every filter view is bound, since it writes into them and builds the
        // checkbox rows. It also creates documentTypeFilterData, which loadInitialReceipts reads
        // to build its default filter.
        initFilterFields();

        loading = false;

        // The horizontal panel starts open, while the vertical filter starts collapsed by
        // detaching filterView again. filterView stays referenced so onClickShowHideFilter can add
        // it back.
        if(OrientationHelper.isHorizontalLayout(getActivity())) {
            isFilterVisible = true;
        }
        else {
            isFilterVisible = false;
            filterFrame.removeAllViews();
            buttonShowHideFilter.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
            textViewShowHideFilter.setText(getString(R.string.receipt_list_show_filter));
        }

        // The dialog is opened before the background load starts; loadInitialReceipts dismisses it
        // on the UI thread once results arrive.
        openProgressDialog();

        loadInitialReceipts();

        return view;
    }

    @Override
    public synchronized void onLoadMore() {
        Activity activity = getActivity();
        if (activity != null) {
            // Set before scheduling, so a Paginate check made during the fetch sees a load in
            // progress and does not start a second one.
            loading = true;
            posInterface.getApp().getExecutorService().execute(() -> {
                page++;
                List<Receipt> loadedReceipts = posInterface.getReceiptManager().getFilteredDocumentsDescending(receiptFilter, page * ITEMS_PER_PAGE, ITEMS_PER_PAGE);
                activity.runOnUiThread(() -> {
                    adapter.addAll(loadedReceipts);
                    if (loadedReceipts.size() < ITEMS_PER_PAGE) {
                        paginate.setHasMoreDataToLoad(false);
                    }
                    loading = false;
                });
            });
        }
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return page == totalPages;
    }

    /**
     * Supplies the row that Paginate adds at the bottom of the list while a page is loading, as
     * enabled by addLoadingListItem(true) in setupPagination.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching it, so the RecyclerView's layout
            // parameters apply to the row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((VH) holder).tvLoading.setText(getText(R.string.loading_more_items));
        }
    }

    /**
     * Holds the loading row's text view; static, so holders keep no reference to the fragment.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvLoading;

        public VH(View itemView) {
            super(itemView);
            tvLoading = itemView.findViewById(R.id.tv_loading_text);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. Both date fields open the same picker because only one of them is
        // visible at a time.
        switch (v.getId()) {
            case R.id.btn_filter_receipt_list:
                onClickFilterReceiptList();
                break;
            case R.id.btn_unfilter_receipt_list:
                onClickUnfilterReceiptList();
                break;
            case R.id.btn_show_hide_filter:
                onClickShowHideFilter();
                break;
            case R.id.receipt_date_filter:
            case R.id.receipt_date_filter_tables:
                onClickDatePicker();
                break;
            case R.id.receipt_time_filter_tables:
                onClickTimePicker();
                break;
            // The dialog's result comes back as a GetReceiptFromCloudFinishedEvent, handled in
            // this fragment.
            case R.id.btn_get_receipts_from_cloud:
                GetReceiptFromCloudDialog dialog = new GetReceiptFromCloudDialog();
                dialog.show(getActivity());
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action works on the receipt manager's current receipt, not on a list row; with
        // none, the item is consumed and nothing happens.
        Receipt r = posInterface.getReceiptManager().getCurrentReceipt();
        if (r == null) {
            return true;
        }

        switch(item.getItemId()) {
            case R.id.receipt_action_edit:
                onActionSelectedReceiptUpdate(r);
                return true;

            case R.id.receipt_action_info:
                onActionSelectedReceiptDetails(r);
                return true;

            case R.id.receipt_action_delete:
                onActionSelectedReceiptDelete(r);
                return true;

            case R.id.receipt_action_change_partner:
                onActionSelectedChangePartner(r);
                return true;

            case R.id.receipt_action_flag_for_resync:
                onActionSelectedSetReceiptSyncFlagOn(r);
                return true;

            case R.id.receipt_action_change_payment_type:
                onActionSelectedChangePaymentType(r);
                return true;

            // The copy document and tip actions take no argument; onActionSelectedAddTip reads the
            // current receipt again through receiptManager.
            case R.id.receipt_action_create_receipt_copy_document_type:
                onActionSelectedCreateReceiptCopyDocument();
                return true;

            case R.id.receipt_action_create_receipt_from_proforma:
                onActionSelectedCreateReceiptFromProforma(r);
                return true;

            case R.id.receipt_action_add_tip:
                onActionSelectedAddTip();
                return true;

            default:
                // Unhandled ids go to the base fragment.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment is passed as the listener, so the picker's buttons arrive in
     * onClick(DialogInterface, int), where BUTTON_NEUTRAL clears the date.
     */
    private void onClickDatePicker(){
        DatePickerFragmentWithClear newFragment = new DatePickerFragmentWithClear();
        // Use the current date as the default date in the picker
        Calendar calendar = Calendar.getInstance();
        // A previously picked date is shown again; otherwise the picker opens on today.
        if(selectedDate != null){
            calendar.setTime(selectedDate);
        }

        // Calendar.MONTH is zero-based, as DatePicker expects, so the value is passed on
        // unchanged.
        newFragment.initWithClearButton(getContext(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true, this);
        newFragment.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Prefills the picker through the "hourOfDay" and "minute" arguments with the previous time or
     * the current time. The callback stores the new time, shows it localized and reveals the clear
     * button.
     */
    private void onClickTimePicker(){
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Calendar calendar = Calendar.getInstance();
        if(selectedTime != null){
            calendar.setTime(selectedTime);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("hourOfDay", calendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", calendar.get(Calendar.MINUTE));

        timePickerFragment.setArguments(bundle);
        timePickerFragment.setCallBack((view, hourOfDay, minute) -> {
            // Only the hour and minute come from the picker; the date filter is passed to
            // ReceiptListFilterHelper separately as selectedDate.
            selectedTime = DateTimeUtil.getTodayWithTimeSet(hourOfDay, minute);
            receiptTimeFilterTables.setText(DateTimeUtil.getLocalizedTime(selectedTime));
            btnClearTime.setVisibility(View.VISIBLE);
        });

        timePickerFragment.show(getParentFragmentManager(), "Time Picker");
    }


    /**
     * Builds receiptFilter from every current input. When the helper returns null, the full reset
     * path runs instead, which also clears the inputs.
     */
    private void onClickFilterReceiptList() {
        // Opened before either path, because both end in loadInitialReceipts, which dismisses it.
        openProgressDialog();

        receiptFilter = ReceiptListFilterHelper.getReceiptFilter(posInterface, receiptNumberFilter, selectedDate, receiptStateFilterData, paymentTypeFilterData,
                selectedTime, selectedTable, documentTypeFilterData);

        if(receiptFilter != null) {
            filterReceiptsList();
        } else {
            unFilterReceiptsList();
        }
    }

    /**
     * Clears all inputs and reloads the unfiltered list behind the loading dialog.
     */
    private void onClickUnfilterReceiptList() {
        openProgressDialog();
        unFilterReceiptsList();
    }

    /**
     * In horizontal layout it hides or shows the left panel and sets the list's weight to 0.95 or
     * 0.7. In vertical layout it detaches or re-adds filterView. Input values survive either way
     * because the views themselves are kept.
     */
    private void onClickShowHideFilter() {
        if(isFilterVisible) {
            if(OrientationHelper.isHorizontalLayout(getActivity())) {
                horizontalFilterLayout.setVisibility(View.GONE);

                buttonShowHideFilter.setImageResource(R.drawable.ic_chevron_right_white_24dp);

                // A zero width with a weight lets the list take its share of the row's free width.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT, 0.95f);
                receiptListLayout.setLayoutParams(lparams);
            }
            else {
                filterFrame.removeAllViews();
                buttonShowHideFilter.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
                textViewShowHideFilter.setText(getString(R.string.receipt_list_show_filter));
            }

            isFilterVisible = false;
        }
        else {
            if(OrientationHelper.isHorizontalLayout(getActivity())) {
                horizontalFilterLayout.setVisibility(View.VISIBLE);

                buttonShowHideFilter.setImageResource(R.drawable.ic_chevron_left_white_24dp);

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
                receiptListLayout.setLayoutParams(lparams);
            }
            else {
                filterFrame.addView(filterView);
                buttonShowHideFilter.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
                textViewShowHideFilter.setText(getString(R.string.receipt_list_hide_filter));
            }

            isFilterVisible = true;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which){
            case DialogInterface.BUTTON_NEUTRAL:
                // The table date field is non-null only when it replaces the hidden plain field,
                // so the text goes to whichever field is on screen.
                if(receiptDateFilterTables != null) {
                    receiptDateFilterTables.setText(getString(R.string.choose_date));
                } else {
                    receiptDateFilter.setText(getString(R.string.choose_date));
                }

                selectedDate = null;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // The cast holds because only the date picker dialog registers this listener. The
                // local selectedDate shadows the field, hence the explicit this. assignment.
                DatePicker datePicker = ((DatePickerDialog)dialog).getDatePicker();
                // getMonth is zero-based and is passed unchanged to DateTimeUtil.instantiateDate.
                Date selectedDate =  DateTimeUtil.instantiateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                this.selectedDate = selectedDate;
                if(receiptDateFilterTables != null) {
                    receiptDateFilterTables.setText(DateTimeUtil.getLocalizedDate(selectedDate, false));
                } else {
                    receiptDateFilter.setText(DateTimeUtil.getLocalizedDate(selectedDate, false));
                }

                break;
            default:
                break;
        }

    }

    // Receive event that a receipt needs to be refreshed (or added) in the receipts list view:
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentReceiptModifiedEvent event) {
        // Ignored while the fragment is detached. A receipt with no id has no row yet, so only the
        // adapter's last-selected marker is reset. The menu is then invalidated so the available
        // actions follow the new current receipt.
        if(event.receipt != null && isAdded()) {
            if(event.receipt.getId() != null) {
                adapter.customNotifyLastSelectedPositionInvalid();
                refreshSpecificReceiptInReceipsList(event.receipt);
            } else {
                adapter.customNotifyLastSelectedPositionInvalid();
            }

            if(getActivity() instanceof PosActivity) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    // Receive event that a table is updated or deleted:
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TableUpdatedOrDeletedEvent event) {
        // Reloads every invoice with a table and refreshes each one's row, which also re-checks it
        // against the active filter. No isAdded check guards this sticky handler.
        List<Receipt> filteredReceipts =
                posInterface.getReceiptManager().getFilteredDocuments(new ReceiptFilter().setIsReceiptWithTable(true).setDocumentTypes(DocumentType.INVOICE));

        for(Receipt r : filteredReceipts) {
            refreshSpecificReceiptInReceipsList(r);
        }
    }

    // Receive event that a receipt is canceled:
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ReceiptCanceledEvent event) {
        // Refreshes only saved receipts, since an unsaved one has no row. The sticky event is
        // popped afterwards whether or not it was handled, so a later registration does not get it
        // again.
        if(event.canceledReceipt != null && isAdded()) {
            if(event.canceledReceipt.getId() != null) {
                refreshSpecificReceiptInReceipsList(event.canceledReceipt);
            }

            if(getActivity() instanceof PosActivity) {
                getActivity().invalidateOptionsMenu();
            }
        }

        EventFireHelper.popStickyReceiptCanceledEvent();
    }

    // Receive event to refresh (or add) a receipt in the receipts list view (this receipt is NOT the current one):
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NonCurrentReceiptChangedEvent event) {
        // Refreshes a receipt other than the current one; unsaved receipts are skipped because
        // they have no row.
        if(event.receipt != null && event.receipt.getId() != null) {
            refreshSpecificReceiptInReceipsList(event.receipt);
        }
    }

    // Receive event to delete a list of receipts from the receipts list view:
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceiptsDeletedEvent event) {
        // If the current receipt is among the deleted ones, a new receipt is created and announced
        // as current before the rows are removed. The loop stops at the first match.
        if(isAdded()) {
            Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
            if(currentReceipt != null && currentReceipt.getId() != null){
                for(Receipt r : event.deletedReceiptsList) {
                    // Ids are Long objects, so equals compares their values.
                    if(currentReceipt.getId().equals(r.getId()) ) {
                        Receipt rec = posInterface.getReceiptManager().createNewReceipt(posInterface.getLoggedInUser());
                        EventFireHelper.fireCurrentReceiptModifiedEvent(rec, true);
                        break;
                    }
                }
            }

            refreshListOnDeletedReceipts(event.deletedReceiptsList);
        }
    }

    // Receive event that an AutoFiscalizationJob has finished execution:
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AutoFiscalizationJobFinishedEvent event) {
        // Re-evaluates each receipt handled by the job, then pops the sticky event even when the
        // fragment is detached.
        if (isAdded()) {
            for(Receipt receipt : event.receiptList) {
                refreshSpecificReceiptInReceipsList(receipt);
            }
        }
        EventFireHelper.popStickyAutoFiscalizationJobFinishedEvent();
    }

    // Receive event that a card payment transaction using the Braberix integration has finished:
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CardTxBraberixFinishedEvent event) {
        // Hands the card terminal response to the inherited card payment helper, then pops the
        // sticky event.
        posFragmentHelperCardPayment.cardPaymentBraberixResponseReceived(event.response);
        EventFireHelper.popStickyCardTxBraberixFinishedEvent();
    }

    // Receive event that payment types synchronization has finished:
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PaymentTypesSyncFinishedEvent event){
        // Rebuilds the checkbox lists so new or removed payment types appear. This also clears the
        // other inputs, but does not reload the list.
        initFilterFields();
    }

    // Receive event that table filter setting changed
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TableFilterSettingChangedEvent event) {
        // Only horizontal layouts with order locations have the table filter views. The wrappers
        // and controls are looked up again because onCreateView binds them only when the setting
        // was already on. Date, time and table choices are dropped, and the list is reloaded
        // unfiltered.
        if(OrientationHelper.isHorizontalLayout(getActivity())
                && posInterface.getBasicData().isOrderLocationEnabledAndAllowed()) {
            // May be null here if the setting was off when the view was created, so they are
            // fetched now.
            tablesFilterDateTimeWrapper = view.findViewById(R.id.tables_filter_date_time);
            tablesFilterPickTableWrapper = view.findViewById(R.id.tables_filter_pick_table);

            selectedDate = null;
            selectedTime = null;
            selectedTable = null;

            if (posInterface.getBasicData().isTablesFilterEnabled()) {
                tablesFilterDateTimeWrapper.setVisibility(View.VISIBLE);
                tablesFilterPickTableWrapper.setVisibility(View.VISIBLE);

                receiptDateFilter.setVisibility(View.GONE);
                receiptDateFilterTables = view.findViewById(R.id.receipt_date_filter_tables);
                receiptDateFilterTables.setOnClickListener(this);

                receiptTimeFilterTables = view.findViewById(R.id.receipt_time_filter_tables);
                receiptTimeFilterTables.setOnClickListener(this);

                btnChooseTable = view.findViewById(R.id.button_choose_table);
                btnChooseTable.setOnClickListener(v -> {
                    selectTableDialogFragment = new SelectTableDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFilter", true);
                    selectTableDialogFragment.setArguments(bundle);
                    selectTableDialogFragment.show(getActivity().getSupportFragmentManager(), SelectTableDialogFragment.TAG);
                });

                btnUnselectTable = view.findViewById(R.id.btn_unselect_table);
                btnUnselectTable.setOnClickListener(v -> {
                    selectedTable = null;
                    btnChooseTable.setText(R.string.sct_choose_table);
                    btnUnselectTable.setVisibility(View.GONE);
                });

                btnClearTime = view.findViewById(R.id.btn_clear_time);
                btnClearTime.setOnClickListener(v -> {
                    selectedTime = null;
                    receiptTimeFilterTables.setText(R.string.sct_pick_time);
                    btnClearTime.setVisibility(View.GONE);
                });
            } else {
                tablesFilterDateTimeWrapper.setVisibility(View.GONE);
                tablesFilterPickTableWrapper.setVisibility(View.GONE);

                receiptDateFilter.setVisibility(View.VISIBLE);
            }

            unFilterReceiptsList();
        }
    }

    // Receive event that getting receipts from the cloud is finished
    @Subscribe
    public void onEvent(GetReceiptFromCloudFinishedEvent event) {
        // Receipts fetched from the cloud replace the list, and the list's own size is used as the
        // total count. No further pages are loaded, because the fetched list is shown whole.
        posInterface.getApp().getExecutorService().execute(() -> {
            // Without a threadMode this runs on the posting thread, so the work goes through the
            // executor and then back to the UI thread.
            Pair<List<Receipt>, Integer> itemAndCount =
                    new Pair<>(event.receipts, event.receipts.size());
            // If the fragment has lost its activity, the fetched receipts are dropped and the
            // dialog is left as is.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                setupPagination(itemAndCount.first, itemAndCount.second);
                // setupPagination has just reset page to 0, so setting totalPages to page makes
                // hasLoadedAllItems report true at once.
                totalPages = page;
                paginate.setHasMoreDataToLoad(false);
                AndroidUtil.dismissWithCheck(dialog);
            });
        });
    }

    // Receive event when advance cancellation state changes
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AdvanceCancellationStateChangedEvent event) {
        // Same handling as a canceled receipt, but for an advance cancellation document, and
        // without popping any sticky event.
        if(event.advanceCancellation != null && isAdded()) {
            if(event.advanceCancellation.getId() != null) {
                refreshSpecificReceiptInReceipsList(event.advanceCancellation);
            }

            if(getActivity() instanceof PosActivity) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Shows the details dialog for the current receipt on the activity's fragment manager.
     */
    private void onActionSelectedReceiptDetails(@NonNull Receipt receipt){
        ReceiptDetailsDialogFragment fragment = ReceiptDetailsDialogFragment.newInstance(receipt);
        fragment.show(getActivity().getSupportFragmentManager(), ReceiptDetailsDialogFragment.TAG);
    }

    /**
     * Needs the delete privilege, then asks for confirmation. If the receipt manager holds a tip,
     * the tip is deleted first, and the receipt is deleted only if that succeeds, because &&
     * short-circuits. The row is removed only when every delete succeeded.
     */
    private void onActionSelectedReceiptDelete(@NonNull Receipt receipt) {
        if (!UserHelper.hasDeleteOrderPrivilege(posInterface.getLoggedInUser())) {
            MessageDialogFragmentOk.show(getParentFragmentManager(),
                    getString(R.string.message_alert_title_warning),
                    getString(R.string.msg_user_no_privileges_generic));
            return;
        }

        new AlertDialog.Builder(getActivity()).setTitle(R.string.msg_receipt_delete_confirmation_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    if (posInterface.getReceiptManager().getTip() != null) {
                        if (deleteReceipt(posInterface.getReceiptManager().getTip()) && deleteReceipt(receipt))
                            refreshListOnDeletedReceipts(Arrays.asList(receipt));
                    } else if (deleteReceipt(receipt)) {
                        refreshListOnDeletedReceipts(Arrays.asList(receipt));
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).create().show();
    }

    /**
     * Opens the update dialog with the current receipt and posInterface.
     */
    private void onActionSelectedReceiptUpdate(@NonNull Receipt receipt) {
        ReceiptUpdateDialog dialog = new ReceiptUpdateDialog();
        dialog.show(getActivity(), receipt, posInterface);
    }

    /**
     * The second flag is true if any payment on the receipt is marked deleted; all payments are
     * scanned.
     */
    private void onActionSelectedSetReceiptSyncFlagOn(@NonNull Receipt receipt) {
        boolean receiptPaymentSyncFlag = false;
        for (Payment payment : receipt.getPaymentList()) {
            if (payment.getIsDeleted()) receiptPaymentSyncFlag = true;
        }
        posInterface.getReceiptManager().updateReceiptSyncFlag(receipt.getId(), true, receiptPaymentSyncFlag);
    }

    /**
     * On OK the activity makes an invoice from the proforma; the cast requires the host to be
     * PosActivity.
     */
    private void onActionSelectedCreateReceiptFromProforma(@NonNull Receipt receipt){
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> ((PosActivity)getActivity()).createInvoiceFromExistingProforma(receipt);
        MessageDialogFragmentCancelOk.show(getParentFragmentManager(),
                getString(R.string.message_alert_title_info),
                getString(R.string.msg_create_copy_from_proforma), onClickListener);
    }

    /**
     * On OK the inherited issueReceiptCopyDocument issues the copy for the current receipt.
     */
    private void onActionSelectedCreateReceiptCopyDocument() {
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> issueReceiptCopyDocument();
        MessageDialogFragmentCancelOk.show(getParentFragmentManager(),
                getString(R.string.message_alert_title_info),
                getString(R.string.msg_create_copy_document), onClickListener);
    }

    /**
     * A tip can be added only within the minutes given by the minutes_after_receipt_for_tip_entry
     * resource after the receipt time. The parent receipt is found by matching its additional data
     * to the current receipt's integration id. Because && binds tighter than ||, a parent paid by
     * card is refused only while a card integration is on, but a mobile payment is refused in
     * every case.
     */
    private void onActionSelectedAddTip() {
        if (!DateTimeUtil.dateTimeDiffIsLessThan(receiptManager.getCurrentReceipt().getDateTime(), new Date()
                , getResources().getInteger(R.integer.minutes_after_receipt_for_tip_entry))) {
            MessageDialogFragmentOk.show(getParentFragmentManager(),
                    getString(R.string.message_alert_title_warning),
                    getString(R.string.add_tip_time_warning));
        }
        else{
            List<Receipt> parentReceiptList = posInterface.getReceiptManager().getFilteredDocuments(new ReceiptFilter()
                            .setAdditionalData(receiptManager.getCurrentReceipt().getIntegrationId()), null, true);
            if(!parentReceiptList.isEmpty()) {
                // Only the first matching document is checked.
                Receipt parentReceipt = parentReceiptList.get(0);
                PaymentType pt = posInterface.getPaymentTypeManager().getPaymentType(parentReceipt.getPaymentTypeId());
                if (IntegrationUtil.isAnyCardIntegrationOn(posInterface.getApp()) && posInterface.getPaymentTypeManager().isCardPayment(pt.getIntegrationId())
                    || posInterface.getPaymentTypeManager().isMobilePayment(pt.getIntegrationId())) {
                    MessageDialogFragmentOk.show(getParentFragmentManager(),
                            getString(R.string.message_alert_title_warning),
                            getString(R.string.add_tip_car_mobile_warning));
                    return;
                }
            }

            // The tip dialog gets posInterface, this fragment and the current receipt.
            TipEntryDialogFragment dialog = TipEntryDialogFragment.newInstance(posInterface, this, null
                                                    , receiptManager.getCurrentReceipt());
            dialog.show(getActivity().getSupportFragmentManager(), ReceiptDetailsEntryDialogFragment.TAG);
        }
    }

    /**
     * The chosen payment type goes to the inherited startChangeReceiptDataTask with no partner
     * change.
     */
    private void onActionSelectedChangePaymentType(@NonNull Receipt receipt){
        UpdatePaymentTypeDialogFragment dialog = UpdatePaymentTypeDialogFragment.newInstance(posInterface, receipt, true);
        dialog.setOnPaymentTypeSelectedListener(newPaymentType -> startChangeReceiptDataTask(receipt, newPaymentType, null, false));
        dialog.show(getParentFragmentManager(), UpdatePaymentTypeDialogFragment.TAG);
    }

    /**
     * The chosen partner goes to startChangeReceiptDataTask with no payment type change.
     */
    private void onActionSelectedChangePartner(@NonNull Receipt receipt){
        UpdatePartnerDialogFragment dialog = UpdatePartnerDialogFragment.newInstance(posInterface, receipt);
        dialog.setOnPartnerSelectedListener(newPartner -> startChangeReceiptDataTask(receipt, null, newPartner, false));
        dialog.show(getParentFragmentManager(), UpdatePartnerDialogFragment.TAG);
    }


    /**
     * Deletes one receipt, shows any AdeoPOSException message in an error dialog and returns false
     * then, true otherwise. The cancel event is fired before the delete is attempted, so listeners
     * get it even when the delete then fails.
     */
    private boolean deleteReceipt(Receipt receipt){
        // Decided before deleting, by integration id, so it can still be told afterwards whether
        // the current receipt was removed.
        boolean currentReceipt = ReceiptHelper.receiptsHaveSameIntegrationId(receipt, posInterface.getReceiptManager().getCurrentReceipt());

        // Fire event that this receipt has been canceled:
        EventFireHelper.fireReceiptCanceledEvent(receipt);

        // Deleting the receipt held as the corrective invoice copy ends the corrective procedure
        // state.
        if (ReceiptHelper.receiptsHaveSameIntegrationId(receipt, posInterface.getReceiptManager().getCorrectiveInvoiceCopy())) {
            posInterface.getReceiptManager().setCorrectiveProcedureData(false);
        }

        try {
            posInterface.getReceiptManager().delete(false, receipt);

            // A deleted current receipt is replaced by a new one for the logged-in user and
            // announced to listeners.
            if(currentReceipt) {
                EventFireHelper.fireCurrentReceiptModifiedEvent(posInterface.getReceiptManager().createNewReceipt(posInterface.getLoggedInUser()), true);
            }
        } catch (AdeoPOSException apex) {
            MessageDialogFragmentOk.show(getParentFragmentManager(),
                    getString(R.string.message_alert_title_error),
                    apex.getMessage());
            return false;
        }
        return true;
    }

    private void refreshListOnDeletedReceipts(List<Receipt> deletedReceipts)  {
        // With a null or empty list, the adapter is only told to redraw.
        if(deletedReceipts != null && deletedReceipts.size() > 0) {
            adapter.removeAll(deletedReceipts);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes receipt in the receipts list view (adds a new row in the list view if the receipt doesn't exist there).
     */
    private void refreshSpecificReceiptInReceipsList(@NonNull Receipt receipt) {
        // Gives -1 when the receipt has no row yet.
        int receiptPosition = adapter.indexOf(receipt);

        // A matching receipt is updated in place or added, and the list scrolls to the new row. A
        // non-matching one loses its row if it has one, so an edit can move a receipt out of the
        // filtered view.
        if(ReceiptListFilterHelper.matchesFilter(receipt, receiptFilter, receiptStateFilterData, paymentTypeFilterData)) {
            if(receiptPosition > -1) {
                adapter.updateItemAt(receiptPosition, receipt);
            } else {
                int addedPosition = adapter.add(receipt);
                recyclerView.getLayoutManager().scrollToPosition(addedPosition);
            }
        } else {
            if(receiptPosition > -1) {
                adapter.remove(receipt);
            }
            // Called in the non-matching case even when no row was removed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The filter is dropped before initFilterFields resets the checkboxes to all checked, so
     * loadInitialReceipts builds its default filter from every listed document type.
     */
    private void unFilterReceiptsList() {
        receiptFilter = null;
        initFilterFields();
        loadInitialReceipts();
    }

    /**
     * The caller has already stored the new receiptFilter, so only a reload from the first page is
     * needed.
     */
    private void filterReceiptsList() {
        loadInitialReceipts();
    }

    /**
     * Resets every input to empty and every checkbox to checked, and redraws the checkbox rows.
     * Table date, time and picker views are touched only when the horizontal preference and the
     * tables filter are both on, the only case in which they are bound.
     */
    private void initFilterFields() {
        receiptNumberFilter.setText(null);
        selectedDate = null;
        receiptDateFilter.setText(R.string.choose_date);

        // The preference is a Boolean that can be null, so it is checked before unboxing.
        if(PreferenceUtil.getIsHorizontalLayout(getContext()) != null && PreferenceUtil.getIsHorizontalLayout(getContext())
                && posInterface.getBasicData().isOrderLocationEnabledAndAllowed() && posInterface.getBasicData().isTablesFilterEnabled()) {
            selectedTime = null;
            receiptTimeFilterTables.setText(R.string.sct_pick_time);
            receiptDateFilterTables.setText(R.string.choose_date);
            selectedTable = null;
            btnChooseTable.setText(R.string.sct_choose_table);
            btnUnselectTable.setVisibility(View.GONE);
            btnClearTime.setVisibility(View.GONE);
        }

        // Each list is rebuilt from its current source, so payment types added or removed since
        // the last call show up here.
        paymentTypeFilterData = getPaymentTypesCheckboxFilterData();

        receiptStateFilterData = getReceiptStatesCheckboxFilterData();
        for(CheckboxFilterData receiptStateCFD : receiptStateFilterData) {
            receiptStateCFD.setChecked(true);
        }
        // Redraws the rows so the boxes match the reset data.
        receiptStateFilterDataChanged();

        for(CheckboxFilterData paymentTypeCFD : paymentTypeFilterData) {
            paymentTypeCFD.setChecked(true);
        }
        paymentTypeFilterDataChanged();

        documentTypeFilterData = getDocumentTypesCheckboxFilterData();
        for(CheckboxFilterData documentTypeCFD : documentTypeFilterData) {
            documentTypeCFD.setChecked(true);
        }
        documentTypeFilterDataChanged();
    }

    /**
     * Adds one row per entry. The data object is stored as the checkbox tag, so the checkbox
     * listener writes the new state straight into the shared filter list. Tapping the box itself
     * updates only the data; tapping the row also rebuilds every row.
     */
    private void setPaymentTypeCheckBoxes(@NonNull List<CheckboxFilterData> checkBoxesData, LinearLayout viewGroup){
        for(CheckboxFilterData data : checkBoxesData){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.payment_type_filter_data_list_item, null);
            TextView label = (TextView) view.findViewById(R.id.payment_type_filter_data_label);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.payment_type_filter_data_checked);
            label.setText(data.getName());
            label.setTag(data);
            checkBox.setChecked(data.isChecked());
            checkBox.setTag(data);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                CheckboxFilterData taxData = (CheckboxFilterData) buttonView.getTag();
                taxData.setChecked(isChecked);
            });
            // setChecked fires the listener first, which updates the data, and the rows are then
            // redrawn from that updated data.
            view.setOnClickListener(view1 -> {
                checkBox.setChecked(!checkBox.isChecked());
                paymentTypeFilterDataChanged();
            });
            viewGroup.addView(view);
        }
    }

    /**
     * Same row mechanics as payment types, but the label comes from Res by state integration id
     * and the RS registration flag, and the icon takes that state's list color.
     */
    private void setReceiptStatesCheckBoxes(@NonNull List<CheckboxFilterData> checkBoxesData, LinearLayout viewGroup){
        for(CheckboxFilterData data : checkBoxesData){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.receipt_state_filter_data_list_item, null);
            TextView label = (TextView) view.findViewById(R.id.receipt_state_filter_data_label);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.receipt_state_filter_data_checked);
            IconicsImageView ivReceiptState = (IconicsImageView) view.findViewById(R.id.iv_receipt_state_icon);
            label.setText(Res.getReceiptStateLabelLocalized(posInterface.getBasicData().isRsRegistrationEnabled(), data.getIntegrationId()));
            ivReceiptState.setColorRes(ReceiptListViewAdapter.getReceiptStateColor(data.getIntegrationId()));
            checkBox.setChecked(data.isChecked());
            checkBox.setTag(data);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                CheckboxFilterData taxData = (CheckboxFilterData) buttonView.getTag();
                taxData.setChecked(isChecked);
            });
            view.setOnClickListener(view1 -> {
                checkBox.setChecked(!checkBox.isChecked());
                receiptStateFilterDataChanged();
            });
            viewGroup.addView(view);
        }
    }

    /**
     * Same row mechanics for document types, labelled with each entry's built name.
     */
    private void setDocumentTypesCheckBoxes(@NonNull List<CheckboxFilterData> checkBoxesData, LinearLayout viewGroup){
        for(CheckboxFilterData data : checkBoxesData){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.document_type_filter_data_list_item, null);
            TextView label = view.findViewById(R.id.document_type_filter_data_label);
            CheckBox checkBox = view.findViewById(R.id.document_type_filter_data_checked);
            label.setText(data.getName());
            label.setTag(data);
            checkBox.setChecked(data.isChecked());
            checkBox.setTag(data);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                CheckboxFilterData taxData = (CheckboxFilterData) buttonView.getTag();
                taxData.setChecked(isChecked);
            });
            view.setOnClickListener(view1 -> {
                checkBox.setChecked(!checkBox.isChecked());
                documentTypeFilterDataChanged();
            });
            viewGroup.addView(view);
        }
    }

    /**
     * One checked entry per payment type, carrying its integration id and name.
     */
    private List<CheckboxFilterData> getPaymentTypesCheckboxFilterData() {
        List<CheckboxFilterData> list = new ArrayList<>();
        for(PaymentType pt : posInterface.getPaymentTypeManager().getPaymentTypes()) {
            CheckboxFilterData cfd = new CheckboxFilterData();
            cfd.setIntegrationId(pt.getIntegrationId());
            cfd.setChecked(true);
            cfd.setName(pt.getName());
            list.add(cfd);
        }

        return list;
    }

    /**
     * One checked entry per filterable receipt state; no name is set because the row label is
     * looked up from Res.
     */
    private List<CheckboxFilterData> getReceiptStatesCheckboxFilterData() {
        List<CheckboxFilterData> list = new ArrayList<>();
        for(ReceiptState rs : posInterface.getReceiptStateManager().getReceiptFilterListStates()) {
            CheckboxFilterData cfd = new CheckboxFilterData();
            cfd.setIntegrationId(rs.getIntegrationId());
            cfd.setChecked(true);
            list.add(cfd);
        }

        return list;
    }

    /**
     * One checked entry per offered document type, named "label - shortLabel" and carrying both id
     * and integration id.
     */
    private List<CheckboxFilterData> getDocumentTypesCheckboxFilterData() {
        List<CheckboxFilterData> list = new ArrayList<>();
        for(DocumentType dt : getDocumentTypes()) {
            CheckboxFilterData cfd = new CheckboxFilterData();
            cfd.setIntegrationId(dt.getIntegrationId());
            cfd.setId(dt.getId());
            cfd.setName(String.format("%s - %s", dt.label(), dt.shortLabel()));
            cfd.setChecked(true);
            list.add(cfd);
        }

        return list;
    }

    /**
     * Lists the document types offered as filters. TIP is always left out, E_RACUN outside
     * Croatia, INVOICE_PAYMENT outside Slovakia, and ADVANCE when the rs_advances_on resource is
     * false.
     */
    public DocumentType[] getDocumentTypes() {
        List<DocumentType> documentTypes = new ArrayList<>();
        for(DocumentType dt : DocumentType.values()) {
            if(dt == DocumentType.TIP
                    || (!posInterface.getBasicData().isCompanyInCroatia() && dt == DocumentType.E_RACUN)
                    || (!posInterface.getBasicData().isCompanyInSlovakia() && dt == DocumentType.INVOICE_PAYMENT)
                    || (!getResources().getBoolean(R.bool.rs_advances_on) && dt == DocumentType.ADVANCE)) {
                continue;
            }

            documentTypes.add(dt);
        }

        // Converts the kept types in enum order into the array the checkbox builder iterates.
        return documentTypes.toArray(new DocumentType[documentTypes.size()]);
    }

    /**
     * Skipped while detached, because it is also reached from event handlers and row inflation
     * needs the activity.
     */
    private void paymentTypeFilterDataChanged(){
        if (isAdded()) {
            paymentTypeFilterDataLayout.removeAllViews();
            setPaymentTypeCheckBoxes(paymentTypeFilterData, paymentTypeFilterDataLayout);
        }
    }

    private void receiptStateFilterDataChanged(){
        if (isAdded()) {
            receiptStateFilterDataLayout.removeAllViews();
            setReceiptStatesCheckBoxes(receiptStateFilterData, receiptStateFilterDataLayout);
        }
    }

    private void documentTypeFilterDataChanged() {
        if(isAdded()) {
            documentTypeFilterDataLayout.removeAllViews();
            setDocumentTypesCheckBoxes(documentTypeFilterData, documentTypeFilterDataLayout);
        }
    }

    /**
     * Indeterminate, not cancelable by the user, with an empty title; it stays until a load
     * completion dismisses it.
     */
    private void openProgressDialog() {
        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_progress_dialog_loading), true, false);
    }

    /**
     * Runs on the app executor. It fills in a default filter if none is set, then reads the first
     * 20 receipts at offset 0 together with the total count for the same filter. Both are handed
     * to setupPagination on the UI thread, which also closes the loading dialog. With no activity
     * the results are dropped.
     */
    private void loadInitialReceipts() {
        posInterface.getApp().getExecutorService().execute(() -> {
            // The default filter limits the list to the checked document types, so even an
            // unfiltered list leaves out those getDocumentTypes excludes.
            if(receiptFilter == null) {
                receiptFilter = new ReceiptFilter().setDocumentTypes(
                        ReceiptListFilterHelper.getSelectedDocumentTypesIds(documentTypeFilterData));
            }

            Pair<List<Receipt>, Integer> itemAndCount =
                    new Pair<>(posInterface.getReceiptManager().getFilteredDocumentsDescending(receiptFilter, 0, ITEMS_PER_PAGE)
                            , posInterface.getReceiptManager().count(receiptFilter));
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                setupPagination(itemAndCount.first, itemAndCount.second);
                AndroidUtil.dismissWithCheck(dialog);
            });
        });
    }

    /**
     * Unbinds any earlier Paginate first so only one instance watches the RecyclerView. totalPages
     * is the count divided by 20, rounded up: 45 gives 2 plus 1 for the remainder of 5, so 3; 40
     * gives exactly 2. The adapter is refilled with the first page before the new Paginate is
     * built.
     */
    private void setupPagination(List<Receipt> data, int totalCount) {
        if(paginate != null) paginate.unbind();
        page = 0;
        totalPages = totalCount/ITEMS_PER_PAGE;
        if(totalCount%ITEMS_PER_PAGE > 0) totalPages += 1;
        adapter.clear();
        adapter.addAll(data);
        paginate = Paginate.with(recyclerView, this)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                .build();

        // Cleared because a new first page is in place and no page request is running for it.
        loading = false;
        // A first page shorter than 20 means nothing is left, so the loading row is turned off at
        // once.
        if(data.size() < ITEMS_PER_PAGE) paginate.setHasMoreDataToLoad(false);
    }

    /**
     * Public, with the picked table's id. It looks the table up, shows its name on the picker
     * button, reveals the unselect button and closes the picker this fragment opened.
     */
    public void onClickTableFilter(long tableId) {
        selectedTable = posInterface.getOrderLocationManager().find(tableId);
        btnChooseTable.setText(selectedTable.getName());
        btnUnselectTable.setVisibility(View.VISIBLE);

        if(selectTableDialogFragment != null) {
            selectTableDialogFragment.dismiss();
        }
    }
}
