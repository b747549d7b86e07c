/*
 * Passes the PRINT_UNSENT reply JSON to the static factory of PrintUnsentRegistrationsResp; the
 * result is returned as Object, so callers cast it to that type.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.PrintUnsentRegistrationsResp;

/**
 * Reply to PRINT_UNSENT: how many unsent registrations were printed.
 */
public class PrintUnsentRegistrationsRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return PrintUnsentRegistrationsResp.fromJsonString(json);
    }
}
