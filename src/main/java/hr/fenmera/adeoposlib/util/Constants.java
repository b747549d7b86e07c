/*
 * Central store of the shared string and int constants for the library: Bundle and Intent keys,
 * schema identifiers, device-model names, request codes and a few sentinel values. It has no
 * methods, and every field is static. Most card-payment providers get a block of request keys,
 * response keys and V1 schema strings, one per operation. Some providers have three operations
 * (payment or sale, refund, void), others only two. VOID_OBJECT_TYPES collects some of the void
 * schemas into one array. Apart from that array, the only fields that carry values beyond their
 * literal are the three non-final conversion fields at the end, which any code can reassign at run
 * time.
 */
package hr.fenmera.adeoposlib.util;

/**
 * Holds only static members and declares no constructor, so Java supplies a public no-argument
 * one; an instance would carry no state of its own.
 */
public class Constants {
    /**
     * The qualified forward references are legal here: each referenced field is a compile-time
     * String constant, so its literal is inlined and no entry is null despite being declared
     * further down. The array holds seven schemas, both void variants of the split-void provider
     * plus one void schema per integrated provider. Matching against it is by exact string, so the
     * void schemas declared below but not listed (for example POS_SCHEMA_APHRODITE_VOID_V1,
     * POS_SCHEMA_NEXI_SMART_POS_VOID_V1, POS_SCHEMA_SEVEN_PAY_VOID_V1 and
     * POS_SCHEMA_WORLDLINE_SMART_POS_VOID_V1) will not be found in it.
     */
    public static final String[] VOID_OBJECT_TYPES = new String[] {Constants.POS_SCHEMA_BRABERIX_VOID_REFUND_V1, Constants.POS_SCHEMA_BRABERIX_VOID_PAYMENT_V1, Constants.POS_SCHEMA_WORLDLINE_VOID_V1, Constants.POS_SCHEMA_PAYTEN_VOID_V1, Constants.POS_SCHEMA_ZENRIVEL_INTEGRATED_VOID_V1, Constants.POS_SCHEMA_UNIBRIDGE_VOID_V1, Constants.POS_SCHEMA_MYPOS_INTEGRATED_VOID_V1};

    /**
     * These Bundle keys use a value equal to the field name minus the BUNDLE_KEY_ prefix, so
     * reading and writing code must both use the constant, not a retyped literal, to stay in step.
     */
    public static final String BUNDLE_KEY_IS_ACTIVATION_CALLING_ACTIVITY = "IS_ACTIVATION_CALLING_ACTIVITY";
    public static final String BUNDLE_KEY_ACTIVATION_MESSAGE = "ACTIVATION_MESSAGE";
    public static final String BUNDLE_KEY_ACTIVATION_TITLE = "ACTIVATION_TITLE";
    public static final String BUNDLE_KEY_ACTIVATION_WARNING_EXISTS = "ACTIVATION_WARNING_EXISTS";
    public static final String BUNDLE_KEY_START_DEMO_LOGIN = "START_DEMO_LOGIN";

    /**
     * This group has four request keys (payment, refund, abort, check status) but only one
     * response key, KEY_MPP_TRANSACTION_RESPONSE, so a reader of the response cannot tell the
     * operation from the key alone. There are only two schemas, for payment and refund.
     */
    public static final String MOBILE_SCHEMA_MPP_PAYMENT_V1 = "MOBILE_SCHEMA_MPP_PAYMENT_V1";
    public static final String MOBILE_SCHEMA_MPP_REFUND_V1 = "MOBILE_SCHEMA_MPP_REFUND_V1";
    /**
     * Three operations (sale, refund, void), each with a schema and a matching request/response
     * key pair further down, so a sale flow pairs POS_SCHEMA_APHRODITE_SALE_V1 with the
     * SALE_REQUEST and SALE_RESPONSE keys.
     */
    public static final String POS_SCHEMA_APHRODITE_SALE_V1 = "POS_SCHEMA_APHRODITE_SALE_V1";
    public static final String POS_SCHEMA_APHRODITE_REFUND_V1 = "POS_SCHEMA_APHRODITE_REFUND_V1";
    public static final String POS_SCHEMA_APHRODITE_VOID_V1 = "POS_SCHEMA_APHRODITE_VOID_V1";
    public static final String KEY_APHRODITE_TRANSACTION_SALE_REQUEST = "KEY_APHRODITE_TRANSACTION_SALE_REQUEST";
    public static final String KEY_APHRODITE_TRANSACTION_SALE_RESPONSE = "KEY_APHRODITE_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_APHRODITE_TRANSACTION_REFUND_REQUEST = "KEY_APHRODITE_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_APHRODITE_TRANSACTION_REFUND_RESPONSE = "KEY_APHRODITE_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_APHRODITE_TRANSACTION_VOID_REQUEST = "KEY_APHRODITE_TRANSACTION_VOID_REQUEST";
    public static final String KEY_APHRODITE_TRANSACTION_VOID_RESPONSE = "KEY_APHRODITE_TRANSACTION_VOID_RESPONSE";
    public static final String KEY_MPP_TRANSACTION_PAYMENT_REQUEST = "KEY_MPP_TRANSACTION_PAYMENT_REQUEST";
    public static final String KEY_MPP_TRANSACTION_REFUND_REQUEST = "KEY_MPP_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_MPP_TRANSACTION_ABORT_REQUEST = "KEY_MPP_TRANSACTION_ABORT_REQUEST";
    public static final String KEY_MPP_TRANSACTION_CHECK_STATUS_REQUEST = "KEY_MPP_TRANSACTION_CHECK_STATUS_REQUEST";
    public static final String KEY_MPP_TRANSACTION_RESPONSE = "KEY_MPP_TRANSACTION_RESPONSE";

    /**
     * One generic request/response key pair, not split by operation; the operation is carried
     * separately by the APP_2_APP_REQUEST_TYPE_* values below.
     */
    public static final String KEY_APP_2_APP_REQUEST = "KEY_APP_2_APP_REQUEST";
    public static final String KEY_APP_2_APP_RESPONSE = "KEY_APP_2_APP_RESPONSE";

    public static final String KEY_EKASA_REQUEST = "KEY_EKASA_REQUEST";
    public static final String KEY_EKASA_RESPONSE = "KEY_EKASA_RESPONSE";

    /**
     * Request type names are mixed-case, unlike the upper-case keys above, so an equals check
     * against them is case-sensitive and "getstatus" would not match GetStatus.
     */
    public static final String APP_2_APP_REQUEST_TYPE_GET_APP_VERSION = "GetAppVersion";
    public static final String APP_2_APP_REQUEST_TYPE_GET_STATUS = "GetStatus";
    public static final String APP_2_APP_REQUEST_TYPE_PRINT_RECEIPT = "PrintReceipt";
    public static final String APP_2_APP_REQUEST_TYPE_CREATE_RECEIPT = "CreateReceipt";
    /**
     * Extra names for the request payload and for the three response parts (message, result code,
     * result); each value is distinct, so the result code and the result can travel in the same
     * Intent without overwriting each other.
     */
    public static final String APP_2_APP_REQUEST_EXTRA = "posRequest";
    public static final String APP_2_APP_RESPONSE_MESSAGE_EXTRA = "posResultMessage";
    public static final String APP_2_APP_RESPONSE_RESULT_CODE_EXTRA = "posResultCode";
    public static final String APP_2_APP_RESPONSE_RESULT_EXTRA = "posResult";

    /**
     * Printer model identifiers; every value in this list is distinct, so a stored printer setting
     * maps to exactly one constant here. Several values recur in other categories ("Aphrodite",
     * "Printecxpos", "AClass", "Citaq", "WorldlineSmartPOS"), so a bare string does not show
     * whether it names a printer, card terminal, RFID reader or LCD.
     */
    public static final String PRINTER_APHRODITE = "Aphrodite";
    public static final String PRINTER_GALMELIA_X_POS = "Printecxpos";
    public static final String PRINTER_NAVIATECUSB = "NaviaTECUSB";
    public static final String PRINTER_SUNMI57 = "Sunmi57";
    public static final String PRINTER_SUNMI80 = "Sunmi80";
    public static final String PRINTER_ACLASS = "AClass";
    public static final String PRINTER_CITAQ = "Citaq";
    public static final String PRINTER_RONGTABT = "RongtaBT";
    public static final String PRINTER_RONGTABTDIACRITIC = "RongtaBTDiacritic";
    public static final String PRINTER_ZCS = "ZCS";
    public static final String PRINTER_HAODEXIN = "Haodexin";
    public static final String PRINTER_SUNMIGENERIC57 = "SunmiGeneric57";
    public static final String PRINTER_GENERICUSB80 = "GenericUSB80";
    public static final String PRINTER_BT_INSTANT = "GenericBTInstant";
    public static final String PRINTER_WORLDLINE_SMART_POS = "WorldlineSmartPOS";

    /**
     * Continues the printer list with the same uniqueness; "Ciontek", "Ciontek/Geneko" and
     * "CiontekCS10" are three separate values, so a prefix match on "Ciontek" would catch all
     * three while an equals check picks one.
     */
    public static final String PRINTER_CASTLES_SATURN = "CastlesSaturn";
    public static final String PRINTER_TELPOTPS = "TelpoTPS";
    public static final String PRINTER_CIONTEK = "Ciontek";
    public static final String PRINTER_CIONTEK_GENEKO = "Ciontek/Geneko";
    public static final String PRINTER_CIONTEK_CS10 = "CiontekCS10";
    public static final String PRINTER_PAYTENCASTLES = "PaytenCastles";
    public static final String PRINTER_PAX_A920_PRO = "PaxA920Pro";
    public static final String PRINTER_MYPOSA920 = "MyPosA920";

    /**
     * Card-payment provider identifiers, all distinct within this list. Field names and values do
     * not always agree, for example CARD_PAYMENT_UNIPOSINTEGRATED holds "ZenrivelIntegrated", so
     * code must compare against the constant, not a string built from its name.
     */
    public static final String CARD_PAYMENT_APHRODITE = "Aphrodite";
    public static final String CARD_PAYMENT_X_POS = "Printecxpos";
    public static final String CARD_PAYMENT_HANDPOINTHILITE = "BraberixHiLite";
    public static final String CARD_PAYMENT_WORLDLINE = "Worldline";
    public static final String CARD_PAYMENT_WORLDLINE_SMART_POS = "WorldlineSmartPOS";
    public static final String CARD_PAYMENT_PAYTEN = "Payten";
    public static final String CARD_PAYMENT_UNIPOSINTEGRATED = "ZenrivelIntegrated";
    public static final String CARD_PAYMENT_UNIBRIGDE = "Unibridge";
    public static final String CARD_PAYMENT_MYPOSA920CARDINTEGRATED = "MyPosA920CardIntegrated";
    public static final String CARD_PAYMENT_TEYA = "Teya";
    public static final String CARD_PAYMENT_VIVA = "Viva";
    public static final String CARD_PAYMENT_NEXI_SMART_POS = "NexiSmartPOS";
    public static final String CARD_PAYMENT_SEVEN_PAY = "7Pay";

    /**
     * Braberix keeps a separate void for payments and for refunds. Both void schemas appear in
     * VOID_OBJECT_TYPES.
     */
    public static final String KEY_BRABERIX_TRANSACTION_PAYMENT_REQUEST = "KEY_BRABERIX_TRANSACTION_PAYMENT_REQUEST";
    /**
     * Request keys for the four operations of the split-void provider; each has a response key in
     * the next block and a schema in the block after that.
     */
    public static final String KEY_BRABERIX_TRANSACTION_REFUND_REQUEST = "KEY_BRABERIX_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_BRABERIX_TRANSACTION_VOID_PAYMENT_REQUEST = "KEY_BRABERIX_TRANSACTION_VOID_PAYMENT_REQUEST";
    public static final String KEY_BRABERIX_TRANSACTION_VOID_REFUND_REQUEST = "KEY_BRABERIX_TRANSACTION_VOID_REFUND_REQUEST";

    public static final String KEY_BRABERIX_TRANSACTION_PAYMENT_RESPONSE = "KEY_BRABERIX_TRANSACTION_PAYMENT_RESPONSE";
    public static final String KEY_BRABERIX_TRANSACTION_REFUND_RESPONSE = "KEY_BRABERIX_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_BRABERIX_TRANSACTION_VOID_PAYMENT_RESPONSE = "KEY_BRABERIX_TRANSACTION_VOID_PAYMENT_RESPONSE";
    public static final String KEY_BRABERIX_TRANSACTION_VOID_REFUND_RESPONSE = "KEY_BRABERIX_TRANSACTION_VOID_REFUND_RESPONSE";

    /**
     * Of these four schemas only the two VOID ones are in VOID_OBJECT_TYPES; payment and refund
     * schemas are never matched by that array.
     */
    public static final String POS_SCHEMA_BRABERIX_PAYMENT_V1 = "POS_SCHEMA_BRABERIX_PAYMENT_V1";
    public static final String POS_SCHEMA_BRABERIX_VOID_PAYMENT_V1 = "POS_SCHEMA_BRABERIX_VOID_PAYMENT_V1";
    public static final String POS_SCHEMA_BRABERIX_REFUND_V1 = "POS_SCHEMA_BRABERIX_REFUND_V1";
    public static final String POS_SCHEMA_BRABERIX_VOID_REFUND_V1 = "POS_SCHEMA_BRABERIX_VOID_REFUND_V1";

    /**
     * Sale, refund and void each get their own request and response key and schema, and only the
     * void schema of this group appears in VOID_OBJECT_TYPES.
     */
    public static final String KEY_WORLDLINE_TRANSACTION_SALE_REQUEST = "KEY_WORLDLINE_TRANSACTION_SALE_REQUEST";
    public static final String KEY_WORLDLINE_TRANSACTION_REFUND_REQUEST = "KEY_WORLDLINE_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_WORLDLINE_TRANSACTION_VOID_REQUEST = "KEY_WORLDLINE_TRANSACTION_VOID_REQUEST";

    public static final String KEY_WORLDLINE_TRANSACTION_SALE_RESPONSE = "KEY_WORLDLINE_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_WORLDLINE_TRANSACTION_REFUND_RESPONSE = "KEY_WORLDLINE_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_WORLDLINE_TRANSACTION_VOID_RESPONSE = "KEY_WORLDLINE_TRANSACTION_VOID_RESPONSE";

    public static final String POS_SCHEMA_WORLDLINE_SALE_V1 = "POS_SCHEMA_WORLDLINE_SALE_V1";
    public static final String POS_SCHEMA_WORLDLINE_REFUND_V1 = "POS_SCHEMA_WORLDLINE_REFUND_V1";
    public static final String POS_SCHEMA_WORLDLINE_VOID_V1 = "POS_SCHEMA_WORLDLINE_VOID_V1";

    /**
     * This smart-POS group declares schemas only; no request or response keys for it exist in this
     * class.
     */
    public static final String POS_SCHEMA_WORLDLINE_SMART_POS_SALE_V1 = "POS_SCHEMA_WORLDLINE_SMART_POS_SALE_V1";
    public static final String POS_SCHEMA_WORLDLINE_SMART_POS_REFUND_V1 = "POS_SCHEMA_WORLDLINE_SMART_POS_REFUND_V1";
    public static final String POS_SCHEMA_WORLDLINE_SMART_POS_VOID_V1 = "POS_SCHEMA_WORLDLINE_SMART_POS_VOID_V1";

    /**
     * Same three-operation shape as the group above: request keys, response keys, then schemas,
     * with only the VOID schema in VOID_OBJECT_TYPES.
     */
    public static final String KEY_PAYTEN_TRANSACTION_SALE_REQUEST = "KEY_PAYTEN_TRANSACTION_SALE_REQUEST";
    public static final String KEY_PAYTEN_TRANSACTION_REFUND_REQUEST = "KEY_PAYTEN_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_PAYTEN_TRANSACTION_VOID_REQUEST = "KEY_PAYTEN_TRANSACTION_VOID_REQUEST";

    public static final String KEY_PAYTEN_TRANSACTION_SALE_RESPONSE = "KEY_PAYTEN_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_PAYTEN_TRANSACTION_REFUND_RESPONSE = "KEY_PAYTEN_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_PAYTEN_TRANSACTION_VOID_RESPONSE = "KEY_PAYTEN_TRANSACTION_VOID_RESPONSE";

    public static final String POS_SCHEMA_PAYTEN_SALE_V1 = "POS_SCHEMA_PAYTEN_SALE_V1";
    public static final String POS_SCHEMA_PAYTEN_REFUND_V1 = "POS_SCHEMA_PAYTEN_REFUND_V1";
    public static final String POS_SCHEMA_PAYTEN_VOID_V1 = "POS_SCHEMA_PAYTEN_VOID_V1";

    /**
     * This group says PAYMENT rather than SALE for the first operation, so code that builds key
     * names by operation word would need the right word per provider.
     */
    public static final String KEY_ZENRIVEL_INTEGRATED_TRANSACTION_PAYMENT_REQUEST = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_PAYMENT_REQUEST";
    public static final String KEY_ZENRIVEL_INTEGRATED_TRANSACTION_REFUND_REQUEST = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_ZENRIVEL_INTEGRATED_TRANSACTION_VOID_REQUEST = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_VOID_REQUEST";

    public static final String KEY_ZENRIVEL_INTEGRATED_TRANSACTION_PAYMENT_RESPONSE = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_PAYMENT_RESPONSE";
    public static final String KEY_ZENRIVEL_INTEGRATED_TRANSACTION_REFUND_RESPONSE = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_ZENRIVEL_INTEGRATED_TRANSACTION_VOID_RESPONSE = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_VOID_RESPONSE";

    public static final String POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1 = "POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1";
    public static final String POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1 = "POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1";
    public static final String POS_SCHEMA_ZENRIVEL_INTEGRATED_VOID_V1 = "POS_SCHEMA_ZENRIVEL_INTEGRATED_VOID_V1";

    /**
     * Three-operation group using PAYMENT, REFUND and VOID; its void schema is in
     * VOID_OBJECT_TYPES and its request codes are the 0x3D5 to 0x3D7 triple below.
     */
    public static final String KEY_UNIBRIDGE_TRANSACTION_PAYMENT_REQUEST = "KEY_UNIBRIDGE_TRANSACTION_PAYMENT_REQUEST";
    public static final String KEY_UNIBRIDGE_TRANSACTION_REFUND_REQUEST = "KEY_UNIBRIDGE_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_UNIBRIDGE_TRANSACTION_VOID_REQUEST = "KEY_UNIBRIDGE_TRANSACTION_VOID_REQUEST";

    public static final String KEY_UNIBRIDGE_TRANSACTION_PAYMENT_RESPONSE = "KEY_UNIBRIDGE_TRANSACTION_PAYMENT_RESPONSE";
    public static final String KEY_UNIBRIDGE_TRANSACTION_REFUND_RESPONSE = "KEY_UNIBRIDGE_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_UNIBRIDGE_TRANSACTION_VOID_RESPONSE = "KEY_UNIBRIDGE_TRANSACTION_VOID_RESPONSE";

    public static final String POS_SCHEMA_UNIBRIDGE_PAYMENT_V1 = "POS_SCHEMA_UNIBRIDGE_PAYMENT_V1";
    public static final String POS_SCHEMA_UNIBRIDGE_REFUND_V1 = "POS_SCHEMA_UNIBRIDGE_REFUND_V1";
    public static final String POS_SCHEMA_UNIBRIDGE_VOID_V1 = "POS_SCHEMA_UNIBRIDGE_VOID_V1";

    /**
     * Three-operation group whose void schema is in VOID_OBJECT_TYPES and whose request codes are
     * the 0x303 to 0x305 triple below.
     */
    public static final String KEY_MYPOS_INTEGRATED_TRANSACTION_PAYMENT_REQUEST = "KEY_MYPOS_INTEGRATED_TRANSACTION_PAYMENT_REQUEST";
    public static final String KEY_MYPOS_INTEGRATED_TRANSACTION_REFUND_REQUEST = "KEY_MYPOS_INTEGRATED_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_MYPOS_INTEGRATED_TRANSACTION_VOID_REQUEST = "KEY_MYPOS_INTEGRATED_TRANSACTION_VOID_REQUEST";

    public static final String KEY_MYPOS_INTEGRATED_TRANSACTION_PAYMENT_RESPONSE = "KEY_MYPOS_INTEGRATED_TRANSACTION_PAYMENT_RESPONSE";
    public static final String KEY_MYPOS_INTEGRATED_TRANSACTION_REFUND_RESPONSE = "KEY_MYPOS_INTEGRATED_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_MYPOS_INTEGRATED_TRANSACTION_VOID_RESPONSE = "KEY_MYPOS_INTEGRATED_TRANSACTION_VOID_RESPONSE";

    public static final String POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1 = "POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1";
    public static final String POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1 = "POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1";
    public static final String POS_SCHEMA_MYPOS_INTEGRATED_VOID_V1 = "POS_SCHEMA_MYPOS_INTEGRATED_VOID_V1";

    /**
     * Only two operations: sale, and a single CANCEL_REFUND key covering both cancel and refund,
     * with no separate void. The next group and the KEY_X_POS group further down have the same
     * two-operation shape.
     */
    public static final String KEY_VIVA_TRANSACTION_SALE_REQUEST = "KEY_VIVA_TRANSACTION_SALE_REQUEST";
    public static final String KEY_VIVA_TRANSACTION_CANCEL_REFUND_REQUEST = "KEY_VIVA_TRANSACTION_CANCEL_REFUND_REQUEST";

    public static final String KEY_VIVA_TRANSACTION_SALE_RESPONSE = "KEY_VIVA_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_VIVA_TRANSACTION_CANCEL_REFUND_RESPONSE = "KEY_VIVA_TRANSACTION_CANCEL_REFUND_RESPONSE";

    public static final String POS_SCHEMA_VIVA_SALE_V1 = "POS_SCHEMA_VIVA_SALE_V1";
    public static final String POS_SCHEMA_VIVA_CANCEL_REFUND_V1 = "POS_SCHEMA_VIVA_CANCEL_REFUND_V1";

    public static final String KEY_TEYA_TRANSACTION_SALE_REQUEST = "KEY_TEYA_TRANSACTION_SALE_REQUEST";
    public static final String KEY_TEYA_TRANSACTION_CANCEL_REFUND_REQUEST = "KEY_TEYA_TRANSACTION_CANCEL_REFUND_REQUEST";

    public static final String KEY_TEYA_TRANSACTION_SALE_RESPONSE = "KEY_TEYA_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_TEYA_TRANSACTION_CANCEL_REFUND_RESPONSE = "KEY_TEYA_TRANSACTION_CANCEL_REFUND_RESPONSE";

    public static final String POS_SCHEMA_TEYA_SALE_V1 = "POS_SCHEMA_TEYA_SALE_V1";
    public static final String POS_SCHEMA_TEYA_CANCEL_REFUND_V1 = "POS_SCHEMA_TEYA_CANCEL_REFUND_V1";

    /**
     * Three operations with separate sale, refund and void keys.
     */
    public static final String KEY_NEXI_SMART_POS_TRANSACTION_SALE_REQUEST = "KEY_NEXI_SMART_POS_TRANSACTION_SALE_REQUEST";
    public static final String KEY_NEXI_SMART_POS_TRANSACTION_REFUND_REQUEST = "KEY_NEXI_SMART_POS_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_NEXI_SMART_POS_TRANSACTION_VOID_REQUEST = "KEY_NEXI_SMART_POS_TRANSACTION_VOID_REQUEST";

    public static final String KEY_NEXI_SMART_POS_TRANSACTION_SALE_RESPONSE = "KEY_NEXI_SMART_POS_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_NEXI_SMART_POS_TRANSACTION_REFUND_RESPONSE = "KEY_NEXI_SMART_POS_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_NEXI_SMART_POS_TRANSACTION_VOID_RESPONSE = "KEY_NEXI_SMART_POS_TRANSACTION_VOID_RESPONSE";

    /**
     * The void schema here is not in VOID_OBJECT_TYPES, so a membership check on that array
     * returns false for it.
     */
    public static final String POS_SCHEMA_NEXI_SMART_POS_SALE_V1 = "POS_SCHEMA_NEXI_SMART_POS_SALE_V1";
    public static final String POS_SCHEMA_NEXI_SMART_POS_REFUND_V1 = "POS_SCHEMA_NEXI_SMART_POS_REFUND_V1";
    public static final String POS_SCHEMA_NEXI_SMART_POS_VOID_V1 = "POS_SCHEMA_NEXI_SMART_POS_VOID_V1";

    public static final String KEY_SEVEN_PAY_TRANSACTION_SALE_REQUEST = "KEY_SEVEN_PAY_TRANSACTION_SALE_REQUEST";
    public static final String KEY_SEVEN_PAY_TRANSACTION_REFUND_REQUEST = "KEY_SEVEN_PAY_TRANSACTION_REFUND_REQUEST";
    public static final String KEY_SEVEN_PAY_TRANSACTION_VOID_REQUEST = "KEY_SEVEN_PAY_TRANSACTION_VOID_REQUEST";

    public static final String KEY_SEVEN_PAY_TRANSACTION_SALE_RESPONSE = "KEY_SEVEN_PAY_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_SEVEN_PAY_TRANSACTION_REFUND_RESPONSE = "KEY_SEVEN_PAY_TRANSACTION_REFUND_RESPONSE";
    public static final String KEY_SEVEN_PAY_TRANSACTION_VOID_RESPONSE = "KEY_SEVEN_PAY_TRANSACTION_VOID_RESPONSE";

    /**
     * As with the group above, POS_SCHEMA_SEVEN_PAY_VOID_V1 is not in VOID_OBJECT_TYPES.
     */
    public static final String POS_SCHEMA_SEVEN_PAY_SALE_V1 = "POS_SCHEMA_SEVEN_PAY_SALE_V1";
    public static final String POS_SCHEMA_SEVEN_PAY_REFUND_V1 = "POS_SCHEMA_SEVEN_PAY_REFUND_V1";
    public static final String POS_SCHEMA_SEVEN_PAY_VOID_V1 = "POS_SCHEMA_SEVEN_PAY_VOID_V1";

    /**
     * Two operations, sale and a combined CANCEL_REFUND, each with request and response keys and a
     * schema.
     */
    public static final String KEY_X_POS_TRANSACTION_SALE_REQUEST = "KEY_X_POS_TRANSACTION_SALE_REQUEST";
    public static final String KEY_X_POS_TRANSACTION_CANCEL_REFUND_REQUEST = "KEY_X_POS_TRANSACTION_CANCEL_REFUND_REQUEST";

    public static final String KEY_X_POS_TRANSACTION_SALE_RESPONSE = "KEY_X_POS_TRANSACTION_SALE_RESPONSE";
    public static final String KEY_X_POS_TRANSACTION_CANCEL_REFUND_RESPONSE = "KEY_X_POS_TRANSACTION_CANCEL_REFUND_RESPONSE";

    public static final String POS_SCHEMA_X_POS_SALE_V1 = "POS_SCHEMA_X_POS_SALE_V1";
    public static final String POS_SCHEMA_X_POS_CANCEL_REFUND_V1 = "POS_SCHEMA_X_POS_CANCEL_REFUND_V1";

    /**
     * RFID reader identifiers; "AClass" here is the same string as PRINTER_ACLASS and LCD_ACLASS.
     */
    public static final String RFID_ACS = "ACS";
    public static final String RFID_GENERICNFC = "GenericNFC";
    public static final String RFID_ACLASS = "AClass";
    public static final String RFID_SUNMI = "Sunmi";

    /**
     * Kept as strings so the leading zero of "0100" survives; parsing these to int would make
     * "0100" equal 100 and lose the four-digit form.
     */
    public static final String RESPONSE_CODE_PIN_OK = "0100";
    public static final String RESPONSE_CODE_PIN_NOT_OK = "2100";
    public static final String RESPONSE_CODE_PIN_NEEDED = "1500";

    /**
     * Fully qualified action strings for the two integrated providers' void operations; both end
     * in ".transaction.VOID_EX" and differ only in their prefix.
     */
    public static final String ZENRIVEL_VOID_EX = "pl.payone.transaction.VOID_EX";
    public static final String MYPOS_VOID_EX = "com.fenlalio.transaction.VOID_EX";

    /**
     * LCD identifiers; "AClass" and "Citaq" equal the printer and RFID values of the same name.
     */
    public static final String LCD_ACLASS = "AClass";
    public static final String LCD_CITAQ = "Citaq";
    public static final String LCD_SUNMI7 = "Sunmi7";

    /**
     * Tags and unique work names are kept apart: each tag differs from its work name
     * ("POS_JOBS_WORKER" vs "POS_JOBS_WORK"), so a lookup by one will not find work registered
     * under the other.
     */
    public static final String POS_JOBS_WORKER_TAG = "POS_JOBS_WORKER";
    public static final String POS_JOBS_UNIQUE_WORK_NAME = "POS_JOBS_WORK";
    public static final String ID_TOKEN_WORKER_TAG = "ID_TOKEN_WORKER";
    public static final String ID_TOKEN_UNIQUE_WORK_NAME = "ID_TOKEN_WORK";

    /**
     * Two-letter ISO 3166 country codes; each field name equals its value.
     */
    public static final String HR = "HR";
    public static final String SI = "SI";
    public static final String RS = "RS";
    public static final String AL = "AL";
    public static final String ME = "ME";
    public static final String CZ = "CZ";
    public static final String SK = "SK";

    /**
     * Only these three printers are grouped as 80 mm; any printer not listed is absent from a
     * membership check. "Citaq" is also LCD_CITAQ, so a check against this array with an LCD
     * setting would match too.
     */
    public static final String[] PRINTER_80_MM = {PRINTER_CITAQ, PRINTER_SUNMI80, PRINTER_GENERICUSB80};

    /**
     * Request codes come in consecutive payment/refund/void triples per provider, here 0x303,
     * 0x304 and 0x305. The three triples do not overlap, so one result handler can tell provider
     * and operation from the code alone.
     */
    public static final int REQUEST_CODE_MYPOS_PAYMENT = 0x303;
    public static final int REQUEST_CODE_MYPOS_REFUND = 0x304;
    public static final int REQUEST_CODE_MYPOS_VOID = 0x305;

    public static final int REQUEST_CODE_ZENRIVEL_PAYMENT = 0x371;
    public static final int REQUEST_CODE_ZENRIVEL_REFUND = 0x372;
    public static final int REQUEST_CODE_ZENRIVEL_VOID = 0x373;

    public static final int REQUEST_CODE_UNIBRIDGE_PAYMENT = 0x3D5;
    public static final int REQUEST_CODE_UNIBRIDGE_REFUND = 0x3D6;
    public static final int REQUEST_CODE_UNIBRIDGE_VOID = 0x3D7;

    /**
     * Action strings for the four USB permission requests; each value is different, so each
     * permission result can be matched to its own device type.
     */
    public static final String ACTION_USB_PERMISSION_ACS_NFC = "hr.fenmera.adeopos.USB_PERMISSION_ACS_NFC";
    public static final String ACTION_USB_PERMISSION_PL1230HXDS_CASH_DRAWER = "hr.fenmera.adeopos.test.ACTION_USB_PERMISSION_PL1230HXDS_CASH_DRAWER";
    public static final String ACTION_USB_PERMISSION_NAVIATEC_PRINTER = "hr.fenmera.adeopos.ACTION_USB_PERMISSION_NAVIATEC_PRINTER";
    public static final String ACTION_USB_PERMISSION_CITAQ_LCD = "hr.fenmera.adeopos.ACTION_USB_PERMISSION_CITAQ_LCD";

    /**
     * Sentinels for the card-payment void time limit: -1, 0 and -2 are all different. Zero means
     * no time limit, not an immediate cutoff, so a limit check must test these values before
     * treating the number as a length.
     */
    public static final int CARD_PAYMENT_VOID_NOT_USED = -1;
    public static final int CARD_PAYMENT_VOID_NO_TIME_LIMIT = 0;
    public static final int CARD_PAYMENT_VOID_SAME_DAY_UNTIL_MIDNIGHT = -2;

    /**
     * Unlike the rest of the class these three fields are not final, so they are not compile-time
     * constants: they are read at run time, and any assignment changes the value for every caller
     * in the process.
     */
    public static double KN_TO_EUR_CONVERSION_FACTOR = 7.53450;
    /**
     * Start and end of the conversion window as ISO yyyy-MM-dd strings, so they can be parsed with
     * a standard ISO date parser or compared lexically with other ISO dates.
     */
    public static String KN_TO_EUR_CONVERSION_DATE = "2023-01-01";
    public static String KN_TO_EUR_CONVERSION_DATE_END = "2024-01-01";
}
