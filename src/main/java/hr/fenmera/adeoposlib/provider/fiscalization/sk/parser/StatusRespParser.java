/*
 * Parses STATUS reply JSON into PPEKKStatusResp through its companion factory; callers cast the
 * Object result back to that type.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.PPEKKStatusResp;

/**
 * Reply to STATUS: the state of the protected storage, identity and authentication data, unsent receipts.
 */
public class StatusRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return PPEKKStatusResp.Companion.fromJsonString(json);
    }
}
