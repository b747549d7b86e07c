/*
 * Maps RETRIEVE_REQUEST reply JSON through the companion factory of RetrieveRequestResp and
 * returns the result as Object.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.RetrieveRequestResp;

/**
 * Reply to RETRIEVE_REQUEST: one stored registration.
 */
public class RetrieveRequestRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return RetrieveRequestResp.Companion.fromJsonString(json);
    }
}
