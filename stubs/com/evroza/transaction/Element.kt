// Stand-in for the Nexi SmartPOS SDK's transaction elements (the SDK is not served by any registry).
// Each element is a BER-TLV tag: EMV tags where the EMV book defines one, private DF81xx tags otherwise.
package com.evroza.transaction

enum class Element(val tag: Int) {
    APPLICATION_TRANSACTION_TYPE(0x9C),
    AMOUNT_AUTHORISED(0x9F02),
    TRANSACTION_CURRENCY_CODE(0x5F2A),
    TRANSACTION_CURRENCY_EXPONENT(0x5F36),
    TRANSACTION_DATE(0x9A),
    TRANSACTION_TIME(0x9F21),
    TID(0x9F1C),
    MID(0x9F16),
    APPLICATION_LABEL(0x50),
    APPLICATION_IDENTIFIER_TERMINAL(0x9F06),
    ISSUER_TRANSACTION_CERTIFICATE(0x9F26),
    AUTHORISATION_CODE(0x89),
    POS_ENTRY_MODE(0x9F39),
    MASKED_PAN(0xDF8101),
    ACTIVE_TERMINAL_NAME(0xDF8102),
    INVOICE_NUMBER(0xDF8103),
    BATCH_NUMBER(0xDF8104),
    SHIFT_NUMBER(0xDF8105),
    CARD_BRAND_NAME(0xDF8106),
    HOST_RESPONSE_TEXT(0xDF8107),
    RECEIPT_TOTALS(0xDF8108);

    companion object {
        fun fromTag(tag: Int): Element? = entries.firstOrNull { it.tag == tag }
    }
}
