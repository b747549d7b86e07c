/*
 * Builds a summary of a set of receipts: per payment type sums, tips, corrective and offline
 * invoice counts, discounts, per-user cash and overall totals. All work happens in the
 * constructor, which fills the fields through private helpers; afterwards the object is read
 * through getters, and several setters can override results. Payment sums are keyed by payment
 * type integration id. Croatian companies also get tip handling, and Serbian companies have
 * advance payments added into the same sums. The tax summary comes from a calculator picked by a
 * factory from basicData.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.RecapitulationData;
import hr.fenmera.adeoposlib.util.MathUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinancialRecapitulation {
  private final AllTaxesHolder taxRecapitulation;
  private int correctiveInvoiceCount;
  private double correctiveInvoiceTotal;
  private double correctiveInvoiceTax;

  private int offlineInvoiceCount;
  private double offlineInvoiceTotal;
  private double offlineInvoiceTax;

  private RecapitulationData recapitulationData;
  /**
   * Keyed by payment type integration id. Each id from paymentTypes starts at 0.00, and the sum is
   * rounded to two decimals after each addition.
   */
  private Map<String, Double> paymentTypeSumMap;
  private Map<String, Double> paymentTypeTipsSumMap;
  private Double totalPaymentTypesSum;
  private Double totalPaymentTypesTipsSum;
  /**
   * Tips whose payment type has the cash root id.
   */
  private Double totalTipsCashSum;
  /**
   * Tips taken back out of the sum for the payment type with the id that keys
   * cardPaymentTypePayed; see calculatePaymentTypesAmountSum.
   */
  private Double totalTipsCardSum;
  private Map<String, Double> paymentTypeAdvancesSumMap;
  /**
   * Cash total per user, keyed by user integration id; users without cash payments have no entry.
   */
  private final Map<String, Double> userCashSumMap;
  private final List<FiscalPeriodTransaction> fiscalPeriodTransactions;
  private double totalDiscount;
  private double totalNetAmountWithDiscount = 0;
  private double totalVatAmount = 0;
  private double totalTotal = 0;

  public FinancialRecapitulation(RecapitulationData recapitulationData, List<PaymentType> paymentTypes, List<PosUser> posUsers,
                                 List<FiscalPeriodTransaction> fiscalPeriodTransactions, IPosManager posManager, BasicData basicData, AdeoPOSApplication application) {

    // Must be set before calculatePaymentTypesAmountSum runs, since that helper reads tips and
    // advances from this field rather than from a parameter.
    this.recapitulationData = recapitulationData;
    List<Receipt> receiptList = recapitulationData.getReceiptsInChangeForbiddenState();
    this.paymentTypeSumMap = new HashMap<>();
    this.paymentTypeTipsSumMap = new HashMap<>();
    // These Double running sums start at zero here because adding to a still-null Double would
    // throw.
    this.totalPaymentTypesSum = 0.0;
    this.totalPaymentTypesTipsSum = 0.0;
    this.totalTipsCashSum = 0.0;
    this.totalTipsCardSum = 0.0;
    this.paymentTypeAdvancesSumMap = new HashMap<>();
    calculatePaymentTypesAmountSum(receiptList, paymentTypes, posManager, basicData, application);
    // Taxes are summarized over the same receipts, by whichever calculator the factory picks for
    // basicData.
    this.taxRecapitulation = TaxRecapitulationCalculatorFactory.getTaxRecapitulationCalculator(basicData).getTaxRecapitulation(receiptList,
        posManager.getTaxManager(), basicData);

    this.userCashSumMap = new HashMap<>();
    this.fiscalPeriodTransactions = fiscalPeriodTransactions;
    calculateUserCashAmountSum(receiptList, posUsers, posManager, basicData);
    calculateTotals(receiptList);
  }

  /**
   * Plain sums over every receipt with signs kept, unlike the corrective and offline counters,
   * which add absolute values.
   */
  private void calculateTotals(List<Receipt> receiptList) {
    for (Receipt receipt : receiptList) {
      totalNetAmountWithDiscount += receipt.getNetAmountWithDiscount();
      totalVatAmount += receipt.getVatTax();
      totalTotal += receipt.getTotal();
    }
  }

  private void calculatePaymentTypesAmountSum(List<Receipt> receiptList, List<PaymentType> paymentTypes, IPosManager posManager, BasicData basicData, AdeoPOSApplication application) {
    for (PaymentType paymentType : paymentTypes) {
      // Seeding each known type with 0.00 lets the loops below add to map.get(key) directly, so
      // every payment's integration id has to be among paymentTypes.
      paymentTypeSumMap.put(paymentType.getIntegrationId(), 0.00);
      paymentTypeTipsSumMap.put(paymentType.getIntegrationId(), 0.00);
      paymentTypeAdvancesSumMap.put(paymentType.getIntegrationId(), 0.00);
    }

    for (Receipt receipt : receiptList) {
      List<Payment> payments = receipt.getNonDeletedPaymentList();
      for (Payment payment : payments) {
        String key = payment.getPaymentIntegrationId();
        // Each type's sum is rounded after each addition, while totalPaymentTypesSum adds raw
        // amounts, so the two can differ by small rounding amounts.
        paymentTypeSumMap.put(key, NumberUtil.round2(paymentTypeSumMap.get(key) + payment.getAmount()));
        totalPaymentTypesSum = totalPaymentTypesSum + payment.getAmount();
      }
      // A receipt with a canceled-by receipt id counts as corrective. Its total and tax are added
      // as absolute values, so a receipt of -50.00 with tax -10.00 adds 50.00 and 10.00.
      if (receipt.getCanceledByReceiptId() != null) {
        correctiveInvoiceCount = correctiveInvoiceCount + 1;
        correctiveInvoiceTotal = correctiveInvoiceTotal + Math.abs(receipt.getTotal());
        correctiveInvoiceTax = correctiveInvoiceTax + Math.abs(receipt.getVatTax());
      }
      // offline receipt state
      if (posManager.getReceiptStateManager().isSameState(receipt.getReceiptState(), "9abf3caf-d4a0-4166-b4fd-a85069cb7a41")) {
        // Same absolute-value counting as for corrective receipts, applied to receipts in the
        // state the manager matches.
        offlineInvoiceCount = offlineInvoiceCount + 1;
        offlineInvoiceTotal = offlineInvoiceTotal + Math.abs(receipt.getTotal());
        offlineInvoiceTax = offlineInvoiceTax + Math.abs(receipt.getVatTax());
      }

      // The receipt-level additional discount and item-level discounts are added separately. Item
      // discounts are summed only when the receipt's own discount is set, each worked out from
      // price, quantity and percent.
      if (receipt.getAdditionalDiscount() != null) {
        totalDiscount = totalDiscount + MathUtil.getAdditionalRetailDiscount(receipt);
      }
      if (receipt.getDiscount() != null) {
        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
          totalDiscount = totalDiscount + MathUtil.getRetailDiscount(receiptItem.getResourcePrice(), receiptItem.getQty(), receiptItem.getDiscountPercent());
        }
      }

    }

    if (basicData.isCompanyInCroatia()) {
      // Tips are handled only for Croatian companies; otherwise the tips map keeps its 0.00 seeds
      // and the tip totals stay zero.
      List<Receipt> tipsAsReceipts = this.recapitulationData.getTips();
      for (Receipt tipReceipt : tipsAsReceipts) {
        // each tip is held as a Receipt carrying its payment type
        String key = tipReceipt.getPaymentType().getIntegrationId();
        paymentTypeTipsSumMap.put(key, NumberUtil.round2(paymentTypeTipsSumMap.get(key) + tipReceipt.getTotal()));
        totalPaymentTypesTipsSum = totalPaymentTypesTipsSum + tipReceipt.getTotal();
        // cash root payment type
        if (posManager.getPaymentTypeManager().getPaymentType(tipReceipt.getPaymentTypeId().longValue()).getRootIntegrationId().equals(
            "2248f00a-3e9c-4ca9-b7c7-672a09edc99f")) {
          totalTipsCashSum = totalTipsCashSum + tipReceipt.getTotal();
        }

        // A tip counts toward totalTipsCardSum only when three things hold: its type's root id
        // equals the id that keys cardPaymentTypePayed below, a card integration is on, and the
        // tip has no payments of its own.
        if (posManager.getPaymentTypeManager().getPaymentType(tipReceipt.getPaymentTypeId().longValue()).getRootIntegrationId().equals(
                "1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a") && IntegrationUtil.isAnyCardIntegrationOn(application) && (tipReceipt.getPaymentList() == null || tipReceipt.getPaymentList().isEmpty())) {
          totalTipsCardSum = totalTipsCardSum + tipReceipt.getTotal();
        }


      }
      // Card tips are taken back out of that type's sum and out of the grand total. For example,
      // 100.00 paid under that id with 10.00 of such tips leaves 90.00 in the map and lowers
      // totalPaymentTypesSum by 10.00.
      Double cardPaymentTypePayed = paymentTypeSumMap.get("1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a");
      if (cardPaymentTypePayed != null) {
        cardPaymentTypePayed = cardPaymentTypePayed - this.totalTipsCardSum;
        paymentTypeSumMap.put("1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a", cardPaymentTypePayed);
      }
      totalPaymentTypesSum = totalPaymentTypesSum - totalTipsCardSum;
    }

    // For Serbian companies advance receipts' non-deleted payments are added to the same payment
    // type sums.
    if (basicData.isCompanyInSerbia()) {
      List<Receipt> advancesAsReceipts = this.recapitulationData.getAdvances();
      for (Receipt advanceReceipt : advancesAsReceipts) {
        List<Payment> paymentList = advanceReceipt.getNonDeletedPaymentList();
        for (Payment payment : paymentList) {
          String key = payment.getPaymentIntegrationId();
          paymentTypeSumMap.put(key, NumberUtil.round2(paymentTypeSumMap.get(key) + payment.getAmount()));
          totalPaymentTypesSum = totalPaymentTypesSum + payment.getAmount();
        }
      }
    }

  }

  /**
   * For each user, scans every receipt and sums non-deleted payments whose type has the cash root
   * id. The map is written only inside that test, so a user with no cash payment gets no key and a
   * lookup for them returns null.
   */
  private void calculateUserCashAmountSum(List<Receipt> receiptList, List<PosUser> posUsers, IPosManager posManager, BasicData basicData) {

    for (PosUser posUser : posUsers) {
      double userCashSum = 0.0;
      for (Receipt receipt : receiptList) {

        // Each receipt needs a posUser with an integration id for this comparison.
        if (receipt.getPosUser().getIntegrationId().equals(posUser.getIntegrationId())) {
          List<Payment> payments = receipt.getNonDeletedPaymentList();
          for (Payment payment : payments) {
            // cash root payment type
            if (posManager.getPaymentTypeManager().getPaymentType(payment.getPaymentIntegrationId()).getRootIntegrationId().equals(
                "2248f00a-3e9c-4ca9-b7c7-672a09edc99f")) {
              userCashSum = userCashSum + payment.getAmount();
              userCashSumMap.put(posUser.getIntegrationId(), userCashSum);
            }
          }
        }
      }
    }
  }

  public Double getTotalPaymentTypesSum() {
    return totalPaymentTypesSum;
  }

  /**
   * Returns the map this object holds, so changes made through it alter this object's results.
   */
  public Map<String, Double> getPaymentTypeSumMap() {
    return paymentTypeSumMap;
  }

  /**
   * Replaces the map as a whole; totalPaymentTypesSum is not recomputed to match.
   */
  public void setPaymentTypeSumMap(Map<String, Double> paymentTypeSumMap) {
    this.paymentTypeSumMap = paymentTypeSumMap;
  }


  public AllTaxesHolder getTaxRecapitulation() {
    return taxRecapitulation;
  }

  public Map<String, Double> getUserCashSumMap() {
    return userCashSumMap;
  }

  public List<FiscalPeriodTransaction> getFiscalPeriodTransactions() {
    return fiscalPeriodTransactions;
  }

  public int getCorrectiveInvoiceCount() {
    return correctiveInvoiceCount;
  }

  /**
   * Like the other setters here, this overwrites a computed result without recomputing any related
   * value.
   */
  public void setCorrectiveInvoiceCount(int correctiveInvoiceCount) {
    this.correctiveInvoiceCount = correctiveInvoiceCount;
  }

  public double getCorrectiveInvoiceTotal() {
    return correctiveInvoiceTotal;
  }

  public void setCorrectiveInvoiceTotal(double correctiveInvoiceTotal) {
    this.correctiveInvoiceTotal = correctiveInvoiceTotal;
  }

  public double getCorrectiveInvoiceTax() {
    return correctiveInvoiceTax;
  }

  public void setCorrectiveInvoiceTax(double correctiveInvoiceTax) {
    this.correctiveInvoiceTax = correctiveInvoiceTax;
  }

  public int getOfflineInvoiceCount() {
    return offlineInvoiceCount;
  }

  public void setOfflineInvoiceCount(int offlineInvoiceCount) {
    this.offlineInvoiceCount = offlineInvoiceCount;
  }

  public double getOfflineInvoiceTotal() {
    return offlineInvoiceTotal;
  }

  public void setOfflineInvoiceTotal(double offlineInvoiceTotal) {
    this.offlineInvoiceTotal = offlineInvoiceTotal;
  }

  public double getOfflineInvoiceTax() {
    return offlineInvoiceTax;
  }

  public void setOfflineInvoiceTax(double offlineInvoiceTax) {
    this.offlineInvoiceTax = offlineInvoiceTax;
  }

  public double getTotalDiscount() {
    return totalDiscount;
  }

  public void setTotalDiscount(double totalDiscount) {
    this.totalDiscount = totalDiscount;
  }

  /**
   * Filled in by calculateTotals from every receipt's net amount with discount.
   */
  public double getTotalNetAmountWithDiscount() {
    return totalNetAmountWithDiscount;
  }

  public double getTotalVatAmount() {
    return totalVatAmount;
  }

  public double getTotalTotal() {
    return totalTotal;
  }

  public Map<String, Double> getPaymentTypeTipsSumMap() {
    return paymentTypeTipsSumMap;
  }

  public void setPaymentTypeTipsSumMap(Map<String, Double> paymentTypeTipsSumMap) {
    this.paymentTypeTipsSumMap = paymentTypeTipsSumMap;
  }

  public Double getTotalPaymentTypesTipsSum() {
    return totalPaymentTypesTipsSum;
  }

  public void setTotalPaymentTypesTipsSum(Double totalPaymentTypesTipsSum) {
    this.totalPaymentTypesTipsSum = totalPaymentTypesTipsSum;
  }

  public Double getTotalTipsCashSum() {
    return totalTipsCashSum;
  }

  public void setTotalTipsCashSum(Double totalTipsCashSum) {
    this.totalTipsCashSum = totalTipsCashSum;
  }
  
}
