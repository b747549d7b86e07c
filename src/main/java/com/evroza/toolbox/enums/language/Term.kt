/*
 * Defines the fixed catalogue of user-facing texts. Each constant pairs a dotted lookup id with an
 * English fallback text, and a constant that gives no fallback gets "[MISSING]". Constants are
 * grouped by the id's first segment (main, trx, init, status, tip and so on), but that is only a
 * naming scheme: nothing in the class parses the id. Storage goes through the constant's Kotlin
 * name rather than its id. serialize writes the name, and the two companion functions map a name
 * back, one by throwing on an unknown string and one by returning null. So renaming a constant
 * affects stored strings, while editing an id or a fallback text does not.
 */
package com.evroza.toolbox.enums.language

/**
 * Silences unused-declaration warnings for this enum's constants and members. The constructor
 * takes the lookup id first and the fallback text second. Leaving out the second gives the literal
 * "[MISSING]", the same text that Missing declares explicitly.
 */
@Suppress("Unused")
enum class Term(val id: String, val default: String = "[MISSING]") {
    // General
    Amount("main.amount", "Amount"),
    /**
     * Ids are unique across the whole enum even where the English reads the same. For example,
     * main.purchase (no fallback) and trx.purchase (fallback Purchase) are separate keys that can
     * be translated independently.
     */
    Balance("main.balance", "Balance"),
    PointsBalance("main.points_balance", "Points balance"),
    Adjusted("main.adjusted", "Adjusted"),
    Approved("main.approved", "Approved"),
    AuthCode("main.auth_code", "Auth"),
    Back("main.back", "Back"),
    Batch("main.batch", "Batch"),
    Canceled("main.canceled", "Canceled"),
    Card("main.card", "Card"),
    CardNumber("main.card_number", "Card no."),
    Close("main.close", "Close"),
    Confirm("main.confirm", "Confirm"),
    Date("main.date", "Date"),
    Declined("main.declined","Declined"),
    Grace("main.grace","Grace"),
    Information("main.information","Information"),
    Initialisation("main.initialisation","Initialisation"),
    Instalments("main.instalments","Instalments"),
    Invoice("main.invoice", "Invoice"),
    InvoiceID("main.invoice_id", "Invoice ID"),
    /**
     * Logon has no fallback text, so wherever its id is untranslated the constructor default
     * "[MISSING]" is what shows. The same holds for Purchase, Transactions, User and Welcome in
     * this block.
     */
    Logon("main.logon"),
    Manual("main.manual","Manual"),
    MerchantID("main.merchant_id", "Merchant ID"),
    /**
     * Missing spells out the same text the constructor uses as its default. An entry that lacks
     * its own fallback and this entry therefore look identical when untranslated.
     */
    Missing("main.missing","[MISSING]"),
    NoNetwork("main.no_network","No network connection"),
    Ok("main.ok","OK"),
    OSVersion("main.os_version", "OS version"),
    PreauthCode("main.preauth_code", "Preauth code"),
    PrintKeys("main.print_keys", "Print keys"),
    Purchase("main.purchase"),
    Restart("main.restart", "Restart"),
    Retry("main.retry", "Retry"),
    RRN("main.rrn", "RRN"),
    /**
     * Search and Terminal keep upper-case fallbacks. The enum stores each text exactly as written
     * and does no case conversion, so any capitalisation shown comes from here or from a
     * translation.
     */
    Search("main.search", "SEARCH"),
    SerialNo("main.serial_no", "Serial no."),
    Status("main.status", "Status"),
    TerminalID("main.terminal_id", "Terminal ID"),
    Time("main.time", "Time"),
    Total("main.total", "Total"),
    TotalsReport("main.totals_report","Totals Report"),
    Transaction("main.transaction", "Transaction"),
    Transactions("main.transactions"),
    User("main.user"),
    UPID("main.upid", "UPID code"),
    Version("main.version", "Version"),
    Welcome("main.welcome"),

    Terminal("main.terminal", "TERMINAL"),

    // Transactions
    TrxPurchase("trx.purchase", "Purchase"),
    TrxPurchaseTip("trx.purchase_tip", "Purchase with tip"),
    TrxTip("trx.tip", "Tip"),
    TrxPurchaseCashback("trx.purchase_cashback", "Purchase with cashback"),
    TrxCashback("trx.cashback", "Cashback"),
    /**
     * Constant names do not always mirror the id. TrxPurchaseVoid maps to trx.void and
     * TrxTipAdjust to trx.adjust, so find the key through the constant rather than deriving the id
     * from the name.
     */
    TrxPurchaseVoid("trx.void", "Void"),
    TrxTipAdjust("trx.adjust", "Tip Adjustment"),
    TrxPurchaseRefund("trx.refund", "Refund"),
    /**
     * Installment is spelled with two l's in this constant and id, while Instalments and
     * PaymentInstalments use one. Ids are plain strings, so the two spellings are different keys.
     */
    TrxInstallmentPurchase("trx.installment", "Installment Purchase"),
    TrxPreauth("trx.preauth", "Preauthorization"),
    TrxCompletion("trx.completion", "Complete Preauthorization"),
    TrxLogon("trx.logon", "Logon"),
    TrxBatchClose("trx.batch_close", "Batch Close"),
    TrxInit("trx.init", "Initialisation"),
    TrxMoto("trx.moto", "MOTO"),
    TrxPreauthVoid("trx.preauth_void", "Void Preauthorization"),
    TrxCashAdvance("trx.cash_advance", "Cash Advance"),
    TrxBalanceInquiry("trx.balance_inquiry", "Balance inquiry"),
    TrxRedemption("trx.redemption", "Redemption"),

    /**
     * The progress and empty-list messages share the trx prefix with the transaction types but are
     * not transaction types. Nothing in the enum tells the two kinds apart.
     */
    TrxProgressMessage("trx.progress_message","Transaction in progress"),
    TrxListEmpty("trx.list_empty","No transactions in the list"),

    DescMoto("desc.moto", "Remote payment"),

    TrxUnknown("trx.unknown", "Unknown"),

    PageTerminal("page.terminal", "Your POS terminal"),

    // CVM
    CVMPin("cvm.pin", "PIN authorized"),
    /**
     * CVMSigAuth and CVMSignature are separate keys with different texts. One is an outcome phrase
     * and the other a caption, so they cannot stand in for each other.
     */
    CVMSigAuth("cvm.sigauth", "Signature authorized"),
    CVMSignature("cvm.signature", "Customer signature"),
    CVMDevice("cvm.device", "Authorized with device"),

    // Initialisation
    InitParameters("init.parameters", "Init parameters"),

    InitSuccess("init.success","Process Completed"),
    InitError("init.error","Something went wrong"),
    /**
     * InitReason embeds literal \n line breaks, two of them in a row forming a blank line. The
     * text is stored as is, so whatever displays it must honour newlines for it to read as
     * paragraphs.
     */
    InitReason("init.reason","There were connection problems during the initialisation.\n\nYou can try again to configure it\nat a later time."),

    /**
     * InitMarket, InitCert, InitPass and the progress entries below carry no fallback. They show
     * "[MISSING]" until a translation supplies their id.
     */
    InitMarket("init.market"),
    InitNext("init.next", "Next initialisation in"),
    InitCert("init.cert"),
    InitPass("init.pass"),

    InitStart("init.start", "Start initialisation"),
    InitProgress("init.progress"),
    InitProgressMessage("init.progress_message"),
    InitNothingForDownload("init.nothing_for_download"),

    /**
     * This fallback starts lower-case and the next one is all capitals. As with every entry, the
     * text is used exactly as declared.
     */
    InitStatus("init.status", "initialization status"),
    InitDownloadedFiles("init.downloaded_files", "DOWNLOADED FILES"),
    /**
     * This id has three dotted segments where most have two. Ids are opaque strings inside this
     * enum, so the extra segment needs no special handling here.
     */
    InitReceiptOk("init.receipt.ok", "SUCCESS"),

    // Terminal Languages
    LanguagesSelectLanguage("languages.select_language", "Select default language"),
    LanguagesChangeLanguage("languages.change_language", "Change language"),
    /**
     * The name of each language is itself a key. That means language names go through the same
     * lookup as every other text.
     */
    LanguagesCroatian("languages.croatian", "Croatian"),
    LanguagesEnglish("languages.english", "English"),
    LanguagesSlovak("languages.slovak", "Slovak"),

    // Transaction details
    DetailsModel("details.model", "Model"),
    DetailsTrx("details.trx", "Transaction details"),
    DetailsPrint("details.print", "Print receipt copy"),

    // Prompts
    MessagePresentCard("message.present_card"),
    /**
     * MessagePresentCard, declared just above, is the only prompt in this group without a fallback
     * text.
     */
    MessageRemoveCard("message.remove_card", "Please remove card"),
    MessageNoEntryMode("message.no_entry_mode", "No available Entry modes."),
    MessageSettlementSuccess("message.settlement_success","Settlement successful"),
    MessageSettlementFailed("message.settlement_failed","Settlement failed"),
    ErrorCantCancel("error.cant_cancel", "Transaction can't be canceled"),
    ErrorCantAdjust("error.cant_adjust", "Transaction can't be adjusted"),
    ErrorAlreadyCancel("error.already_cancel", "Transaction already canceled"),
    ErrorNotAllowed("error.not_allowed", "Transaction not allowed"),

    // Modals
    ModalYes("modal.yes", "Yes"),
    /**
     * The modal entries without fallbacks (yes-interrupt, cancel and several message bodies)
     * display "[MISSING]" when their id is untranslated. ModalYes and ModalNo always have English
     * to fall back on.
     */
    ModalYesInterrupt("modal.yes_interrupt"),
    ModalNo("modal.no", "No"),
    ModalCancel("modal.cancel"),
    ModalMessageBatchClose("modal.message_batch_close"),
    ModalMessageTipOffer("modal.message_tip_offer"),
    ModalMessageInterruptTransaction("modal.message_interrupt_transaction"),
    ModalMessageContinueVoid("modal.message_continue_void", "Are you sure you'd like to void the transaction?"),
    ModalMessageContinueTipAdjust("modal.message_continue_tipadjust", "Are you sure you'd like to adjust the tip?"),
    ModalMessageRestartApp("modal.message_restart_app"),
    ModalMessageInit("modal.message_init", "Are you sure you want to proceed with initialisation?"),
    ModalMessageInitialization("modal.message_initialization", "Batch close required! Proceed initialisation with closing Batch?"),

    // Outcome
    OutcomeAuthorized("outcome.authorized", "Transaction Authorized"),
    OutcomeConnError("outcome.conn_error", "Connection Error"),
    OutcomeDeclined("outcome.declined", "Transaction Declined"),
    OutcomeInterrupted("outcome.interrupted", "Transaction Interrupted"),
    OutcomePrint("outcome.print", "Print receipt"),
    /**
     * OutcomeReferral holds one %s slot, so its text is a template. Whatever fills it must supply
     * exactly one value, the referral code, before the text is shown.
     */
    OutcomeReferral("outcome.referral", "Referral code: %s"),

    RestartProgressMessage("restart.progress_message"),

    // Tab bar
    TabBarHome("tabbar.home", "Home"),
    TabBarServices("tabbar.services", "Services"),
    TabBarTransactions("tabbar.transactions", "Transactions"),
    TabBarOptions("tabbar.options", "Options"),

    // Payment options
    PaymentOptions("payment.payment_options", "Payment Options"),
    PaymentPayNow("payment.pay_now", "Pay now"),
    PaymentCompletePayment("payment.complete_payment", "Complete the payment today"),
    PaymentInstalments("payment.instalments", "Instalments"),
    /**
     * The single %s stands for the number of months. For example, filled with 12 it reads Split
     * payment up to 12 months.
     */
    PaymentSplitPayment("payment.split_payment", "Split payment up to %s months"),
    PaymentPlanning("payment.payment_planning", "Payment planning"),
    /**
     * The input, info and scheduling entries from here down to PaymentGracePeriodNumberInfo have
     * no fallback text.
     */
    PaymentInstallmentsInput("payment.installments_input"),
    PaymentInstallmentsNumberInfo("payment.installments_number_info"),
    PaymentScheduling("payment.payment_scheduling"),
    PaymentGracePeriodInput("payment.grace_period_input"),
    PaymentGracePeriodNumberInfo("payment.grace_period_number_info"),

    // POS terminal
    POSTerminal("pos.terminal", "POS Terminal"),
    POSOperating("pos.operating", "Operating"),
    POSOffline("pos.offline", "Offline"),
    POSUpdateAvailable("pos.update_available", "Update available"),

    ReceiptCustomerCopy("receipt.customer_copy", "Customer copy"),
    ReceiptPrintCopy("receipt.print_copy", "Receipt copy"),

    /**
     * Section headings repeat words from the trx group, such as Purchase and Preauthorization,
     * under their own sect ids. Each heading can therefore be translated apart from the matching
     * transaction label.
     */
    SectionPurchase("sect.purchase", "Purchase"),
    SectionRefAdj("sect.ref_adj", "Refunds and adjustments"),
    SectionPreauth("sect.preauth", "Preauthorization"),
    SectionOther("sect.other", "Other transactions"),
    SectionPremiumRewards("sect.premium_rewards", "Premium rewards"),
    SectionActivity("sect.activity", "Your activities"),
    SectionAdmin("sect.admin", "Administrative operations"),

    // Titles
    TitleReceiptCopyPrinted("title.receipt_copy_printed", "Receipt copy printed"),
    TitleUpdatedAutoLock("title.updated_auto_lock", "Auto-lock updated"),
    TitleUpdatedLandingScreen("title.updated_landing_screen", "Landing screen updated"),
    TitleUpdatedLanguage("title.updated_language", "Language settings updated"),
    TitleTransactionInterrupted("title.transaction_interrupted", "Transaction interrupted"),
    TitleCardNotSupported("title.card_not_supported", "Card not supported"),
    TitleCardReading("title.card_reading", "Card reading error"),
    TitleCardRetry("title.card_retry", "Remove the card and try again"),
    TitleCashbackTooHigh("title.cashback_too_high", "Cashback amount too high"),
    TitleMissingPreauth("title.missing_preauth", "Preauthorization not found"),
    /**
     * Three Title entries read Transaction not found, and five below read Remove the card and try
     * again. Each stays a separate key, and the Status entry with the same name suffix carries the
     * matching detail text.
     */
    TitleMissingTrxAdjust("title.missing_trx_adjust", "Transaction not found"),
    TitleMissingTrxBatch("title.missing_trx_batch", "Transaction not found"),
    TitleMissingTrxVoid("title.missing_trx_void", "Transaction not found"),
    TitlePinIncorrect("title.pin_incorrect", "PIN Incorrect"),
    TitlePrintingFailedNoPaper("title.printing_failed_no_paper", "Printing failed"),
    TitlePrintingFailedGeneric("title.printing_failed_generic", "Printing failed"),
    TitleFallbackToContact("title.fallback_to_contact", "Remove the card and try again"),
    TitleFallbackToMagneticStripe("title.fallback_to_magstripe", "Remove the card and try again"),
    TitleFallbackToMagneticStripeTryAgain("title.fallback_to_magstripe_retry", "Remove the card and try again"),
    TitleSwitchInterface("title.switch_interface", "Remove the card and try again"),

    TitleCheckMessageOnMobile("title.check_mobile", "Follow instructions on the phone"),
    TitleTransactionNotAllowed("title.not_allowed", "Transaction interrupted"),
    TitleWrongPin("title.wrong_pin", "PIN incorrect"),
    /**
     * The id here is title.pin_last_attempt rather than following the constant name.
     * StatusWrongPinLastAttempt uses status.pin_last_attempt, so the title and status ids still
     * share one suffix.
     */
    TitleWrongPinLastAttempt("title.pin_last_attempt", "PIN incorrect"),
    TitleBatchCloseFailed("title.batch_close_failed", "Closing Batch failed"),
    TitleProcessingError("title.processing_error", "Transaction interrupted"),
    TitleCardDetails("title.card_details", "Card details"),
    TitleUnknown("title.unknown", "Something went wrong"),
    TitleServiceNotAllowed("title.service_not_allowed", "Service not allowed"),

    // Status
    StatusReceiptCopyPrinted("status.receipt_copy_printed", "A copy of the receipt has been printed successfully."),
    StatusUpdatedAutoLock("status.updated_auto_lock", "The system auto-lock time has been updated successfully."),
    StatusUpdatedLandingScreen("status.updated_landing_screen", "The system landing screen has been updated successfully."),
    StatusUpdatedLanguage("status.updated_language", "The system language has been updated successfully. The interface will now display in the selected language."),
    /**
     * The line break is followed by a space. When newlines are honoured, the second line therefore
     * starts with a blank.
     */
    StatusTransactionInterrupted("status.transaction_interrupted", "Unable to read customer's card\n try with another card"),
    StatusCardNotSupported("status.card_not_supported", "Please try with another card."),
    StatusCardReading("status.card_reading", "Unable to read customer's card. Please try again."),
    StatusCardRetry("status.card_retry", "Please hold the card steady on the POS terminal until all 4 green dots light up"),
    StatusCashbackTooHigh("status.cashback_too_high", "Please enter a smaller amount."),
    StatusMissingPreauth("status.missing_preauth", "(TBD)"),
    StatusMissingTrxAdjust("status.missing_trx_adjust", "Only transactions processed on the current business day can be adjusted. Please enter a new invoice ID."),
    StatusMissingTrxBatch("status.missing_trx_batch", "Only the transactions from the latest batch can be shown. Please enter a new invoice ID."),
    StatusMissingTrxVoid("status.missing_trx_void", "Only the last transactions can be voided. Please enter a new invoice ID."),
    StatusPinIncorrect("status.pin_incorrect", "The PIN you entered is incorrect. Please try again."),
    /**
     * Both printing-failure status texts contain a \n, so they render on two lines when newlines
     * are honoured.
     */
    StatusPrintingFailedNoPaper("status.printing_failed_no_paper", "Paper expired.\nPlease replace it and print it later from transaction list."),
    StatusPrintingFailedGeneric("status.printing_failed_generic", "An unknown error occurred.\nPlease try again later from transaction list."),
    StatusFallbackToContact("status.fallback_to_contact", "Make sure the card is inserted properly and try again."),
    StatusFallbackToMagneticStripe("status.fallback_to_magstripe", "Swipe the card smoothly through the reader and try again"),
    StatusFallbackToMagneticStripeTryAgain("status.fallback_to_magstripe_retry", "Please insert or swipe the card"),
    StatusSwitchInterface("status.switch_interface", "Use Contact Chip"),
    StatusTransactionNotAllowed("status.not_allowed", "Transaction not allowed"),
    StatusManualEntryNotAllowed("status.manual_entry_not_allowed", "Manual entry not allowed"),
    StatusWrongPin("status.wrong_pin", "The PIN you entered is incorrect.\nPlease try again."),
    StatusWrongPinLastAttempt("status.pin_last_attempt", "Last attempt!"),
    StatusBatchCloseFailed("status.batch_close_failed", "Please try again later, or contact support if the problem persists."),
    StatusProcessingError("status.processing_error", "Processing error"),
    StatusUnknown("status.unknown", "Please try again later, or contact support if the problem persists."),
    StatusNoInternet("status.no_internet", "No internet connection.\nPlease check your internet connection and try again."),
    StatusCardExpired("status.card_expired", "Card expired"),
    /**
     * Written over several lines with a trailing comma after the last argument, which Kotlin
     * accepts. Its fallback matches StatusCardRestrictedByUsage below, but the ids differ, so
     * translations can tell them apart.
     */
    StatusCardRestrictedByServiceCode(
        "status.card_restricted_by_service_code",
        "Service not allowed for card product",
    ),
    StatusCardRestrictedByUsage("status.card_restricted_by_usage", "Service not allowed for card product"),
    StatusCardBlocked("status.card_blocked", "Card blocked"),
    StatusCardApplicationBlocked("status.card_application_blocked", "Card application blocked"),
    StatusCardDetectionError("status.card_detection_error", "Card detection failed"),
    StatusCardDetectionTimeout("status.card_detection_timeout", "Card not detected on time"),
    StatusCardDetectionCanceled("status.card_detection_canceled", "Card detection canceled"),

    // Amount
    AmountTotal("amount.total", "Total payment"),

    // Actions
    DoEnterPin("do.enter_pin", "Enter PIN"),
    /**
     * DoTapOrInput is the only Actions entry without a fallback text.
     */
    DoTapOrInput("do.tap_or_input"),
    DoTapToUnlock("do.tap_to_unlock", "Tap to unlock"),
    DoTapToSelect("do.tap_to_select_trx", "Tap to select the transaction"),
    DoPrintCustomerReceipt("do.print_customer_receipt", "Print customer receipt"),
    DoInsertInvoiceID("do.insert_invoice_id", "Insert Invoice ID"),
    DoInsertUPID("do.insert_upid", "Insert UPID code"),
    DoTap("do.tap","tap"),
    DoInsert("do.insert","insert"),
    DoSwipe("do.swipe","swipe"),
    /**
     * DoUseCard1, 2 and 3 take one, two and three %s values, matching the digit in the name. For
     * example, filling DoUseCard2 with the lower-case DoTap and DoInsert texts gives tap or insert
     * payment card.
     */
    DoUseCard1("do.use_card_1","%s payment card"),
    DoUseCard2("do.use_card_2","%s or %s payment card"),
    DoUseCard3("do.use_card_3","%s, %s or %s payment card"),
    DoSelectApp("do.select_app", "Select application"),
    DoEnterValidID("do.enter_valid_id", "Please enter a valid Invoice ID"),
    DoManualEntry("do.manual_entry", "Manually enter card number"),
    DoEnterValidPreauthorizationCode("do.enter_valid_preauthorization_code", "Please enter a valid preauthorization code"),

    // Crypto Key report
    KeyReport("key.report", "Crypto key report"),
    KeyIndex("key.index", "Index"),
    KeyChecksum("key.checksum", "Checksum"),

    // Error report
    DbgTitle("dbg.title", "Title"),
    DbgDescription("dbg.description", "Description"),
    DbgApplication("dbg.application", "Some Application ID"),

    DbgErrorHappened("dbg.error_happened","Error happened"),

    // Emv tags
    EmvTvr("emv.tvr", "TVR"),
    EmvTsi("emv.tsi", "TSI"),

    // Spdh response codes reasons
    SpdhRc052("spdh.rc.052","PIN try limit exceeded"),

    // Manual entry
    ManualEntryCardNumber("manual_entry.card_number", "Card number"),
    ManualEntryExpirationDate("manual_entry.expiration_date", "Expiration date (mm/yy)"),
    ManualEntryCVV("manual_entry.cvv", "CVV"),
    ManualEntryCardNumberError("manual_entry.card_number_error", "Invalid card number"),
    ManualEntryExpirationDateError("manual_entry.expiration_date_error", "Invalid expiration date"),

    // Totals
    TotalsAll("totals.all","ALL"),
    TotalsCanceled("totals.canceled","VOID"),
    TotalsTip("totals.tip","TIP"),

    // Tip entry
    TipTitle("tip.title","Add tip"),
    TipConfirm("tip.confirm","Confirm"),
    TipConfirmWithoutTip("tip.confirm_without_tip","Confirm without tip"),
    TipSelectTipAmount("tip.select_tip_amount","Select tip amount"),
    TipTotalPayment("tip.total_payment","Total payment"),
    TipAmountDue("tip.amount_due","Amount"),
    TipTipAmount("tip.tip_amount","Tip amount"),
    TipTipOtherTop("tip.other_top","Other"),
    TipTipOtherBottom("tip.other_bottom","Custom tip amount"),
    TipEnterTipAmount("tip.enter_tip_amount","Enter tip amount"),
    TipSelectCustomTip("tip.select_custom_tip","Select custom tip amount"),
    /**
     * The text has a line break and one %s slot, filled with the maximum tip amount. The 50-cent
     * step exists only as wording here; nothing in this enum enforces it.
     */
    TipCustomTipMessage("tip.custom_tip_message","Tip amount will automatically vary by 50 cents.\nMaximum allowed tip amount: %s"),

    /**
     * TipOption and TipOptionMax each take one %s. For example, TipOption filled with 2 reads Tip
     * option 2.
     */
    TipOption("tip.option","Tip option %s"),
    TipOptionMax("tip.option_max","Maximum allowed tip percentage option: %s"),

    TipOptionsChange("tip.options_change","Change tip options"),
    TipOptionsEnter("tip.options_enter","Enter tip options"),

    TipOptionEmpty("tip.option_empty","Tip option must not be empty"),
    TipOptionTooHigh("tip.option_too_high","Tip option too high"),
    TipOptionZero("tip.option_zero","Tip option cannot be zero"),

    // DCC
    DccCurrency("dcc.currency_option","Currency option"),
    DccSelectCurrency("dcc.currency_select","Select the currency of payment"),
    /**
     * The trailing colons are part of the fallback text, so a translation of these ids replaces
     * the colon as well.
     */
    DccExchangeRate("dcc.exchange_rate","Exchange rate:"),
    DccExchangeRateDate("dcc.exchange_rate_date","Exchange rate date:"),
    DccMarkUp("dcc.markup","Mark-up fee:"),

    // Auth fail
    AuthNotAuthenticated("auth.not_authenticated","Transaction not authenticated"),
    AuthInvalidResponse("auth.invalid_response","Invalid response"),
    AuthTimeout("auth.timeout","Authorization timeout"),
    AuthFail("auth.fail","Authorization fail"),
    AuthFailOther("auth.fail_other","Authorization fail - other reasons"),

    // Settlement
    SettlementProgressTitle("settlement.progress_title","Settlement progress"),
    SettlementProgressMessage("settlement.progress_message","Settlement in progress please wait"),

    // Logon
    LogonProgressTitle("logon.progress_title","Logon progress"),
    LogonProgressMessage("logon.progress_message","Logon in progress please wait"),

    // Completion
    CompletionAmountTotal("completion.amount_total","Amount total"),
    CompletionChangeAmount("completion.change_amount","Change amount"),
    CompletionConfirmPrompt("completion.confirm_prompt","Do you want to complete preauthorisation?"),
    CompletionConfirm("completion.confirm","Complete"),
    CompletionCancel("completion.cancel","Cancel"),
    CompletionTooLarge("completion.too_large","Amount too large"),
    CompletionTooLargeMessage("completion.too_large_message","The completion amount cannot be larger that the originally preauthorized amount."),

    // Transaction Details
    TrxDetailsNumberOfInstalments("trx_details.number_of_instalments","Number of instalments"),
    TrxDetailsMonthlyAmount("trx_details.monthly_amount","Monthly amount"),
    TrxDetailsStartPayingIn("trx_details.start_paying_in","Start paying in (months)"),
    TrxDetailsStartingDate("trx_details.starting_date","Starting date"),
    TrxDetailsPurchaseAmount("trx_details.purchase_amount","Purchase amount"),
    TrxDetailsTipAmount("trx_details.tip_amount","Tip amount"),
    TrxDetailsCashbackAmount("trx_details.cashback_amount","Cashback amount"),

    // Password
    PasswordRequired("password.required","Password required"),
    PasswordChange("password.change","Change password"),
    PasswordChangeMerchant("password.change_merchant","Change the merchant password"),
    PasswordReset("password.reset","Password reset"),
    PasswordEnter("password.enter","Please enter the merchant password to proceed."),
    PasswordEnterNew("password.enter_new","Enter new merchant password"),
    PasswordMerchant("password.merchant","Merchant password"),
    PasswordMerchantNew("password.merchant_new","New merchant password"),
    PasswordMerchantCreate("password.merchant_create","Create merchant password"),
    PasswordConfirm("password.confirm","Confirm new merchant password"),
    PasswordMismatch("password.mismatch","Passwords must match"),
    PasswordIncorrect("password.incorrect","Incorrect password"),
    /**
     * Takes one %s for the minimum length. Filled with 6 it reads Please enter a valid password
     * (min 6 characters). The minimum itself is not set anywhere in this enum.
     */
    PasswordInvalid("password.invalid","Please enter a valid password (min %s characters)"),
    PasswordForgot("password.forgot","Forgot your password?"),
    /**
     * The final constant below ends with a semicolon, which Kotlin requires because member
     * declarations follow the constant list. CountryHR there also has no fallback text.
     */
    PasswordHelp("password.help","If you forgot your password, contact the support, and follow the instructions to reset it."),


    // Countries
    CountryHR("country.croatia");

    /**
     * Returns the constant's declared name, such as TrxPurchase, not its id trx.purchase. This is
     * the form deserialize and deserializeOrNull accept, so renaming a constant invalidates stored
     * strings, while reordering constants or changing ids does not.
     */
    fun serialize(): String { return name }

    /**
     * Both functions match the exact, case-sensitive constant name that serialize produces. They
     * differ only in how they treat a string that matches no constant.
     */
    companion object {
        /**
         * valueOf throws IllegalArgumentException for any string that is not a constant name,
         * including an empty string or an id such as main.amount. Pass it only values that came
         * from serialize.
         */
        fun deserialize(serialized: String): Term { return valueOf(serialized) }
        /**
         * Scans entries in declaration order and returns the first whose name equals the input, or
         * null when none does. Names are unique, so at most one can match. For example, "Amount"
         * gives Amount, while "amount" or "main.amount" gives null.
         */
        fun deserializeOrNull(serialized: String): Term? { return entries.firstOrNull { it.name == serialized }}
    }
}
