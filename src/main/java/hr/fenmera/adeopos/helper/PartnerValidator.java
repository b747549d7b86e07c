/*
 * Checks a partner's data before it is used on a receipt, and checks that two receipts carry
 * matching partners for corrective receipts. validate runs its checks in a fixed order and returns
 * the localized message of the first one that fails, or null when all pass. The order is: partner
 * kind and name, identification type fit, identification number presence and length, then the
 * number's format rule, and last the Croatian address rule. validatePartnersForCorrectiveReceipt
 * only compares fields, and only when the company is in Montenegro.
 */
package hr.fenmera.adeopos.helper;

import android.content.Context;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Country;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.ICountryManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PartnerValidator {

	private static final String TAG 								= "PartnerValidator";

	public static final String VALIDATION_RULE_NULLABLE 			= "nullable";
	private static final String VALIDATION_RULE_CUSTOM_PREFIX 		= "Custom=";
	private static final String VALIDATION_RULE_REGEX_PREFIX 		= "Regex=";
	private static final String VALIDATION_MODEL_OIB 				= "OIB";
	private static final String VALIDATION_MODEL_JMBG 				= "JMBG";
	private static final String VALIDATION_MODEL_PIB 				= "PIB";
	private static final String VALIDATION_MODEL_PIB_JMBG 			= "PIBorJMBG";

	private static final int ID_FIELD_MAX_LENGTH_COMMON				= 20;

	/**
	 * The caller passes the partner's Country object and, separately, a country code string; only
	 * the string drives the ME/AL address rule. A null return means valid.
	 */
	public static String validate(Partner partner, PartnerIdentificationType identificationType, Country partnerCountry, String country, Context context, ICountryManager countryManager, BasicData basicData){
		String errors = null;
		// Both values are read by later checks, so a missing one stops validation here with the
		// generic required-field message.
		if(identificationType == null || partnerCountry == null){
			return context.getString(R.string.partner_property_required_warning);
		}
		if(partner.isCompany()){
			if(StringUtils.isNullOrEmptyTrimed(partner.getCompanyName())){
				return context.getString(R.string.partner_property_required_warning);
			}
			// For country code ME or AL, matched without regard to case, a company partner needs
			// address, city and zip all present and not blank.
			if ((country.equalsIgnoreCase("ME") || country.equalsIgnoreCase("AL")) && !StringUtils.noneIsNullOrEmptyTrimed(partner.getAddress(), partner.getCity(), partner.getZip())){
				return context.getString(R.string.partner_property_required_warning);
			}
			//ne rade se racuni za companije na osobne
			if(identificationType.getPartnerType() == 2){
				return context.getString(R.string.validation_partner_identification_type_not_valid);
			}
		}else{
			// A person passes when at least one of first or last name is present; only both blank
			// fails.
			if(StringUtils.isNullOrEmptyTrimed(partner.getPersonFirstName()) && StringUtils.isNullOrEmptyTrimed(partner.getPersonLastName())){
				return context.getString(R.string.partner_property_required_warning);
			}
			//ne rade se racuni za osobne na companije
			if(identificationType.getPartnerType() == 1){
				return context.getString(R.string.validation_partner_identification_type_not_valid);
			}
		}
		// Every rule except the exact string "nullable", including Custom= and Regex= rules, makes
		// the identification number mandatory.
		if(!identificationType.getValidationRule().equals(PartnerValidator.VALIDATION_RULE_NULLABLE)){
			if(StringUtils.isNullOrEmptyTrimed(partner.getIdentificationNumber())){
				return context.getString(R.string.partner_property_required_warning);
			}
		}
		//provjera duzine polja
		String identificationNumber = partner.getIdentificationNumber() == null ? "" : partner.getIdentificationNumber().trim();
		// The limit applies after trimming, so 20 characters pass and 21 fail; the failure reuses
		// the required-field message.
		if(identificationNumber.length() > ID_FIELD_MAX_LENGTH_COMMON){
			return context.getString(R.string.partner_property_required_warning);
		}
		//ako je potrebno validacija prema uslovu unesenog broja
		if(StringUtils.isNotEmpty(identificationType.getValidationRule())){
			//validira se broj prema tipu, samo ako postoji uslov
			String rule = identificationType.getValidationRule();
			// A Custom= rule names a checksum routine; a model name other than the four known ones
			// is accepted with no check.
			if(rule.startsWith(VALIDATION_RULE_CUSTOM_PREFIX)){
				String valValue = rule.replaceFirst(VALIDATION_RULE_CUSTOM_PREFIX,"");
				if(valValue.equals(VALIDATION_MODEL_OIB)){
					if(!ValidationUtil.validOIB(identificationNumber)){
						return context.getString(R.string.validation_partner_id_number_not_valid, identificationNumber, identificationType.getLabel());
					}
				}else if(valValue.equals(VALIDATION_MODEL_JMBG)){
					if(!ValidationUtil.validJMBG(identificationNumber)){
						return context.getString(R.string.validation_partner_id_number_not_valid, identificationNumber, identificationType.getLabel());
					}
				}else if(valValue.equals(VALIDATION_MODEL_PIB)){
					if(!ValidationUtil.validRsPIB(identificationNumber)){
						return context.getString(R.string.validation_partner_id_number_not_valid, identificationNumber, identificationType.getLabel());
					}
				}else if(valValue.equals(VALIDATION_MODEL_PIB_JMBG)){
					if(!ValidationUtil.validTIN(identificationNumber)){
						return context.getString(R.string.validation_partner_id_number_not_valid, identificationNumber, identificationType.getLabel());
					}
				}
			}else if(rule.startsWith(VALIDATION_RULE_REGEX_PREFIX)){
				// Pattern.matches requires the whole number to match, so "Regex=\\d{8}" accepts
				// 12345678 but rejects 12345678X.
				String valValue = rule.replaceFirst(VALIDATION_RULE_REGEX_PREFIX,"");
				try{
					if(!Pattern.matches(valValue, identificationNumber)){
						return context.getString(R.string.validation_partner_id_number_not_valid, identificationNumber, identificationType.getLabel());
					}
				}catch(PatternSyntaxException e){
					LoggingUtil.e(TAG, "Regex not ok", e);
				}
			}
		}
		//validacija za hr -> ukoliko je firma u hrvatskoj a partner je company iz HR, adresa mora biti popunjena
		if(basicData.isCompanyInCroatia() && partner.isCompany()){
			Country partnerC = countryManager.find(partnerCountry.getIntegrationId());
			if(partnerC != null && partnerC.getCode().equals("HR")){
				if (!StringUtils.noneIsNullOrEmptyTrimed(partner.getCompanyName(), partner.getAddress(), partner.getCity(), partner.getZip())){
					return context.getString(R.string.partner_property_required_warning);
				}
			}
		}
		return errors;
	}

	/**
	 * Returns true for any company not in Montenegro. Otherwise it is true when neither receipt
	 * has a partner, or when both have partners with equal identification number, identification
	 * type id and country id. One partner with the other missing gives false.
	 */
	public static boolean validatePartnersForCorrectiveReceipt(BasicData basicData, Receipt revenue, Receipt revenueInvoice){
		if (basicData.isCompanyInMontenegro()){
			return revenue.getPartner() == null && revenueInvoice.getPartner() == null
					|| (revenue.getPartner() != null && revenueInvoice.getPartner() != null
					&& revenue.getPartner().getIdentificationNumber().equals(revenueInvoice.getPartner().getIdentificationNumber())
					&& revenue.getPartner().getPartnerIdentificationTypeId().equals(revenueInvoice.getPartner().getPartnerIdentificationTypeId())
							&& revenue.getPartner().getCountryId().equals(revenueInvoice.getPartner().getCountryId()));
		}
		return true;
	}
}
