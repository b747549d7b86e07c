package eu.zentadex.hr.code;

import eu.zentadex.code.PDF417CodeGenerator;
import eu.zentadex.code.exceptions.TextualFormEncoderException;
import eu.zentadex.code.intern.forms.FieldDef;
import eu.zentadex.code.intern.forms.FieldValue;
import eu.zentadex.code.intern.forms.TextualFormEncoder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds a HUB3 payment slip as a PDF417 code; call setData once, then write or getEncodedForm.
 */
public class HUB3Generator extends PDF417CodeGenerator {

	/**
	 * One entry per slip field in the order setData adds them; len is the maximum or exact width,
	 * and validation says whether overlong text is clipped or rejected.
	 */
	public static enum Field implements FieldDef {
		HEADER				(8,	FieldDef.Format.STRING, FieldDef.Validation.EXACT_LEN),
		CURR_CODE			(3,	FieldDef.Format.STRING, FieldDef.Validation.EXACT_LEN),
		/**
		 * Amount is scaled by 100 and left-padded with '0' to 15 digits, so 12.5 becomes
		 * "000000000001250".
		 */
		AMOUNT				(15,FieldDef.Format.AMOUNT_X100, FieldDef.Validation.EXCEPTION_IF_LONGER, '0'),
		SENDER_NAME			(30,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		SENDER_ADDR_STR_NO	(27,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		SENDER_ADDR_ZIP_CITY(27,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		RECIPIENT_NAME		(25,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		RECIPIENT_ADDR_STR_NO	(25,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		RECIPIENT_ADDR_ZIP_CITY	(27,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		RECIPIENT_IBAN		(21,FieldDef.Format.STRING, FieldDef.Validation.EXCEPTION_IF_LONGER),
		RECIPIENT_MODEL		(4,FieldDef.Format.STRING, FieldDef.Validation.EXACT_LEN),
		RECIPIENT_REFERENCE	(22,FieldDef.Format.STRING, FieldDef.Validation.EXCEPTION_IF_LONGER),
		PURPOSE				(4,FieldDef.Format.STRING, FieldDef.Validation.EXACT_LEN),
		DESCRIPTION			(35,FieldDef.Format.STRING, FieldDef.Validation.CLIP),
		;
		
		private int lengthValue;
		private Character paddingValue;
		private FieldDef.Format formatValue;
		private FieldDef.Validation validationValue;
		
		Field(int length, FieldDef.Format format, FieldDef.Validation validation){
			this(length, format, validation, null);
		}
		
		/**
		 * paddingChar stays null for fields that are not padded.
		 */
		Field(int length, FieldDef.Format format, FieldDef.Validation validation, Character paddingChar){
			this.lengthValue = length;
			this.formatValue = format;
			this.validationValue = validation;
			this.paddingValue = paddingChar;
		}

		@Override
		public int len() {
			return lengthValue;
		}

		@Override
		public Character paddingChar() {
			return paddingValue;
		}

		@Override
		public FieldDef.Format format() {
			return formatValue;
		}

		@Override
		public FieldDef.Validation validation() {
			return validationValue;
		}
	}
	
	/**
	 * Fields are joined by '\n'. The encoder keeps every add, so a second setData call on the same
	 * instance appends a second set of fields.
	 */
	protected TextualFormEncoder encoder = new TextualFormEncoder('\n');
	
	/**
	 * Fixed 8-character header, matching the EXACT_LEN rule on HEADER.
	 */
	private static FieldValue<String> headerField = new FieldValue<String>(Field.HEADER, "HRVHUB30");
	
	public HUB3Generator(){
		this(0, 0);
	}
	
	public HUB3Generator(int width, int height){
		super(width, height);
	}
	
	public String getEncodedForm(){
		return encoder.generate();
	}
	
	/**
	 * Any value that breaks its field's length rule raises TextualFormEncoderException, and the
	 * fields added before it remain in the encoder.
	 */
	public void setData(String currCode, Double amount,
			
			String senderName, String senderAddrStrNo, String senderAddrZipCity,
			
			String recipientName, String recipientAddrStrNo, String recipientAddrZipCity,
			
			String recipientIban, String recipientModel, String recipientReference,
			
			String purpose, String description
			
			
	) throws TextualFormEncoderException {
		
		// The header must come first; the order of the add calls fixes the order of lines in the
		// output.
		encoder.add(headerField);
		
		encoder.add(Field.CURR_CODE, currCode);
		encoder.add(Field.AMOUNT, amount);
		
		encoder.add(Field.SENDER_NAME, senderName);
		encoder.add(Field.SENDER_ADDR_STR_NO, senderAddrStrNo);
		encoder.add(Field.SENDER_ADDR_ZIP_CITY, senderAddrZipCity);
		
		encoder.add(Field.RECIPIENT_NAME, recipientName);
		encoder.add(Field.RECIPIENT_ADDR_STR_NO, recipientAddrStrNo);
		encoder.add(Field.RECIPIENT_ADDR_ZIP_CITY, recipientAddrZipCity);
		
		encoder.add(Field.RECIPIENT_IBAN, recipientIban);
		encoder.add(Field.RECIPIENT_MODEL, recipientModel);
		encoder.add(Field.RECIPIENT_REFERENCE, recipientReference);
		
		encoder.add(Field.PURPOSE, purpose);
		encoder.add(Field.DESCRIPTION, description);
	}
	
	public void write(File file) throws IOException {
		// Encodes whatever the encoder holds at this moment; with no setData call the form holds
		// no fields.
		write(encode(getEncodedForm()), file);
	}
	
	public void write(OutputStream stream) throws IOException {
		write(encode(getEncodedForm()), stream);
	}
	
	
}
