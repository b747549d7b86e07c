/*
 * Replaces per-item tax rows with one row per label and combined rate. The first loop sums the
 * gross amount of each group. The second loop rounds that gross, derives the net from the rate and
 * takes the tax as the difference. LinkedHashMaps keep the groups in first-seen order until holder
 * puts them into the sorted tax map.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.TaxType;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TAX_AUTHORITY_SIDE (Serbia): like the tax authority, and like Receipt.recalculate, the taxes of a
 * receipt are worked out once per tax label and rate on the summed gross amounts of its items, not
 * per item. The label is the items' tax codes (as printed beside each item), else the VAT label.
 */
public class TaxRecapitulationCalculatorTaxAuthoritySide extends TaxRecapitulationCalculatorRegular {

    @Override
    protected void addTaxes(Receipt receipt, Map<String, TaxHolder> taxes, ITaxManager taxManager, BasicData basicData) {
        Map<String, double[]> grossByKey = new LinkedHashMap<>();
        Map<String, String> labelByKey = new LinkedHashMap<>();
        for (ReceiptItem item : receipt.getReceiptItemList()) {
            String label;
            // Items with neither tax codes nor a VAT tax are skipped and add nothing to any group.
            if (StringUtils.isNotEmpty(item.getTaxes())) {
                label = StringUtils.joinTaxRsCodes(taxManager.getByIntegrationIdsCombined(item.getTaxes()));
            } else if (item.getResourceVatTaxFull() != null) {
                label = item.getResourceVatTaxFull().getLabel();
            } else {
                continue;
            }
            // The percentages add up, so an item with 10 VAT and 5 other tax falls in the group at
            // rate 15.
            double rate = item.getVatRateSpecialized()
                    + (item.getConsumptionTaxPercent() == null ? 0 : item.getConsumptionTaxPercent())
                    + (item.getOtherTaxPercent() == null ? 0 : item.getOtherTaxPercent());
            // The key always carries the VAT type id, whatever taxes make up the rate, so every
            // grouped row is keyed as a VAT row.
            String key = TaxType.VAT.getId() + "|" + StringUtils.getValue(label) + "|" + rate;
            if (!grossByKey.containsKey(key)) {
                grossByKey.put(key, new double[]{rate, 0});
                labelByKey.put(key, label);
            }
            grossByKey.get(key)[1] += item.getNetAmountWithDiscount() + item.getVatTax() + item.getConsumptionTax() + item.getOtherTax();
        }
        int decimals = basicData.getNumOfDecimalsInMathRound();
        for (Map.Entry<String, double[]> group : grossByKey.entrySet()) {
            // E.g. gross 120.00 at rate 20 with 2 decimals: net = round(120 / 1.2) = 100.00 and
            // tax = 20.00. Because tax is gross minus net, net plus tax always equals the rounded
            // gross.
            double gross = NumberUtil.round(group.getValue()[1], decimals);
            double net = NumberUtil.round(gross / (1 + group.getValue()[0] / 100), decimals);
            holder(taxes, group.getKey(), labelByKey.get(group.getKey())).add(net, gross - net);
        }
    }
}
