/*
 * Turns REGISTER_RECEIPT reply JSON into RegisterReceiptResp through its Kotlin companion factory;
 * parse failures are thrown to the caller.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.RegisterReceiptResp;

/**
 * Reply to REGISTER_RECEIPT: the registered receipt (receiptId, okp, createDate, ...).
 */
public class RegisterReceiptRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return RegisterReceiptResp.Companion.fromJsonString(json);
    }
}
