/*
 * Converts a point-of-sale receipt and its items into the order model sent to a kitchen display
 * system. The receipt overload copies header fields, writes the receipt date-time twice as
 * separate date and time strings, and flattens the POS user into three name fields. It then
 * derives an integer state from the receipt state's integration id and calls the item overload
 * once for each receipt item. Both methods are static and keep no shared state.
 */
package hr.fenmera.adeopos.integration.restful.kds;

import hr.fenmera.adeopos.integration.restful.kds.model.KdsOrder;
import hr.fenmera.adeopos.integration.restful.kds.model.KdsOrderItem;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class KdsModelConverter {

	/**
	 * Copies six item fields one to one. The copied fields include the KDS type id, and no state
	 * is derived at item level.
	 */
	public static KdsOrderItem convert(ReceiptItem receiptItem) {
		
		KdsOrderItem kdsOrderItem = new KdsOrderItem();
		
		kdsOrderItem.setIntegrationId(receiptItem.getIntegrationId());
		kdsOrderItem.setName(receiptItem.getResourceName());
		kdsOrderItem.setNote(receiptItem.getNote());
		kdsOrderItem.setQty(receiptItem.getQty());
		kdsOrderItem.setAddedOrder(receiptItem.getAddedOrder());
		kdsOrderItem.setKdsTypeIntegrationId(receiptItem.getKdsTypeIntegrationId());
		
		return kdsOrderItem;
	}
	
	
	/**
	 * The POS identifiers come from the caller, not the receipt. The receipt's POS user and
	 * receipt state must be non-null, or a NullPointerException is thrown.
	 */
	public static KdsOrder convert(Receipt receipt, String posId, String posIntegrationId) {
		
		KdsOrder kdsOrder = new KdsOrder();
		
		kdsOrder.setIntegrationId(receipt.getIntegrationId());
		kdsOrder.setPosId(posId);
		kdsOrder.setPosIntegrationId(posIntegrationId);
		kdsOrder.setOrder(receipt.getReceiptOrder());
		kdsOrder.setNumber(receipt.getReceiptNumber());
		kdsOrder.setDate(DateTimeUtil.getDate(receipt.getDateTime(), DateTimeFormat.SYSTEM_DATE));
		// The same date-time value feeds both lines, formatted once with the date pattern and once
		// with the time pattern.
		kdsOrder.setTime(DateTimeUtil.getDate(receipt.getDateTime(), DateTimeFormat.CLOUD_TIME));
		kdsOrder.setPosUserFirstName(receipt.getPosUser().getFirstName());
		kdsOrder.setPosUserLastName(receipt.getPosUser().getLastName());
		kdsOrder.setPosUserUsername(receipt.getPosUser().getUserName());
		kdsOrder.setPrintRemark(receipt.getPrintRemark());
		
		// The state stays 0 for any integration id not listed below. A null id throws instead,
		// because a String switch cannot take null.
		int state = 0;
		
		// Maps the receipt state integration id to the KDS order state
		switch (receipt.getReceiptState().getIntegrationId()) {
			case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
			case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
			case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
			case "916458d7-a56b-4eb7-8368-7927e6112093":
			case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
			case "01e470ac-e03c-40df-9179-b05c912a3705":
				state = 1;
			break;
			
			case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
			case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
				state = 2;
			break;
			
			default:
			break;

		}
		
		kdsOrder.setState(state);
		
		List<KdsOrderItem> kdsOrderItemList = new ArrayList<>();
		// The loop walks a copy of the receipt's item list. Output items keep that list's
		// iteration order, one KDS item per receipt item.
		List<ReceiptItem> receiptItemList = new ArrayList<>(receipt.getReceiptItemList());
		
		for (ReceiptItem receiptItem : receiptItemList) {
			kdsOrderItemList.add(convert(receiptItem));
		}
		
		kdsOrder.setKdsOrderItemList(kdsOrderItemList);
		
		return kdsOrder;
	}
}
