/*
 * Hands the IDENTIFICATION_READ reply JSON to the library's static fromJsonString; any parse
 * exception passes on to the caller.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.IdentificationReadResp;

/**
 * Reply to IDENTIFICATION_READ: the identity data stored in the protected storage.
 */
public class IdentificationReadRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return IdentificationReadResp.fromJsonString(json);
    }
}
