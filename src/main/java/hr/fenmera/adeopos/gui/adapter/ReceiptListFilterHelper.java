/*
 * Turns the receipt list's filter fields into a ReceiptFilter, or null when no field narrows the
 * list. Checked state boxes are resolved through the receipt state manager and payment type boxes
 * through the payment type manager. matchesFilter applies the same filter and boxes to one receipt
 * in memory, checking the number prefix, the time range, the table and the document type, and then
 * the state and payment type boxes.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.widget.EditText;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeoposlib.dao.generated.OrderLocation;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.model.CheckboxFilterData;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the receipt list's filter from its filter fields, and checks a single receipt against
 * it. A receipt state or payment type box counts by its integration id, a document type box by
 * the document type id.
 */
public class ReceiptListFilterHelper {

    /**
     * The filter for the entered values, or null when nothing narrows the list (no number, date,
     * time or table, and every box checked).
     */
    public static ReceiptFilter getReceiptFilter(PosInterface posInterface, EditText receiptNumber, Date date,
                                                 List<CheckboxFilterData> receiptStates, List<CheckboxFilterData> paymentTypes,
                                                 Date time, OrderLocation table, List<CheckboxFilterData> documentTypes) {
        // A missing number field counts the same as an empty one.
        String number = receiptNumber != null ? receiptNumber.getText().toString().trim() : "";
        // Null means "no filter", which matchesFilter lets through. A time set without a date
        // still blocks this early return, even though time alone adds nothing to the filter below.
        if (StringUtils.isNullOrEmpty(number) && date == null && time == null && table == null
                && allChecked(receiptStates) && allChecked(paymentTypes) && allChecked(documentTypes)) {
            return null;
        }

        ReceiptFilter filter = new ReceiptFilter();
        if (StringUtils.isNotEmpty(number)) {
            filter.setLikeReceiptNumber(number);
        }
        // With both a date and a time, receipts of that date count only from the merged date-time
        // on, inclusive. With a date alone the whole day counts.
        if (date != null && time != null) {
            filter.setSpecificDate(date);
            filter.setStartDateTimeInclusive(DateTimeUtil.mergeDateTime(date, time));
        } else if (date != null) {
            filter.setSpecificDate(date);
        }
        if (table != null) {
            // The table is matched by its database id.
            filter.setOrderLocationId(table.getId());
        }

        List<ReceiptState> states = new ArrayList<>();
        for (CheckboxFilterData data : receiptStates) {
            if (data.isChecked()) {
                // Checked boxes are turned into ReceiptState objects, looked up by the box's
                // integration id.
                states.add(posInterface.getReceiptStateManager().getState(data.getIntegrationId()));
            }
        }
        filter.setReceiptStates(states);

        List<Long> paymentTypeIds = new ArrayList<>();
        for (CheckboxFilterData data : paymentTypes) {
            if (data.isChecked()) {
                PaymentType paymentType = posInterface.getPaymentTypeManager().getPaymentType(data.getIntegrationId());
                // A checked box whose integration id matches no payment type is skipped.
                if (paymentType != null) {
                    paymentTypeIds.add(paymentType.getId());
                }
            }
        }
        // No box checked must find nothing, not everything.
        if (paymentTypeIds.isEmpty()) {
            paymentTypeIds.add(-1L);
        }
        filter.setPaymentTypeIds(paymentTypeIds);

        // Unlike payment types, document types get no placeholder, so when no box is checked an
        // empty list is set.
        filter.setDocumentTypes(getSelectedDocumentTypesIds(documentTypes));
        return filter;
    }

    /**
     * Collects getId() of each checked box in list order; the result is empty when none is
     * checked.
     */
    public static List<Integer> getSelectedDocumentTypesIds(List<CheckboxFilterData> documentTypes) {
        List<Integer> ids = new ArrayList<>();
        for (CheckboxFilterData data : documentTypes) {
            if (data.isChecked()) {
                ids.add(data.getId());
            }
        }
        return ids;
    }

    /** True when the receipt passes the filter (null passes everything) and the checked boxes. */
    public static boolean matchesFilter(Receipt receipt, ReceiptFilter filter, List<CheckboxFilterData> receiptStates,
                                        List<CheckboxFilterData> paymentTypes) {
        if (filter == null) {
            return true;
        }
        // The number is matched as a prefix of the receipt order. For example, "12" matches orders
        // 12 and 125 but not 312. A receipt with no order fails whenever a number is given.
        if (filter.getLikeReceiptNumber() != null
                && (receipt.getReceiptOrder() == null || !String.valueOf(receipt.getReceiptOrder()).startsWith(filter.getLikeReceiptNumber()))) {
            return false;
        }
        // The start is inclusive, so a receipt at exactly the start passes.
        if (filter.getStartDateTimeInclusive() != null && receipt.getDateTime().before(filter.getStartDateTimeInclusive())) {
            return false;
        }
        // The end is exclusive, so a receipt at exactly the end fails. Receipts are compared with
        // getDateTime(), which must not be null when either bound is set.
        if (filter.getEndDateTimeExclusive() != null && !receipt.getDateTime().before(filter.getEndDateTimeExclusive())) {
            return false;
        }
        if (filter.getOrderLocationId() != null && !filter.getOrderLocationId().equals(receipt.getOrderLocationId())) {
            return false;
        }
        // An empty document type list rejects every receipt, because contains is then always
        // false.
        if (filter.getDocumentTypes() != null && !filter.getDocumentTypes().contains(receipt.getDocumentType())) {
            return false;
        }
        // States and payment types are checked against the boxes themselves, not against the
        // filter's lists. A receipt with no state or no payment type passes that check.
        return isChecked(receiptStates, receipt.getReceiptState() != null ? receipt.getReceiptState().getIntegrationId() : null)
                && isChecked(paymentTypes, receipt.getPaymentType() != null ? receipt.getPaymentType().getIntegrationId() : null);
    }

    /**
     * An empty list counts as all checked.
     */
    private static boolean allChecked(List<CheckboxFilterData> boxes) {
        for (CheckboxFilterData data : boxes) {
            if (!data.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /** A value without a box (or no value) is not filtered out. */
    private static boolean isChecked(List<CheckboxFilterData> boxes, String integrationId) {
        if (integrationId == null) {
            return true;
        }
        for (CheckboxFilterData data : boxes) {
            // The match ignores case, and the first matching box decides.
            if (integrationId.equalsIgnoreCase(data.getIntegrationId())) {
                return data.isChecked();
            }
        }
        return true;
    }
}
