/*
 * Each implementation maps one function's reply JSON to that function's response object.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk;

/**
 * Turns the response JSON of one eKasa function into its data object.
 */
public interface EKasaServiceJsonParser {

    Object parse(String json) throws Exception;
}
