/*
 * Serves functions whose reply carries no data. It ignores the JSON and always returns null, so
 * the response data stays null even on success.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.parser;

import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaServiceJsonParser;

/**
 * For functions whose reply is only its error fields (register location, print, writes, environment update).
 */
public class EKasaNoResponseDataParser implements EKasaServiceJsonParser {

    @Override
    public Object parse(String json) throws Exception {
        return null;
    }
}
