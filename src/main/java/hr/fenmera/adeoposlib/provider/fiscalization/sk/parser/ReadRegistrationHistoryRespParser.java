/*
 * Parses READ_REGISTRATION_HISTORY replies through Companion.fromJsonString, the way a Kotlin
 * companion-object factory is reached from Java.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

import sk.galmelia.ekasalib.model.resp.ReadRegistrationHistoryResp;

/**
 * Reply to READ_REGISTRATION_HISTORY: the registrations kept by the eKasa app.
 */
public class ReadRegistrationHistoryRespParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return ReadRegistrationHistoryResp.Companion.fromJsonString(json);
    }
}
