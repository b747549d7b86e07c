/*
 * Declares the receipt workflow on top of IGenericReceiptManager: editing the current receipt,
 * creating new, tip, copied or proforma-based receipts, and fiscalizing or cancelling them. Getter
 * and setter pairs hold values such as the tip, changed-payment-type and corrective flags, several
 * payment lists and the receipt kept for printing. Fiscal results come in three types:
 * FiscalizationResponse, FiscalizationCreateInvoiceResponseRs and the ekasalib
 * RegisterReceiptResp. Each has update methods that take it and may throw AdeoPOSException.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeopos.helper.HRFiscalizationType;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.ReceiptAction;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;

import java.util.List;

import sk.galmelia.ekasalib.model.resp.RegisterReceiptResp;

/**
 * Implementations must also supply every member of IGenericReceiptManager.
 */
public interface IReceiptManager extends IGenericReceiptManager {

  boolean getChangePaymentTypeToMultiPayment();

  void setChangePaymentTypeToMultiPayment(boolean changePaymentType);

  boolean getTipTransactionInProgress();

  void setTipTransactionInProgress(boolean transactionInProgress);

  boolean getChangedPaymentTypeCancelTransactionInProgress();

  void setChangedPaymentTypeCancelTransactionInProgress(boolean changedPaymentTypeCancelTransactionInProgress);

  boolean getChangedPaymentTypeTransactionInProgress();

  void setChangedPaymentTypeTransactionInProgress(boolean changedPaymentTypeTransactionInProgress);

  void updateOnSubmitReceipt() throws AdeoPOSException;

  void updateOnRegisterERacun() throws AdeoPOSException;

  FiscalizationResponse autoFiscalize(Receipt currentReceipt) throws AdeoPOSException;

  FiscalizationResponse autoFiscalizeTip(Receipt currentReceipt) throws AdeoPOSException;

  /**
   * Unlike the auto and update methods, this declares no checked exception, so AdeoPOSException
   * cannot escape it. firstReceiptList shares its name with the flag PaymentTypeManager uses to
   * choose between a receipt's own payment list and a separate new-payment list.
   */
  FiscalizationResponse callFiscalize(Receipt currentReceipt, boolean firstReceiptList);

  /**
   * Returns the RS response type that both updateOn...FiscalSuccessRs methods take as their first
   * argument.
   */
  FiscalizationCreateInvoiceResponseRs callFiscalizeRs(ReceiptAction lastAction, String documentNumber, List<Payment> paymentList, Partner partner);

  void preCancelSave(String referenceNum, PosUser posUser, List<Payment> receiptPaymentList, HRFiscalizationType hrFiscalizationType) throws AdeoPOSException;

  FiscalizationResponse callCancel(Receipt currentReceipt, boolean firstReceiptList);

  /**
   * The HRFiscalizationType parameter is named sk here, while preCancelSave names its own
   * hrFiscalizationType.
   */
  void preFiscalizeSave(PosUser posUser, List<Payment> paymentList, HRFiscalizationType sk) throws AdeoPOSException;

  void setNewReceiptIntegrationId(String newReceiptIntegrationId);

  String getNewReceiptIntegrationId();

  void updateOnFiscalSuccess(String receiptIntegrationId) throws AdeoPOSException;

  void updateOnNewReceiptFiscalSuccessRs(FiscalizationCreateInvoiceResponseRs fiscalResponse, ReceiptAction lastAction, List<Payment> paymentList)
      throws AdeoPOSException;

  void setReceiptPaymentList(List<Payment> paymentList);

  List<Payment> getReceiptPaymentList();

  /**
   * Unlike the other setters, this one returns a Receipt.
   */
  Receipt setCurrentReceipt(Receipt currentReceipt);

  void updateOnCurrentReceiptFiscalSuccessRs(FiscalizationCreateInvoiceResponseRs fiscalResponse, List<Payment> paymentList) throws AdeoPOSException;

  void setOriginalPaymentList(List<Payment> originalPayments);

  List<Payment> getOriginalPaymentList();

  void setNewPaymentList(List<Payment> newPaymentList);

  List<Payment> getNewPaymentList();

  void setIsAdvanceCancellation(boolean isAdvanceCancellation);

  boolean getIsAdvanceCancellation();

  void setOriginalPaymentType(PaymentType originalPaymentType);

  PaymentType getOriginalPaymentType();

  void setTransactionReceiptForPrint(Receipt transactionReceiptForPrint);

  Receipt getTransactionReceiptForPrint();

  Receipt removeItem(String receiptItemIntegrationId);

  boolean tipIsInState(Receipt currentReceipt, String receiptState);

  void setDoPrintAfterFiscalizationFinished(boolean doPrintAfterFiscalizationFinished);

  boolean getDoPrintAfterFiscalizationFinished();

  void setTip(Receipt tipReceipt);

  Receipt getTip();

  void updateOnTipFiscalSuccess() throws AdeoPOSException;

  /**
   * Takes the tip and the current receipt separately, plus a boolean named like the value handled
   * by setDoPrintAfterFiscalizationFinished.
   */
  FiscalizationResponse callFiscalizeTip(Receipt tipReceipt, Receipt currentReceipt, boolean doPrintAfterFiscalizationFinished);

  Receipt createNewTip(PosUser user, Receipt currentReceipt);

  Receipt createNewReceipt(PosUser user);

  Receipt createNewCurrentReceiptFromOtherReceipt(Receipt otherReceipt, PosUser user, boolean copyMode);

  Receipt createNewCurrentReceiptFromProforma(Receipt proforma, PosUser user);

  boolean currentReceiptIsInChangeForbiddenState();

  boolean currentReceiptIsInState(String receiptState);

  /**
   * This method and the resource, table and payment type methods below return a Receipt. Of them,
   * only saveCurrentReceipt and the two tableSelected overloads declare AdeoPOSException.
   */
  Receipt receiptItemCreated(ReceiptItem receiptItem);

  Receipt resourceDiscountPercentChanged(String receiptItemIntegrationId, double discountPercent);

  Receipt resourceQtyChanged(String receiptItemIntegrationId, double quantity);

  Receipt resourceQtyDecrease(String receiptItemIntegrationId);

  Receipt resourceQtyIncrease(String receiptItemIntegrationId);

  /**
   * The overloads add, in turn, a price, a price with a discount percent, or a list of
   * sub-resources to the resource and quantity.
   */
  Receipt resourceSelected(Resource resource, double quantity);

  Receipt resourceSelected(Resource resource, double quantity, double price);

  Receipt resourceSelected(Resource resource, double quantity, double price, double discountPercent);

  Receipt resourceSelected(Resource resource, double quantity, List<Resource> subResources);

  Receipt saveCurrentReceipt() throws AdeoPOSException;

  Receipt tableSelected(long tableId) throws AdeoPOSException;

  Receipt tableSelected(long tableId, Receipt receipt) throws AdeoPOSException;

  Receipt paymentTypeChanged(PaymentType paymentType);

  Receipt getCurrentReceipt();

  void setCorrectiveProcedureData(boolean skCorrectiveInProgress);

  void initCorrectiveProcedure();

  void setSkCorrectiveInProgress(boolean skCorrectiveInProgress);

  boolean isSkCorrectiveInProgress();

  Receipt getCorrectiveInvoiceCopy();

  Receipt getOriginalReceiptForCorrectiveProcedure();

  void createFinalCorrectiveReceipt() throws AdeoPOSException;

  /**
   * The SK success update, taking the ekasalib RegisterReceiptResp in place of an HR or RS
   * response.
   */
  void updateOnCurrentReceiptFiscalSuccessSk(RegisterReceiptResp registerReceiptResp) throws AdeoPOSException;

	/**
	 * Returns the collected list. The recursive variant returns void and collects into the
	 * allReceipts list it is given.
	 */
	List<Receipt> findAllReferencedReceipts(Receipt receipt);

	void findAllReferencedReceiptsRecursive(Receipt receipt, List<Receipt> allReceipts);

}
