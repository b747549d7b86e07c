/*
 * Enforces receipt rules before save/update and before delete. Private checks build a Pair of pass
 * flag and message, and the public validate methods turn a failed Pair into a
 * ReceiptInvalidException that carries the message. Only the delete check consults the injected
 * receipt manager. The save check stops at the first failure found.
 */
package hr.fenmera.adeopos.helper;

import android.util.Pair;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.exception.ReceiptInvalidException;
import hr.fenmera.adeoposlib.manager.IGenericReceiptManager;
import hr.fenmera.adeoposlib.model.DocumentType;

import java.util.List;

public class ReceiptValidator {

	/**
	 * Used only to ask whether a receipt is in a state that forbids change.
	 */
	private final IGenericReceiptManager genericReceiptManager;

	public ReceiptValidator(IGenericReceiptManager receiptManager) {
		this.genericReceiptManager = receiptManager;
	}

	public void validateDelete(Receipt receipt) throws ReceiptInvalidException {
		Pair<Boolean, String> receiptValidation = isReceiptValidForDelete(receipt);
		if (!receiptValidation.first)
			throw new ReceiptInvalidException(receiptValidation.second);
	}

	public void validateSaveOrUpdate(Receipt receipt) throws ReceiptInvalidException {
		Pair<Boolean, String> receiptValidation = isReceiptValidForSave(receipt);
		if(!receiptValidation.first)
			throw new ReceiptInvalidException(receiptValidation.second);
	}

	/**
	 * TIP documents skip the item check, but they still need a date.
	 */
	private Pair<Boolean, String> isReceiptValidForSave(Receipt receipt){
		Pair<Boolean, String> validation = new Pair<>(true, "");
		// Tip dokumenta Tip nema stavki
		if(receipt.getDocumentTypeEnum() != DocumentType.TIP)
			validation = isReceiptItemListValid(receipt.getReceiptItemList());
		// Ukoliko lista stavki nije valjana, vrati gresku i ne provjeravaj ostalo
		if (!validation.first)
			return validation;

		// Reached only after the items pass, so an item error is reported ahead of a missing date.
		if(receipt.getDateTime() == null)
			return new Pair<>(false, Res.getString(R.string.receipt_validation_error_date));

		return validation;
	}

	private Pair<Boolean, String> isReceiptItemListValid(List<ReceiptItem> receiptItemList){
		Pair<Boolean, String> validation = new Pair<>(true, "");

		// A null list and an empty list fail alike.
		if (receiptItemList == null || receiptItemList.isEmpty()) {
			String errorMessage = Res.getString(R.string.receipt_validation_error_receipt_list_empty);
			return new Pair<>(false, errorMessage);
		}else {
			// The limit comes from an integer resource; a list exactly at the limit passes.
			int receiptMaxReceiptItems = Res.getInteger(R.integer.receipt_max_receipt_items);
			if (receiptItemList.size() > receiptMaxReceiptItems) {
				String errorMessage = Res.getString(R.string.receipt_validation_error_receipt_list_size, receiptMaxReceiptItems);
				return new Pair<>(false, errorMessage);
			}

			// Every item needs a unit of measurement
			for (ReceiptItem receiptItem : receiptItemList) {
				// Checking stops at the first item with no unit, and that item's resource name
				// goes into the message.
				if (receiptItem.getResourceMeasurementUnitId() == null) {
					String errorMessage = Res.getString(R.string.receipt_validation_error_measurement_unit, receiptItem.getResourceName());
					return new Pair<>(false, errorMessage);
				}
			}
		}

		return validation;
	}

	private Pair<Boolean, String> isReceiptValidForDelete(Receipt receipt) {
		Pair<Boolean, String> validation = new Pair<>(true, "");

		// Deletion is refused whenever the manager reports the receipt's state as
		// change-forbidden.
		if(genericReceiptManager.receiptIsInChangeForbiddenState(receipt))
			return new Pair<>(false, Res.getString(R.string.msg_delete_object_not_allowed));

		return validation;
	}
}
