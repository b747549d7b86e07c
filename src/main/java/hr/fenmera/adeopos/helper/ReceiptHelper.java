/*
 * Gathers receipt utilities: identity comparison, building a year-prefixed receipt number,
 * deciding which Croatian fiscalization applies, and summing advance payments.
 * resolveHRFiscalizationType weighs the partner, the payment type and the company settings, and
 * isHRSubmitted and isHRNotF1Fiscalization are both built on it. getHRInvoiceType instead
 * classifies a receipt from its stored document type and ZK field. All Croatian methods return
 * null or false for companies outside Croatia.
 */
package hr.fenmera.adeopos.helper;

import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Date;

public class ReceiptHelper {

	/**
	 * A receipt without an id never equals anything, not even another receipt without an id.
	 */
	public static boolean receiptsHaveSameId(Receipt r1, Receipt r2) {
		return r1 != null && r1.getId() != null && r2 != null &&
				r2.getId() != null && r1.getId().equals(r2.getId());
	}

	public static boolean receiptsHaveSameIntegrationId(Receipt r1, Receipt r2) {
		return r1 != null && r1.getIntegrationId() != null && r2 != null && r2.getIntegrationId() != null
				&& r1.getIntegrationId().equals(r2.getIntegrationId());
	}

	/**
	 * The year's digits from the third on are followed by the ordinal zero-padded to six digits.
	 * Ordinal 42 gives the two-digit year then 000042, and an ordinal above 999999 simply makes
	 * the string longer. A null date uses the current time.
	 */
	public static String getUniqueReceiptId(int receiptOrdinalNumber, Date receiptDateTime){
		Date dateTime = receiptDateTime == null ? DateTimeUtil.getCurrentDateTime() : receiptDateTime;
		int yearNumber = DateTimeUtil.getYearFromDate(dateTime);
		return String.valueOf(yearNumber).substring(2) + String.format("%06d", receiptOrdinalNumber);
	}

	public boolean isSKReverseChargeItem(ReceiptItem receiptItem){
		return receiptItem.getResourceReverseCharge() != null;
	}


	/**
	 * Returns null for companies outside Croatia. A receipt with no partner falls through to 1.0.
	 */
	public static HRFiscalizationType resolveHRFiscalizationType(Receipt receipt, IPartnerManager partnerManager, IPaymentTypeManager paymentTypeManager, BasicData basicData) {
		if(!basicData.isCompanyInCroatia()){
			return null;
		}
		Partner partner = null;
		if(receipt.getPartnerId() != null){
			partner = partnerManager.getPartnerById(receipt.getPartnerId());
		}
		// Bank transfer is decided from the payment type's integration id, looked up by the
		// receipt's payment type id.
		boolean isPaymentTypeBT = paymentTypeManager.isBankTransfer(paymentTypeManager.getPaymentType(receipt.getPaymentTypeId()).getIntegrationId());
		boolean isCroatianCompany = partner != null && partner.isCroatianCompany();
		boolean isNonHrCroatianCompany = partner != null && partner.isNonHCroatianCompany();
		boolean basicDataEInvoicingPreferB2CFiscalizationOn = basicData.isEInvoicing_prefer_B2C_fiscalizationOn();
		boolean basicDataEInvoicingModuleOn = basicData.isEInvoicing_enabled();
		boolean basicDataIsInVatSystem = basicData.isInVatSystem();
		boolean afterEInvoiceCutoffTimestamp =  DateTimeUtil.isAfterEInvoicingCutoff();
		// No fiscalization applies in two cases. The first is a Croatian company partner paying by
		// bank transfer while e-invoicing is off, the company is outside VAT and the cutoff has
		// not passed. The second is any bank transfer by a partner for which isNonHCroatianCompany
		// holds.
		if ((isCroatianCompany && !basicDataEInvoicingModuleOn && isPaymentTypeBT && !basicDataIsInVatSystem && !afterEInvoiceCutoffTimestamp)
				|| (isNonHrCroatianCompany && isPaymentTypeBT)) {
			return HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION;
		}

		// With e-invoicing on and a Croatian company partner, 1.0 is chosen only when the B2C
		// preference is on and payment is not bank transfer. For example, bank transfer with the
		// preference on still gives 2.0.
		if(isCroatianCompany && basicDataEInvoicingModuleOn){
			if(basicDataEInvoicingPreferB2CFiscalizationOn && !isPaymentTypeBT){
				return HRFiscalizationType.HR_FISCALIZATION_1_0;
			}else{
				return HRFiscalizationType.HR_FISCALIZATION_2_0;
			}
		}
		return HRFiscalizationType.HR_FISCALIZATION_1_0;
	}

	/**
	 * True only when the resolved type is NO_FISCALIZATION.
	 */
	public static boolean isHRSubmitted(Receipt receipt, IPartnerManager partnerManager, IPaymentTypeManager paymentTypeManager, BasicData basicData){
		if (basicData.isCompanyInCroatia()) {
			HRFiscalizationType hrFiscalizationType = resolveHRFiscalizationType(receipt, partnerManager, paymentTypeManager, basicData);
			return hrFiscalizationType != null && hrFiscalizationType.equals(HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION);
		}
		return false;
	}

	/**
	 * True for NO_FISCALIZATION or 2.0, and false for 1.0.
	 */
	public static boolean isHRNotF1Fiscalization(Receipt receipt, IPartnerManager partnerManager, IPaymentTypeManager paymentTypeManager, BasicData basicData){
		if (basicData.isCompanyInCroatia()) {
			HRFiscalizationType hrFiscalizationType = resolveHRFiscalizationType(receipt, partnerManager, paymentTypeManager, basicData);
			return hrFiscalizationType == HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION || hrFiscalizationType == HRFiscalizationType.HR_FISCALIZATION_2_0;
		}
		return false;
	}

	public static boolean isHRF2Invoice(Receipt receipt, BasicData basicData){
		return basicData.isCompanyInCroatia() && getHRInvoiceType(receipt, basicData) == HRFiscalizationType.HR_FISCALIZATION_2_0;
	}

	/**
	 * Reads only the saved receipt. Document type E_RACUN gives 2.0, a non-blank ZK gives 1.0, and
	 * anything else gives NO_FISCALIZATION.
	 */
	public static HRFiscalizationType getHRInvoiceType(Receipt receipt, BasicData basicData){
		if(basicData.isCompanyInCroatia()){
			if(receipt.getDocumentTypeEnum() == DocumentType.E_RACUN){
				return HRFiscalizationType.HR_FISCALIZATION_2_0;
			} else if(StringUtils.isNotEmptyTrimed(receipt.getZk())){
				return HRFiscalizationType.HR_FISCALIZATION_1_0;
			}else{
				return HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION;
			}
		}
		return null;
	}

	/**
	 * Sums absolute non-deleted payment amounts of the receipt that references this advance, so
	 * refunds with negative amounts still add up as positive values.
	 */
	public static double getAdvancesTotalAmount(Receipt advanceReceipt, IReceiptManager receiptManager) {
		double totalAdvances = 0;
		for (Payment payment : receiptManager.getReceiptById(advanceReceipt.getReferencedByReceiptId()).getNonDeletedPaymentList()) {
			totalAdvances += Math.abs(payment.getAmount());
		}
		return totalAdvances;
	}

}
