/*
 * Declares payment type lookups by integration id, numeric id or tax service code, and filtered,
 * ordered lists of payment types. It also declares checks for whether a type, or a receipt's
 * payments, count as card, mobile, multi payment, bank transfer or advance payment.
 * PaymentTypeManager implements it.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;

import java.util.List;

public interface IPaymentTypeManager {

  PaymentType getPaymentType(String integrationId);

  PaymentType getPaymentType(long id);

  PaymentType getPaymentTypeByTaxServiceCode(String taxServiceCode);
  
  List<PaymentType> getPaymentTypes();
  
  List<PaymentType> getActivePaymentTypes();

  List<PaymentType> getPaymentTypesForParent(String parentIntegrationId);

  /**
   * In PaymentTypeManager, firstReceiptList set to true reads the receipt's own payment list, and
   * set to false reads newPayments.
   */
  boolean containsOrIsCardPayment(Receipt currentReceipt, List<Payment> newPayments, boolean firstReceiptList);

  boolean containsOrIsMobilePayment(Receipt currentReceipt, List<Payment> newPayments, boolean firstReceiptList);

  boolean isCardPayment(String paymentTypeIntegrationId);

  boolean isMobilePayment(String paymentTypeIntegrationId);

  boolean isMultiPayment(String itemIntegrationId);

  boolean isBankTransfer(String paymentTypeIntegrationId);

  boolean isAdvancePayment(String paymentTypeIntegrationId);

  List<PaymentType> getPaymentTypesWithoutMultiPayment();

  List<PaymentType> getPaymentTypesWithoutCardsAndMobile();

  boolean containsCardPayment(List<Payment> paymentList);

  boolean containsMobilePayment(List<Payment> paymentList);
  
}
