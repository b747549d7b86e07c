/*
 * Gives the app one static entry point per event: each builds the event object from its arguments
 * and hands it to one of three private helpers that use the default EventBus. Plain posts reach
 * only subscribers registered at that moment. Sticky posts are also kept on the bus, one per event
 * class, so a later sticky post of the same class replaces the earlier one. Sticky events work as
 * a hand-off: a producer posts a result, and a consumer later calls the matching pop method, which
 * takes the event off the bus so the next pop returns null. The methods keep no state of their
 * own; all shared state lives in the default bus.
 */
package hr.fenmera.adeopos.eventbus.events;

import android.content.Intent;

import co.braveno.epos.models.response.ResponseModel;

import hr.fenmera.adeopos.integration.payment.card.aphrodite.AphroditeTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.MyPOSSmartTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.nexi.NexiTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.payten.response.PaytenResponse;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPayTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.unibridge.UnibridgeTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineServiceType;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.xpos.response.XPosResponse;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.ZenrivelTransactionResponse;
import hr.fenmera.adeopos.peripherals.printer.Printable;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.DbBasicData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts the app's events on the default bus. fire* posts a plain event, postSticky* a sticky one
 * that a subscriber registering later still gets, and popSticky* removes a sticky event and
 * returns it (null when none is waiting).
 */
public class EventFireHelper {

    /**
     * Delivery follows the subscribers' thread modes as EventBus handles them. Nothing is stored,
     * so a subscriber registering afterwards never sees this event.
     */
    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * postSticky stores the event under its exact class, replacing any stored event of that class,
     * and also delivers it to current subscribers the way post does.
     */
    private static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * removeStickyEvent returns the stored event cast to eventType and removes it, or returns null
     * when none is stored. Because the event is removed, callers competing for the same event
     * receive it at most once between them.
     */
    private static <T> T popSticky(Class<T> eventType) {
        return EventBus.getDefault().removeStickyEvent(eventType);
    }

    // Receipts

    public static void fireCurrentReceiptModifiedEvent(Receipt receipt, boolean isDifferentReceipt) {
        post(new CurrentReceiptModifiedEvent(receipt, isDifferentReceipt));
    }

    public static void fireChangeOnReceiptsItemsEvent(Receipt receipt, ReceiptItem removedReceiptItem) {
        post(new ChangeOnReceiptsItemsEvent(receipt, removedReceiptItem));
    }

    public static void fireReceiptItemCreatedEvent(ReceiptItem receiptItem) {
        post(new ReceiptItemCreatedEvent(receiptItem));
    }

    public static void fireReceiptCanceledEvent(Receipt canceledReceipt) {
        post(new ReceiptCanceledEvent(canceledReceipt));
    }

    /**
     * Sticky twin of fireReceiptCanceledEvent using the same event class. A plain fire does not
     * touch the stored event, so popping returns the receipt from the last sticky post only.
     */
    public static void postStickyReceiptCanceledEvent(Receipt canceledReceipt) {
        postSticky(new ReceiptCanceledEvent(canceledReceipt));
    }

    /**
     * Returns null when no canceled receipt is waiting, including after an earlier pop, so callers
     * must check the result.
     */
    public static ReceiptCanceledEvent popStickyReceiptCanceledEvent() {
        return popSticky(ReceiptCanceledEvent.class);
    }

    public static void fireAdvanceCancellationStateChangedEvent(Receipt advanceCancellation) {
        post(new AdvanceCancellationStateChangedEvent(advanceCancellation));
    }

    public static void fireNonCurrentReceiptChangedEvent(Receipt receipt) {
        post(new NonCurrentReceiptChangedEvent(receipt));
    }

    public static void fireReceiptsDeletedEvent(List<Receipt> deletedReceipts) {
        post(new ReceiptsDeletedEvent(deletedReceipts));
    }

    /**
     * doPrintAfter is only passed through in the event; this method does not print anything
     * itself.
     */
    public static void fireReceiptFiscalizeCallFinishedEvent(Receipt receipt, boolean doPrintAfter) {
        post(new ReceiptFiscalizeCallFinishedEvent(receipt, doPrintAfter));
    }

    public static void fireTipFiscalizeCallFinishedEvent(boolean isSuccessful) {
        post(new TipFiscalizeCallFinishedEvent(isSuccessful));
    }

    public static void fireReceiptPreFiscalizeSavedKdsIntegrationEvent(Receipt receipt) {
        post(new ReceiptPreFiscalizeSavedKdsIntegrationEvent(receipt));
    }

    public static void fireReceiptPreCancelSavedKdsIntegrationEvent(Receipt receipt) {
        post(new ReceiptPreCancelSavedKdsIntegrationEvent(receipt));
    }

    public static void fireGetReceiptFromCloudFinishedEvent(List<Receipt> receipts) {
        post(new GetReceiptFromCloudFinishedEvent(receipts));
    }

    /**
     * Pairs with postStickyAutoFiscalizationJobFinishedEvent below; the event returned holds the
     * same list object that was posted.
     */
    public static AutoFiscalizationJobFinishedEvent popStickyAutoFiscalizationJobFinishedEvent() {
        return popSticky(AutoFiscalizationJobFinishedEvent.class);
    }

    /**
     * Returns null when no PredefinedMultiPaymentsEvent is stored on the default bus.
     */
    public static PredefinedMultiPaymentsEvent popStickyPredefinedMultiPaymentsEvent() {
        return popSticky(PredefinedMultiPaymentsEvent.class);
    }

    public static void fireFiscalPeriodUpdatedEvent(FiscalPeriod fiscalPeriod) {
        post(new FiscalPeriodUpdatedEvent(fiscalPeriod));
    }

    /**
     * The sticky event carries no data and acts as a flag that the table filter setting changed.
     * It stays on the bus until removed, so subscribers that register later are still told.
     */
    public static void postStickyTableFilterSettingChangedEvent() {
        postSticky(new TableFilterSettingChangedEvent());
    }

    // Application state and dialogs

    public static void firePosDeactivatedEvent() {
        post(new PosDeactivatedEvent());
    }

    public static void fireMinPosVersionNotOKEvent() {
        post(new MinPosVersionNotOKEvent());
    }

    /**
     * timeoutInSecondsToAutoCloseDialog is a boxed Integer passed through unchanged, so null may
     * be given. This method does not interpret null, zero or any other value.
     */
    public static void fireShowGenericProgressDialogEvent(String message, Integer timeoutInSecondsToAutoCloseDialog) {
        post(new ShowGenericProgressDialogEvent(message, timeoutInSecondsToAutoCloseDialog));
    }

    public static void fireRemoveGenericProgressDialogEvent() {
        post(new RemoveGenericProgressDialogEvent());
    }

    /**
     * Adds a notification to the sticky startup notifications; a notification already waiting
     * there is not added twice.
     */
    public static void postUpdateStickyStartupNotificationObjectEvent(String notification) {
        // Reads the stored sticky event without removing it, so the list built here starts from
        // every notification posted since the last pop.
        StartupNotificationObjectEvent waiting = EventBus.getDefault().getStickyEvent(StartupNotificationObjectEvent.class);
        // A new list is built instead of adding to waiting.notificationList, so the list inside
        // the event already on the bus is never changed.
        List<String> notifications = new ArrayList<>();
        // Both checks are needed because no event may be stored yet, or a stored one may hold a
        // null list; either way the merge starts empty.
        if (waiting != null && waiting.notificationList != null) {
            notifications.addAll(waiting.notificationList);
        }
        // contains uses equals, so duplicates are judged by string content. Posting "A" twice
        // leaves one "A", and posting "A" then "B" leaves [A, B] in that order. A null
        // notification is likewise added at most once.
        if (!notifications.contains(notification)) {
            notifications.add(notification);
        }
        // Replaces the stored event with one holding the merged list. Current subscribers receive
        // the full list each time, not just the newly added notification.
        postSticky(new StartupNotificationObjectEvent(notifications));
    }

    /**
     * Takes the whole accumulated list at once; the next update then starts a fresh list.
     */
    public static StartupNotificationObjectEvent popStickyStartupNotificationObjectEvent() {
        return popSticky(StartupNotificationObjectEvent.class);
    }

    // Printer, customer display, readers

    public static void firePrinterInitFinishedEvent() {
        post(new PrinterInitFinishedEvent());
    }

    public static void firePrinterDataChangedEvent() {
        post(new PrintEvents.PrinterDataChangedEvent());
    }

    public static void firePrinterShouldWakeUpEvent() {
        post(new PrintEvents.PrinterShouldWakeUpEvent());
    }

    public static void fireOpenCashDrawerEvent() {
        post(new PrintEvents.OpenCashDrawerEvent());
    }

    public static void firePrintTestPrintEvent(String text) {
        post(new PrintEvents.PrintTestPrintEvent(text));
    }

    public static void firePrintMerchantSlipEvent(String text) {
        post(new PrintEvents.PrintMerchantSlipEvent(text));
    }

    public static void firePrintCustomerSlipEvent(String text) {
        post(new PrintEvents.PrintCustomerSlipEvent(text));
    }

    /**
     * Prints a receipt; basicData is the caller's BasicData.
     */
    public static void firePrintReceiptEvent(Receipt receipt, boolean openDrawer, DbBasicData basicData, boolean isCopy) {
        // openDrawer and isCopy are only carried in the event; this method neither prints nor
        // opens the drawer itself.
        post(new PrintEvents.PrintReceiptEvent(receipt, openDrawer, basicData, isCopy));
    }

    public static void firePrintReceiptFinishedEvent(Receipt receipt) {
        post(new PrintEvents.PrintReceiptFinishedEvent(receipt));
    }

    public static void firePrintMobilePaymentQRCodeEvent(List<Printable> printables) {
        post(new PrintEvents.PrintMobilePaymentQRCodeEvent(printables));
    }

    /**
     * The Intent is carried unchanged; this method does not start it.
     */
    public static void fireGalmeliaXPosReadyForPrintingEvent(Intent intent) {
        post(new GalmeliaXPosReadyForPrintingEvent(intent));
    }

    public static void fireBtPrinterInitFailedEvent(String macAddress) {
        post(new BtPrinterInitFailedEvent(macAddress));
    }

    /**
     * Sticky, so a subscriber registering after the print service stopped still learns of it;
     * popStickyPrintServiceStopped clears the flag.
     */
    public static void postStickyPrintServiceStopped() {
        postSticky(new PrintEvents.PrintServiceStopped());
    }

    public static PrintEvents.PrintServiceStopped popStickyPrintServiceStopped() {
        return popSticky(PrintEvents.PrintServiceStopped.class);
    }

    public static void fireClearLcdEvent() {
        post(new LcdEvents.ClearLcdEvent());
    }

    public static void fireSetLcdTextEvent() {
        post(new LcdEvents.SetLcdTextEvent());
    }

    public static void fireRfidCardNoDetectedEvent(String cardNo) {
        post(new RfidCardNoDetectedEvent(cardNo));
    }

    public static void fireUsbPermissionAcsNfcGrantedEvent() {
        post(new UsbPermissionAcsNfcGrantedEvent());
    }

    public static void fireUsbPermissionCitaqLcdGrantedEvent() {
        post(new UsbPermissionCitaqLcdGrantedEvent());
    }

    // Card and mobile payments

    public static void postStickyCardTxRequestObjectEvent(String request) {
        postSticky(new CardTxRequestObjectEvent(request));
    }

    public static CardTxRequestObjectEvent popStickyCardTxRequestObjectEvent() {
        return popSticky(CardTxRequestObjectEvent.class);
    }

    /**
     * Card and mobile requests use separate event classes, so a pending card request and a pending
     * mobile request are stored side by side without replacing each other.
     */
    public static void postStickyMobileTxRequestObjectEvent(String request) {
        postSticky(new MobileTxRequestObjectEvent(request));
    }

    public static MobileTxRequestObjectEvent popStickyMobileTxRequestObjectEvent() {
        return popSticky(MobileTxRequestObjectEvent.class);
    }

    /**
     * Each terminal has its own finished event class, so results from different terminals are
     * stored separately. Only a second result from the same terminal replaces an unpopped one.
     */
    public static void postStickyCardTxNexiFinishedEvent(NexiTransactionResponse response) {
        postSticky(new CardTxNexiFinishedEvent(response));
    }

    public static CardTxNexiFinishedEvent popStickyCardTxNexiFinishedEvent() {
        return popSticky(CardTxNexiFinishedEvent.class);
    }

    public static void postStickyCardTxUnibridgeFinishedEvent(UnibridgeTransactionResponse response) {
        postSticky(new CardTxUnibridgeFinishedEvent(response));
    }

    public static CardTxUnibridgeFinishedEvent popStickyCardTxUnibridgeFinishedEvent() {
        return popSticky(CardTxUnibridgeFinishedEvent.class);
    }

    public static void postStickyCardTxTeyaFinishedEvent(ResponseModel response) {
        postSticky(new CardTxTeyaFinishedEvent(response));
    }

    public static CardTxTeyaFinishedEvent popStickyCardTxTeyaFinishedEvent() {
        return popSticky(CardTxTeyaFinishedEvent.class);
    }

    /**
     * Returns null when postStickyTeyaResponseReceivedEvent has not run since the last pop.
     */
    public static TeyaResponseReceivedEvent popStickyTeyaResponseReceivedEvent() {
        return popSticky(TeyaResponseReceivedEvent.class);
    }

    public static void postStickyCardTxAphroditeFinishedEvent(AphroditeTransactionResponse response) {
        postSticky(new CardTxAphroditeFinishedEvent(response));
    }

    public static CardTxAphroditeFinishedEvent popStickyCardTxAphroditeFinishedEvent() {
        return popSticky(CardTxAphroditeFinishedEvent.class);
    }

    public static void postStickyCardTxBraberixFinishedEvent(BraberixTransactionResponse response) {
        postSticky(new CardTxBraberixFinishedEvent(response));
    }

    public static CardTxBraberixFinishedEvent popStickyCardTxBraberixFinishedEvent() {
        return popSticky(CardTxBraberixFinishedEvent.class);
    }

    public static void postStickyCardTxMyPOSSmartFinishedEvent(MyPOSSmartTransactionResponse response) {
        postSticky(new CardTxMyPOSSmartFinishedEvent(response));
    }

    public static CardTxMyPOSSmartFinishedEvent popStickyCardTxMyPOSSmartFinishedEvent() {
        return popSticky(CardTxMyPOSSmartFinishedEvent.class);
    }

    public static void postStickyCardTxPaytenFinishedEvent(PaytenResponse response) {
        postSticky(new CardTxPaytenFinishedEvent(response));
    }

    public static CardTxPaytenFinishedEvent popStickyCardTxPaytenFinishedEvent() {
        return popSticky(CardTxPaytenFinishedEvent.class);
    }

    public static void postStickyCardTxSevenPayFinishedEvent(SevenPayTransactionResponse response) {
        postSticky(new CardTxSevenPayFinishedEvent(response));
    }

    public static CardTxSevenPayFinishedEvent popStickyCardTxSevenPayFinishedEvent() {
        return popSticky(CardTxSevenPayFinishedEvent.class);
    }

    public static void postStickyCardTxVivaFinishedEvent(VivaTransactionResponse response) {
        postSticky(new CardTxVivaFinishedEvent(response));
    }

    public static CardTxVivaFinishedEvent popStickyCardTxVivaFinishedEvent() {
        return popSticky(CardTxVivaFinishedEvent.class);
    }

    public static void postStickyCardTxXPosFinishedEvent(XPosResponse response) {
        postSticky(new CardTxXPosFinishedEvent(response));
    }

    public static CardTxXPosFinishedEvent popStickyCardTxXPosFinishedEvent() {
        return popSticky(CardTxXPosFinishedEvent.class);
    }

    public static void postStickyCardTxZenrivelFinishedEvent(ZenrivelTransactionResponse response) {
        postSticky(new CardTxZenrivelFinishedEvent(response));
    }

    public static CardTxZenrivelFinishedEvent popStickyCardTxZenrivelFinishedEvent() {
        return popSticky(CardTxZenrivelFinishedEvent.class);
    }

    /**
     * Both values travel in one event, so a single pop returns the response together with its
     * service type.
     */
    public static void postStickyCardTxWorldlineFinishedEvent(WorldlineTransactionResponse response, WorldlineServiceType serviceType) {
        postSticky(new CardTxWorldlineFinishedEvent(response, serviceType));
    }

    public static CardTxWorldlineFinishedEvent popStickyCardTxWorldlineFinishedEvent() {
        return popSticky(CardTxWorldlineFinishedEvent.class);
    }

    /**
     * Teya has two sticky events built from the same ResponseModel type. This one and the Teya
     * finished event are stored separately, and each must be popped through its own method.
     */
    public static void postStickyTeyaResponseReceivedEvent(ResponseModel response) {
        postSticky(new TeyaResponseReceivedEvent(response));
    }

    public static void fireBraberixConnectedEvent() {
        post(new BraberixConnectedEvent());
    }

    /**
     * Carries no data; its presence on the bus is the signal, seen when
     * popStickyCardTxBraberixSignatureRequiredEvent returns non-null.
     */
    public static void postStickyCardTxBraberixSignatureRequiredEvent() {
        postSticky(new CardTxBraberixSignatureRequiredEvent());
    }

    /**
     * Non-sticky, unlike the Braberix result and signature events, so status messages posted while
     * nobody is subscribed are lost.
     */
    public static void fireBraberixCurrentTransactionStatusChanged(String message) {
        post(new BraberixCurrentTransactionStatusChanged(message));
    }

    public static CardTxBraberixSignatureRequiredEvent popStickyCardTxBraberixSignatureRequiredEvent() {
        return popSticky(CardTxBraberixSignatureRequiredEvent.class);
    }

    /**
     * The void-failed events are separate classes per terminal, so a MyPOSSmart failure never
     * answers a pop meant for another terminal.
     */
    public static void postStickyCardTxMyPOSSmartFinishedVoidFailed(boolean skipVoid) {
        postSticky(new CardTxMyPOSSmartFinishedVoidFailed(skipVoid));
    }

    public static void postStickyCardTxZenrivelFinishedVoidFailed(boolean skipVoid) {
        postSticky(new CardTxZenrivelFinishedVoidFailed(skipVoid));
    }

    /**
     * Returns null when no CardTxAphroditeFinishedVoidFailed is stored on the default bus.
     */
    public static CardTxAphroditeFinishedVoidFailed popStickyCardTxAphroditeFinishedVoidFailed() {
        return popSticky(CardTxAphroditeFinishedVoidFailed.class);
    }

    public static CardTxMyPOSSmartFinishedVoidFailed popStickyCardTxMyPOSSmartFinishedVoidFailed() {
        return popSticky(CardTxMyPOSSmartFinishedVoidFailed.class);
    }

    public static CardTxNexiFinishedVoidFailed popStickyCardTxNexiFinishedVoidFailed() {
        return popSticky(CardTxNexiFinishedVoidFailed.class);
    }

    public static CardTxPaytenFinishedVoidFailed popStickyCardTxPaytenFinishedVoidFailed() {
        return popSticky(CardTxPaytenFinishedVoidFailed.class);
    }

    public static CardTxSevenPayFinishedVoidFailed popStickyCardTxSevenPayFinishedVoidFailed() {
        return popSticky(CardTxSevenPayFinishedVoidFailed.class);
    }

    public static CardTxWorldlineFinishedVoidFailed popStickyCardTxWorldlineFinishedVoidFailed() {
        return popSticky(CardTxWorldlineFinishedVoidFailed.class);
    }

    public static CardTxZenrivelFinishedVoidFailed popStickyCardTxZenrivelFinishedVoidFailed() {
        return popSticky(CardTxZenrivelFinishedVoidFailed.class);
    }

    // Cloud synchronization and background jobs

    public static void fireSyncFinishedEvent(boolean isSyncManual, boolean isReportSync, boolean isUpdateOnly, boolean updateFileExists, ArrayList<String> synchronizationErrorList) {
        // The four booleans and the error list are passed to SyncFinishedEvent in this order.
        // Swapping two boolean arguments still compiles, so keep the order when changing calls.
        post(new SyncFinishedEvent(isSyncManual, isReportSync, isUpdateOnly, updateFileExists, synchronizationErrorList));
    }

    public static void fireFullSyncFinishedEvent() {
        post(new FullSyncFinishedEvent());
    }

    /**
     * Both lists reach subscribers in one event: changed users first, then deleted or inactive
     * users.
     */
    public static void firePosUsersSyncedEvent(List<String> posUserChangeList, List<String> posUsersDeleteOrInactiveList) {
        post(new PosUsersSyncedEvent(posUserChangeList, posUsersDeleteOrInactiveList));
    }

    public static void firePaymentTypesSyncFinishedEvent() {
        post(new PaymentTypesSyncFinishedEvent());
    }

    public static void fireMessagesUpdatedEvent() {
        post(new MessagesUpdatedEvent());
    }

    public static void fireAutoUpdateFinishedEvent(String updateFilePath) {
        post(new AutoUpdateFinishedEvent(updateFilePath));
    }

    /**
     * Sticky, so the finished job's receipts wait on the bus for
     * popStickyAutoFiscalizationJobFinishedEvent even when no subscriber is registered when the
     * job ends.
     */
    public static void postStickyAutoFiscalizationJobFinishedEvent(List<Receipt> receiptList) {
        postSticky(new AutoFiscalizationJobFinishedEvent(receiptList));
    }

    public static void fireFiscalPeriodTransactionsAutoFiscalizationJobFinishedEvent() {
        post(new FiscalPeriodTransactionsAutoFiscalizationJobFinishedEvent());
    }

    /**
     * Non-sticky, so subscribers must already be registered when the token request finishes, or
     * they miss the result.
     */
    public static void fireGetIdTokenFinishedEvent(boolean isManual, boolean isSuccessful) {
        post(new GetIdTokenFinishedEvent(isManual, isSuccessful));
    }
}
