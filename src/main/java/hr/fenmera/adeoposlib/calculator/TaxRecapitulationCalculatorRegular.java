/*
 * Builds an AllTaxesHolder from any number of receipts. For each receipt, addTaxes fills the tax
 * rows, then one item loop adds the exemption and deposit rows. Each kind of row goes into a
 * TreeMap ordered by the parent's comparators. Subclasses override only addTaxes and reuse holder
 * and isExemptOfVat, so exemptions and deposits are summed the same way for every math type.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxType;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sums the taxes as the items carry them (REGULAR, MONTENEGRO and SLOVAKIA work them out per
 * item): one row per tax type, label and rate ("typeId|label|rate"), the base being the items' net
 * amount with discount. In the VAT system a VAT-exempt item gives an exemption row
 * ("code|label") with no tax; outside it there is no VAT row. Deposits give one row per deposit
 * label and unit amount ("label|amount").
 */
public class TaxRecapitulationCalculatorRegular extends TaxRecapitulationCalculator {

    @Override
    public AllTaxesHolder getTaxRecapitulation(Receipt receipt, ITaxManager taxManager, BasicData basicData) {
        // Wrapping the receipt in a one-element list makes both entry points sum in exactly the
        // same way.
        return getTaxRecapitulation(Collections.singletonList(receipt), taxManager, basicData);
    }

    @Override
    public AllTaxesHolder getTaxRecapitulation(List<Receipt> receiptList, ITaxManager taxManager, BasicData basicData) {
        // Taxes and exemptions need separate maps because their keys ("typeId|label|rate" and
        // "code|label") take different comparators. Deposits reuse the exemption comparator.
        Map<String, TaxHolder> taxes = new TreeMap<>(taxKeyComparator);
        Map<String, TaxHolder> exemptions = new TreeMap<>(taxExemptionKeyComparator);
        Map<String, ReverseChargeHolder> reverseCharges = new TreeMap<>(taxExemptionKeyComparator);
        for (Receipt receipt : receiptList) {
            addTaxes(receipt, taxes, taxManager, basicData);
            for (ReceiptItem item : receipt.getReceiptItemList()) {
                if (basicData.isInVatSystem() && isExemptOfVat(item)) {
                    Tax vat = item.getResourceVatTaxFull();
                    String label = vat != null ? StringUtils.getValue(vat.getLabel()) : "";
                    String code = StringUtils.getValue(item.getExemptOfVatCode());
                    // The row is named by the code, or by the VAT label when the code is empty. It
                    // is keyed by both, so one code under two VAT labels gives two rows. The tax
                    // amount added is 0.
                    holder(exemptions, code + "|" + label, StringUtils.isNotEmpty(code) ? code : label)
                            .add(item.getNetAmountWithDiscount(), 0);
                }
                Tax deposit = item.getResourceReverseChargeFull();
                if (deposit != null && item.getReverseCharge() != null) {
                    // An amount stored on the item wins over the deposit tax's own amount. The
                    // amount is part of the key, so two unit amounts give two rows.
                    double amount = item.getReverseChargeAmount() != null ? item.getReverseChargeAmount() : deposit.getAmount();
                    String key = StringUtils.getValue(deposit.getLabel()) + "|" + amount;
                    ReverseChargeHolder holder = reverseCharges.get(key);
                    if (holder == null) {
                        holder = new ReverseChargeHolder(deposit.getLabel(), amount);
                        reverseCharges.put(key, holder);
                    }
                    // Units are the item quantity times the units per item, with 1 when unset: 3
                    // items of 6 units add 18. The total added is the item's reverse charge as
                    // stored.
                    holder.add(item.getQty() * (item.getReverseChargeQty() == null ? 1 : item.getReverseChargeQty()), item.getReverseCharge());
                }
            }
        }
        // Copying the taxes first into a LinkedHashMap keeps their sorted order and puts every
        // exemption row after them.
        Map<String, TaxHolder> all = new LinkedHashMap<>(taxes);
        all.putAll(exemptions);
        return new AllTaxesHolder(all, reverseCharges);
    }

    /**
     * Adds the tax rows of one receipt's items.
     */
    protected void addTaxes(Receipt receipt, Map<String, TaxHolder> taxes, ITaxManager taxManager, BasicData basicData) {
        for (ReceiptItem item : receipt.getReceiptItemList()) {
            double net = item.getNetAmountWithDiscount();
            // Exempt items get no VAT row here, because their base goes to an exemption row
            // instead. Consumption and other taxes are added either way.
            if (basicData.isInVatSystem() && !isExemptOfVat(item)) {
                addTax(taxes, TaxType.VAT, item.getResourceVatTaxFull(), item.getVatTaxPercent(), net, item.getVatTax());
            }
            addTax(taxes, TaxType.CONSUMPTION_TAX, item.getResourceConsumptionTaxFull(), item.getConsumptionTaxPercent(), net, item.getConsumptionTax());
            addTax(taxes, TaxType.OTHER_TAX, item.getResourceOtherTaxFull(), item.getOtherTaxPercent(), net, item.getOtherTax());
        }
    }

    /**
     * The rate is the one the item was sold at, else the tax's own.
     */
    private static void addTax(Map<String, TaxHolder> taxes, TaxType type, Tax tax, Double itemRate, double net, double amount) {
        if (tax == null) {
            return;
        }
        // E.g. an item sold at 25 while the tax now says 13 goes to the 25 row, kept apart from
        // items sold at 13.
        double rate = itemRate != null ? itemRate : tax.getPercent();
        holder(taxes, type.getId() + "|" + StringUtils.getValue(tax.getLabel()) + "|" + rate, tax.getLabel()).add(net, amount);
    }

    /**
     * The label counts only when the row is created. A later call with the same key and a
     * different label keeps the first label.
     */
    static TaxHolder holder(Map<String, TaxHolder> holders, String key, String label) {
        TaxHolder holder = holders.get(key);
        if (holder == null) {
            holder = new TaxHolder(label);
            holders.put(key, holder);
        }
        return holder;
    }

    static boolean isExemptOfVat(ReceiptItem item) {
        // A null flag counts as not exempt.
        return Boolean.TRUE.equals(item.getIsResourceExemptOfVat());
    }
}
