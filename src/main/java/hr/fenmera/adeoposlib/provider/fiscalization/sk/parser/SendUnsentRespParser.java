/*
 * Hands SEND_UNSENT reply JSON to the static fromJsonString of SendUnsentResp; exceptions pass on
 * unchanged.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.SendUnsentResp;

/**
 * Reply to SEND_UNSENT: how many stored registrations went out and how many still wait.
 */
public class SendUnsentRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return SendUnsentResp.fromJsonString(json);
    }
}
