/*
 * Looks up payment types from IPaymentTypeRepository and classifies both types and receipt
 * payments. The single lookups scan the repository's full list for a matching integration id,
 * numeric id or tax service code; if none matches they log a PaymentTypeNotFoundException and
 * return null. List queries build a PaymentTypeFilter, drop types of disabled providers through
 * cleanUnused, then sort by order number. Card checks test a type's root integration id, mobile
 * checks test its own id against PaymentType.MOBILE_PAYMENTS, and the contains methods apply these
 * checks to non-deleted payments.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.PaymentTypeNotFoundException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.repository.IPaymentTypeRepository;
import hr.fenmera.adeoposlib.repository.filter.PaymentTypeFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class PaymentTypeManager implements IPaymentTypeManager {

  private static final String TAG = hr.fenmera.adeoposlib.manager.PaymentTypeManager.class.getCanonicalName();

  /**
   * Supplies the provider-enabled switches read by cleanUnused and the isCompanyInALOrME flag that
   * adds the cash check to the filters.
   */
  private final BasicData mBasicData;
  private final IPaymentTypeRepository paymentTypeRepository;

  public PaymentTypeManager(IPaymentTypeRepository paymentTypeRepository, BasicData basicData) {
    this.paymentTypeRepository = paymentTypeRepository;
    mBasicData = basicData;
  }

  @Override
  public PaymentType getPaymentType(String integrationId) {
	  // Case-insensitive linear scan. A null integrationId never matches, so the method falls
	  // through to logging and the null return.
	  for (PaymentType paymentType : paymentTypeRepository.getAllPaymentTypes()) {
		  if (paymentType.getIntegrationId().equalsIgnoreCase(integrationId)) {
			  return paymentType;
		  }
	  }
	// The exception is only built and logged, never thrown, so callers receive null.
	PaymentTypeNotFoundException paymentTypeNotFoundException = new PaymentTypeNotFoundException("PaymentType with IntegrationId:" + integrationId
			+ "not found");

	LoggingUtil.e(TAG, paymentTypeNotFoundException);
	return null;
  }
  @Override
  public PaymentType getPaymentType(long id) {
	  for (PaymentType paymentType : paymentTypeRepository.getAllPaymentTypes()) {
		  if (paymentType.getId() == id) {
			  return paymentType;
		  }
	  }
	PaymentTypeNotFoundException paymentTypeNotFoundException = new PaymentTypeNotFoundException("PaymentType with id:" + id
			+ "not found");

	LoggingUtil.e(TAG, paymentTypeNotFoundException);
	return null;
  }
  
  @Override
  public PaymentType getPaymentTypeByTaxServiceCode(String taxServiceCode) {
	  for (PaymentType paymentType : paymentTypeRepository.getAllPaymentTypes()) {
		  // The emptiness check sits inside the loop, so a null or empty code matches nothing and
		  // ends in the null return. A type with no RS code never matches.
		  if (StringUtils.isNotEmpty(taxServiceCode) && taxServiceCode.equalsIgnoreCase(paymentType.getRsCode())) {
			  return paymentType;
		  }
	  }
	PaymentTypeNotFoundException paymentTypeNotFoundException = new PaymentTypeNotFoundException("PaymentType with taxServiceCode:" + taxServiceCode
			+ "not found");

	LoggingUtil.e(TAG, paymentTypeNotFoundException);
	return null;
  }  
  
  @Override
  public List<PaymentType> getPaymentTypes() {
    // Goes through cleanUnused before sorting, so the list returned never contains types of
    // disabled providers.
    List<PaymentType> paymentTypeList = paymentTypeRepository.getAllPaymentTypes();
    paymentTypeList = cleanUnused(paymentTypeList, mBasicData);
    Collections.sort(paymentTypeList, new PaymentTypeOrderNumComparator());
    return paymentTypeList;
  }

  @Override
  public List<PaymentType> getActivePaymentTypes() {
    PaymentTypeFilter filter = new PaymentTypeFilter();
    filter.setActive(true);
    if (mBasicData.isCompanyInALOrME()) {
      filter.setCheckIsPaymentTypeCash(true);
    }
    List<PaymentType> paymentTypeList = paymentTypeRepository.find(filter);
    paymentTypeList = cleanUnused(paymentTypeList, mBasicData);
    Collections.sort(paymentTypeList, new PaymentTypeOrderNumComparator());
    return paymentTypeList;
  }

  /**
   * Sorts ascending by orderNum. For example, order numbers 3 and 1 give 3 - 1 = 2 > 0, so the
   * type with order 1 comes first.
   */
  public static class PaymentTypeOrderNumComparator implements Comparator<PaymentType> {
    @Override
    public int compare(PaymentType lhs, PaymentType rhs) {
      return lhs.getOrderNum().intValue() - rhs.getOrderNum().intValue();
    }
  }

  @Override
  public List<PaymentType> getPaymentTypesForParent(String parentIntegrationId) {
    PaymentTypeFilter filter = new PaymentTypeFilter();
    filter.setParentIntegrationId(parentIntegrationId);
    filter.setIntegrationId(parentIntegrationId);
    List<PaymentType> paymentTypeList = paymentTypeRepository.find(filter);
    paymentTypeList = cleanUnused(paymentTypeList, mBasicData);
    Collections.sort(paymentTypeList, new PaymentTypeOrderNumComparator());
    return paymentTypeList;
  }

  @Override
  public boolean containsOrIsCardPayment(Receipt currentReceipt, List<Payment> newPayments, boolean firstReceiptList) {
    // A card type on the receipt decides the result at once. Only a receipt whose type passes
    // isMultiPayment looks into payment lists. For example, a multi payment receipt with
    // firstReceiptList false and one non-deleted card payment in newPayments returns true.
    if (isCardPayment(currentReceipt.getPaymentType())) {
      return true;
    } else if (isMultiPayment(currentReceipt.getPaymentType().getIntegrationId())) {
      if (firstReceiptList) {
        return containsCardPayment(currentReceipt.getPaymentList());
      } else {
        return containsCardPayment(newPayments);
      }
    } else {
      return false;
    }
  }

  @Override
  public boolean containsOrIsMobilePayment(Receipt currentReceipt, List<Payment> newPayments, boolean firstReceiptList) {
    // Mirrors containsOrIsCardPayment, using the mobile checks.
    if (isMobilePayment(currentReceipt.getPaymentType())) {
      return true;
    } else if (isMultiPayment(currentReceipt.getPaymentType().getIntegrationId())) {
      if (firstReceiptList) {
        return containsMobilePayment(currentReceipt.getPaymentList());
      } else {
        return containsMobilePayment(newPayments);
      }
    } else {
      return false;
    }
  }

  @Override
  public boolean isCardPayment(String paymentTypeIntegrationId) {
    // First resolves the id through the full-list scan, then applies the private check to the
    // resolved type.
    return isCardPayment(getPaymentType(paymentTypeIntegrationId));
  }

  @Override
  public boolean isMobilePayment(String paymentTypeIntegrationId) {
    return isMobilePayment(getPaymentType(paymentTypeIntegrationId));
  }

  @Override
  public boolean isMultiPayment(String itemIntegrationId) {
    // Resolves the type, then compares its stored id case-insensitively with a fixed id. This is
    // the same id that getPaymentTypesWithoutMultiPayment excludes.
    return getPaymentType(itemIntegrationId).getIntegrationId().equalsIgnoreCase("66c3cbd1-be00-4bc4-a590-6004afdbdfab");
  }

  @Override
  public boolean isBankTransfer(String paymentTypeIntegrationId) {
    return getPaymentType(paymentTypeIntegrationId).getIntegrationId().equalsIgnoreCase("04f6b92f-d42c-4cbd-a2aa-b68b29e23f85");
  }

  @Override
  public boolean isAdvancePayment(String paymentTypeIntegrationId) {
    return getPaymentType(paymentTypeIntegrationId).getIntegrationId().equalsIgnoreCase("cc88107d-1490-4c46-8657-058f1f99ab61");
  }

  @Override
  public List<PaymentType> getPaymentTypesWithoutMultiPayment() {
    PaymentTypeFilter filter = new PaymentTypeFilter();
    filter.setActive(true);
    // Excludes the id that isMultiPayment tests for; otherwise applies the same active and
    // cash-check rules as getActivePaymentTypes.
    filter.setExcludeIntegrationId("66c3cbd1-be00-4bc4-a590-6004afdbdfab");
    if (mBasicData.isCompanyInALOrME()) {
      filter.setCheckIsPaymentTypeCash(true);
    }
    List<PaymentType> paymentTypeList = this.paymentTypeRepository.find(filter);
    paymentTypeList = cleanUnused(paymentTypeList, mBasicData);
    Collections.sort(paymentTypeList, new PaymentTypeOrderNumComparator());
    return paymentTypeList;
  }

  @Override
  public List<PaymentType> getPaymentTypesWithoutCardsAndMobile() {
    PaymentTypeFilter filter = new PaymentTypeFilter();
    filter.setActive(true);
    filter.setExcludeIntegrationIds(PaymentType.CARD_MOBILE_AND_MULTI_PAYMENT);
    if (mBasicData.isCompanyInALOrME()) {
      filter.setCheckIsPaymentTypeCash(true);
    }
    List<PaymentType> paymentTypeList = paymentTypeRepository.find(filter);
    paymentTypeList = cleanUnused(paymentTypeList, mBasicData);
    Collections.sort(paymentTypeList, new PaymentTypeOrderNumComparator());
    return paymentTypeList;
  }

  @Override
  public boolean containsCardPayment(List<Payment> payments) {
    // Returns true at the first non-deleted card payment; an empty list gives false. Each check
    // rescans all payment types, so the cost grows with the number of payments times the number of
    // types.
    for (Payment receiptPayment : payments) {
      if (isCardPayment(receiptPayment.getPaymentIntegrationId()) && !receiptPayment.getIsDeleted()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean containsMobilePayment(List<Payment> payments) {
    // Same as containsCardPayment, using the mobile check.
    for (Payment receiptPayment : payments) {
      if (isMobilePayment(receiptPayment.getPaymentIntegrationId()) && !receiptPayment.getIsDeleted()) {
        return true;
      }
    }
    return false;
  }

  // Removes payment types whose provider is not enabled in the basic data
  private List<PaymentType> cleanUnused(List<PaymentType> paymentTypeList, BasicData basicData) {
    // The five root ids differ, so at most one condition matches a given type. As a result, remove
    // is called at most once after each next, as ListIterator requires.
    ListIterator<PaymentType> iterator = paymentTypeList.listIterator();
    while (iterator.hasNext()) {
      PaymentType paymentType = iterator.next();
      if (!basicData.isKeksPaymentEnabled() && paymentType.getRootIntegrationId().equals("b257f182-a022-46a3-a9f5-74609505aa4d")) {
        iterator.remove();
      }
      if (!basicData.isSettlePaymentEnabled() && paymentType.getRootIntegrationId().equals("9212530c-5205-46f4-a128-2c58a5d1fdaf")) {
        iterator.remove();
      }
      if (!basicData.isFimaPaymentEnabled() && paymentType.getRootIntegrationId().equals("5c90ce17-4eef-4cfd-963c-514b0b4edaf8")) {
        iterator.remove();
      }
      if (!basicData.isPaycekPaymentEnabled() && paymentType.getRootIntegrationId().equals("fde75da9-9333-4fef-b82e-5d25b79b80c7")) {
        iterator.remove();
      }
      if (!basicData.isAircashPaymentEnabled() && paymentType.getRootIntegrationId().equals("ed640a35-91a7-454d-aee2-f03a4e77e2a3")) {
        iterator.remove();
      }
    }
    return paymentTypeList;
  }

  private boolean isCardPayment(PaymentType paymentType) {
    // Tests the root integration id, so child types under the card root also count as card
    // payments. A null root id gives false because the constant is the receiver of
    // equalsIgnoreCase.
    return "1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a".equalsIgnoreCase(paymentType.getRootIntegrationId());
  }

  private boolean isMobilePayment(PaymentType paymentType) {
    // Unlike the card check, this tests the type's own integration id rather than its root id.
    return PaymentType.MOBILE_PAYMENTS.contains(paymentType.getIntegrationId());
  }
}
