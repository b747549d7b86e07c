/*
 * Drives the receipt manager of an activated, logged-in application through whole sales. It checks
 * totals and tax rows, numbering on the pre-fiscalize save, cancellation as one transaction, print
 * text, the shift recapitulation and the background job that registers unsent receipts. setUp
 * starts the cloud server and activates against it, which fills the database the managers read.
 * tearDown stops that server. The private helpers act as the sale screen does, and all of them
 * work on the receipt manager's current receipt, so their order matters: presave, fiscalize and
 * cancel act on whatever receipt sale or the previous step left current.
 */
package hr.fenmera.adeoposlib.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.calculator.AllTaxesHolder;
import hr.fenmera.adeoposlib.calculator.TaxHolder;
import hr.fenmera.adeoposlib.calculator.TaxRecapitulationCalculatorFactory;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ResourceDao;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import server.cloud.CloudBackOfficeServer;

/**
 * The business library as the activated program joins it: AdeoPOSApplication's managers over the database the
 * activation filled (cloud stand-in data: Croatian company in the VAT system, fiscalization off so the mock
 * provider serves).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

    /**
     * CASH and CARD are integration ids passed to getPaymentType; the other four are compared with
     * getReceiptState().getIntegrationId() to tell which state a stored receipt is in.
     */
    private static final String CASH = "2248f00a-3e9c-4ca9-b7c7-672a09edc99f";
    private static final String CARD = "1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a";
    private static final String INITIAL = "bd1b2037-7548-448a-b1be-f480679241e8";
    private static final String WAITING = "9abf3caf-d4a0-4166-b4fd-a85069cb7a41";
    private static final String REGISTERED = "397ec52f-5fff-4c33-855e-5e6fc4c17f63";
    private static final String CANCELED = "684a9aaa-93ec-4498-8157-6b5e1f16a9a6";

    /**
     * Set afresh by setUp before every test, so no test sees another's manager or user.
     */
    private CloudBackOfficeServer cloud;
    private AdeoPOSApplication app;
    private IReceiptManager receipts;
    private PosUser user;

    @Before
    public void setUp() throws Exception {
        // The cloud server must be up before activation, since activation fills the database from
        // it.
        cloud = Host.startCloud();
        Host.activateAndLogIn();
        app = (AdeoPOSApplication) RuntimeEnvironment.getApplication();
        receipts = app.getPosManager().getReceiptManager();
        // This user goes into every createNewReceipt and save, so stored receipts and the
        // recapitulation's per-user line belong to it.
        user = app.getUserManager().getCurrentLoggedInUser();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void receiptTotalsAndTaxRecapitulationOfVatAndNonVatCompany() throws Exception {
        // 2 x Espresso 1.60 (25 % VAT, 3 % PNP) less 10 %, 3 x Sandwich 4.50 (13 % VAT)
        Receipt receipt = sale(CARD);
        assertEquals("Card", receipt.getPaymentType().getName());
        // Espresso is 2 x 1.60 = 3.20 less 10 % (0.32), giving 2.88; Sandwich is 3 x 4.50 = 13.50.
        assertEquals(2.88, item(receipt, "Espresso").getTotal(), 0);
        assertEquals(13.5, item(receipt, "Sandwich").getTotal(), 0);
        // Prices include tax, so net comes from dividing by one plus the rates: 13.50 / 1.13 =
        // 11.95 and 2.88 / 1.28 = 2.25, which sum to 14.20.
        assertEquals(14.2, receipt.getNetAmountWithDiscount(), 0);
        // VAT is 13 % of 11.95 (1.55) plus 25 % of 2.25 (0.56), so 2.11; PNP is 3 % of 2.25, so
        // 0.07, and 14.20 + 2.11 + 0.07 = 16.38.
        assertEquals(2.11, receipt.getVatTax(), 0);
        assertEquals(0.07, receipt.getConsumptionTax(), 0);
        assertEquals(16.38, receipt.getTotal(), 0);
        // Each row is label, net and tax as taxRows formats them, one per entry of the
        // calculator's tax map.
        assertEquals(Arrays.asList("PDV 13%: 11.95 1.55", "PDV 25%: 2.25 0.56", "PNP 3%: 2.25 0.07"), taxRows(receipt));

        // outside the VAT system the same sale has no VAT row and no VAT on the receipt
        app.getParamManager().saveOrUpdateParam("is_in_vat_system", "false");
        // The parameter only takes effect after BasicData is reloaded; without this the next sale
        // would still be taxed as inside the VAT system.
        app.loadBasicData();
        receipt = sale(CASH);
        assertEquals(0, receipt.getVatTax(), 0);
        // The gross stays 16.38, and only PNP is split off: 16.38 - 0.07 = 16.31, with the former
        // VAT share now counted as net.
        assertEquals(16.31, receipt.getNetAmountWithDiscount(), 0);
        assertEquals(16.38, receipt.getTotal(), 0);
        assertEquals(Collections.singletonList("PNP 3%: 2.25 0.07"), taxRows(receipt));
    }

    @Test
    public void preFiscalizeSaveNumbersAndStoresTheReceiptOnce() throws Exception {
        // a receipt that can't be saved keeps no number and uses up none
        receipts.createNewReceipt(user);
        try {
            presave(receipts.getCurrentReceipt());
            fail();
        } catch (AdeoPOSException expected) {
        }
        // The failed save leaves the receipt unnumbered and in its initial state.
        assertNull(receipts.getCurrentReceipt().getReceiptNumber());
        assertEquals(INITIAL, receipts.getCurrentReceipt().getReceiptState().getIntegrationId());

        // The first successful save gets number 1, which shows the failed attempt used up no
        // number.
        presave(sale(CARD));
        Receipt current = receipts.getCurrentReceipt();
        // Saving the same current receipt a second time must not store a copy; count(null) below
        // stays 1.
        presave(current);
        Receipt stored = receipts.getReceiptById(current.getId());
        assertEquals("1/PP1/1", stored.getReceiptNumber());
        assertEquals("1/PP1/1", stored.getReceiptFiscalNumber());
        assertEquals(WAITING, stored.getReceiptState().getIntegrationId());
        // The protective code is stored as a 32-character string on the pre-fiscalize save, before
        // any tax service answer.
        assertEquals(32, stored.getZk().length());
        assertEquals(2, stored.getReceiptItemList().size());
        assertEquals(1, stored.getPaymentList().size());
        // The single payment carries the receipt's full total, as presave builds it.
        assertEquals(16.38, stored.getPaymentList().get(0).getAmount(), 0);
        assertEquals(1, receipts.count(null));

        presave(sale(CASH));
        // The next receipt's number is 2, so the counter moves by exactly one for each stored
        // receipt.
        assertEquals("2/PP1/1", receipts.getCurrentReceipt().getReceiptNumber());
    }

    @Test
    public void cancelSavesNegatedReceiptAndMarksTheOriginalInOneTransaction() throws Exception {
        Receipt original = fiscalize(sale(CARD));

        // the original's save fails after the cancel receipt was written: neither stays
        app.getDaoSession().getDatabase().execSQL("UPDATE RECEIPT SET DATE_TIME = NULL WHERE _id = " + original.getId());
        try {
            cancel(original);
            fail();
        } catch (AdeoPOSException expected) {
        }
        // Only the original is left, so the cancel receipt written before the failure was rolled
        // back.
        assertEquals(1, receipts.count(null));
        assertEquals(REGISTERED, receipts.getReceiptById(original.getId()).getReceiptState().getIntegrationId());
        // The original is current again after the failed cancel.
        assertEquals(original.getIntegrationId(), receipts.getCurrentReceipt().getIntegrationId());

        // DATE_TIME is restored as epoch milliseconds, so the retry can save the original.
        app.getDaoSession().getDatabase().execSQL("UPDATE RECEIPT SET DATE_TIME = " + System.currentTimeMillis() + " WHERE _id = " + original.getId());
        String cancelId = cancel(original);
        Receipt cancel = receipts.getReceiptByIntegrationId(cancelId);
        assertEquals(cancelId, receipts.getCurrentReceipt().getIntegrationId());
        // The cancel receipt negates the original's amounts: total, item quantities and payments.
        assertEquals(-16.38, cancel.getTotal(), 0);
        assertEquals(-3, item(cancel, "Sandwich").getQty(), 0);
        assertEquals(-16.38, cancel.getPaymentList().get(0).getAmount(), 0);
        // Number 2 means the rolled-back attempt left no gap in numbering.
        assertEquals("2/PP1/1", cancel.getReceiptNumber());
        assertEquals(WAITING, cancel.getReceiptState().getIntegrationId());
        Receipt canceled = receipts.getReceiptById(original.getId());
        assertEquals(CANCELED, canceled.getReceiptState().getIntegrationId());
        // The original is marked canceled and points to the cancel receipt by its database id.
        assertEquals(cancel.getId(), canceled.getCanceledByReceiptId());
    }

    @Test
    public void printTextOfSavedReceiptHoldsItemsTotalsTaxesAndCodes() throws Exception {
        Receipt receipt = fiscalize(sale(CARD));
        ReceiptPrintTextData text = app.getPosManager().getPrintManager().getReceiptPrintText(app, receipt, false);
        assertTrue(text.getFirstPart().contains("Receipt no.: 1/PP1/1"));
        assertTrue(text.getFirstPart().contains("Payment: Card"));
        // Each item prints as a name line, then price, quantity, discount amount and line total;
        // Espresso's 0.32 is its 10 % of 3.20.
        assertTrue(text.getFirstPart().contains("Sandwich\n    4.50  3.000    0.00    13.50"));
        assertTrue(text.getFirstPart().contains("Espresso\n    1.60  2.000    0.32     2.88"));
        assertEquals("16.38 EUR", text.getTotalValue());
        assertTrue(text.getSecondPart().contains("   PDV 25%      2.25      0.56"));
        assertTrue(text.getSecondPart().contains("    PNP 3%      2.25      0.07"));
        // the tax codes are printed where receipts are registered with the tax service
        assertFalse(text.getSecondPart().contains(receipt.getZk()));
        app.getParamManager().saveOrUpdateParam("rs_registration_enabled", "true");
        app.loadBasicData();
        text = app.getPosManager().getPrintManager().getReceiptPrintText(app, receipt, false);
        // Line breaks are removed so the check still holds when the text breaks a code across
        // lines.
        String codes = text.getSecondPart().replace("\n", "");
        assertTrue(codes.contains("ZKI: " + receipt.getZk()));
        assertTrue(codes.contains("JIR: " + receipt.getJir()));
    }

    @Test
    public void shiftRecapitulationSumsPaymentsByType() throws Exception {
        // The recapitulation window runs from here to one minute later, so every receipt this test
        // saves falls inside it.
        Date start = DateTimeUtil.getCurrentDateTimeNoMiliseconds();
        fiscalize(sale(CARD));
        presave(sale(CASH));
        // a parked receipt is no sale
        sale(CASH);
        // Saved without payment or number; the recapitulation below counts only the two finished
        // receipts.
        receipts.saveCurrentReceipt();
        String text = app.getPosManager().getPrintManager().getFinancialRecapitulationData(app, user, start,
                new Date(start.getTime() + 60_000), null, null, false, true, true).getRecapitulationPrintText();
        // Both the fiscalized card sale and the merely pre-saved cash sale count: 16.38 + 16.38 =
        // 32.76, and unused types show 0.00.
        assertTrue(text.contains("Cash                       16.38\nCard                       16.38\nVisa                        0.00\n"
                + "Bank transfer               0.00\nTOTAL                      32.76\n"));
        // Two sales' 13 % rows add up: 2 x 11.95 = 23.90 net and 2 x 1.55 = 3.10 tax.
        assertTrue(text.contains("   PDV 13%     23.90      3.10"));
        assertTrue(text.contains("Ana Horvat                 16.38"));
    }

    @Test
    public void backgroundJobFiscalizesReceiptsLeftUnsent() throws Exception {
        // Three unsent receipts backdated 10 minutes, 0 minutes and 4320 minutes (three days); the
        // job must register only the first.
        Receipt due = presave(sale(CARD), 10);
        Receipt fresh = presave(sale(CASH), 0);
        Receipt tooOld = presave(sale(CASH), 3 * 24 * 60);

        // the application schedules the job a minute after its start
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        WorkManager work = WorkManager.getInstance(app);
        // Polls for up to 100 x 100 ms and keeps going while the due receipt lacks a JIR or the
        // unique work is still RUNNING, so the states below are read after the run ends.
        for (int i = 0; i < 100 && (receipts.getReceiptById(due.getId()).getJir() == null
                || work.getWorkInfosForUniqueWork("POS_JOBS_WORK").get().get(0).getState() == WorkInfo.State.RUNNING); i++) {
            Host.idleFor(100);
        }
        Receipt registered = receipts.getReceiptById(due.getId());
        assertEquals(REGISTERED, registered.getReceiptState().getIntegrationId());
        assertEquals(36, registered.getJir().length());
        // Both the too-recent and the too-old receipts are left waiting.
        assertEquals(WAITING, receipts.getReceiptById(fresh.getId()).getReceiptState().getIntegrationId());
        assertEquals(WAITING, receipts.getReceiptById(tooOld.getId()).getReceiptState().getIntegrationId());
    }

    /** Builds the current receipt the way the sale screen edits it. */
    private Receipt sale(String paymentType) {
        // Each call starts a fresh current receipt; the steps below all edit it through the
        // manager.
        receipts.createNewReceipt(user);
        receipts.resourceSelected(resource("Espresso"), 1);
        // Selecting Espresso a second time raises the same item to quantity 2, as the printed
        // 2.000 shows, rather than adding a second line.
        receipts.resourceSelected(resource("Espresso"), 1);
        Receipt receipt = receipts.resourceSelected(resource("Sandwich"), 1);
        // The item is found by resource name and changed by its integration id, so the quantity
        // becomes 3, not 1 + 3.
        receipts.resourceQtyChanged(item(receipt, "Sandwich").getIntegrationId(), 3);
        receipts.resourceDiscountPercentChanged(item(receipt, "Espresso").getIntegrationId(), 10);
        // The payment type is set last, and the receipt it returns is the one callers read totals
        // from.
        return receipts.paymentTypeChanged(app.getPosManager().getPaymentTypeManager().getPaymentType(paymentType));
    }

    /** What the sale screen does on finishing a receipt paid with one payment type. */
    private void presave(Receipt receipt) throws AdeoPOSException {
        // One payment for the full total, marked paid and tied to the receipt by its integration
        // id.
        Payment payment = new Payment();
        payment.setPaymentIntegrationId(receipt.getPaymentType().getIntegrationId());
        payment.setIsPaid(true);
        payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        payment.setReceiptIntegrationId(receipt.getIntegrationId());
        payment.setAmount(receipt.getTotal());
        receipts.preFiscalizeSave(user, new ArrayList<>(Collections.singletonList(payment)), null);
    }

    /** A receipt pre-saved the given minutes ago and left unsent. */
    private Receipt presave(Receipt receipt, int minutesAgo) throws AdeoPOSException {
        presave(receipt);
        // The receipt read back after the save is the manager's current one, which now has its
        // number and date.
        Receipt saved = receipts.getCurrentReceipt();
        // The subtraction is done in long milliseconds; for example, 10 minutes moves the time
        // back 600000 ms.
        saved.setDateTime(new Date(saved.getDateTime().getTime() - minutesAgo * 60_000L));
        // The backdated time is written back, and the stored receipt is returned.
        return receipts.saveOrUpdate(saved, true, true);
    }

    /** Pre-save and the tax service's answer, as TaxServiceRegistrationTask and the sale screen take them. */
    private Receipt fiscalize(Receipt receipt) throws AdeoPOSException {
        presave(receipt);
        // The fiscalize call's JIR is handed to updateOnFiscalSuccess, which records it on the
        // current receipt.
        receipts.updateOnFiscalSuccess(receipts.callFiscalize(receipts.getCurrentReceipt(), false).getJir());
        return receipts.getCurrentReceipt();
    }

    /** The sale screen's cancel: the original's payments negated under a new receipt id, then the pre-cancel save. */
    private String cancel(Receipt original) throws AdeoPOSException {
        // The original must be current, since preCancelSave works on the current receipt.
        receipts.setCurrentReceipt(original);
        // The new receipt id is made here so the copied payments can be tied to it before it
        // exists.
        String id = UUID.randomUUID().toString();
        List<Payment> payments = receipts.getCopyOfReceiptPaymentList(original.getNonDeletedPaymentList(), id, true);
        receipts.preCancelSave(id, user, payments, null);
        // Callers load the cancel receipt by this id.
        return id;
    }

    private List<String> taxRows(Receipt receipt) {
        // The calculator is chosen from BasicData, so the rows follow the VAT-system parameter as
        // last loaded.
        AllTaxesHolder taxes = TaxRecapitulationCalculatorFactory.getTaxRecapitulationCalculator(app.getBasicData())
                .getTaxRecapitulation(receipt, app.getPosManager().getTaxManager(), app.getBasicData());
        List<String> rows = new ArrayList<>();
        for (TaxHolder tax : taxes.getTaxHolderMap().values()) {
            rows.add(tax.getTaxLabel() + ": " + tax.getNetAmountWithDiscount() + " " + tax.getTaxAmount());
        }
        return rows;
    }

    private hr.fenmera.adeoposlib.dao.generated.Resource resource(String name) {
        // Resources are looked up by exact name; each name used here must match a single row.
        return app.getDaoSession().getResourceDao().queryBuilder().where(ResourceDao.Properties.Name.eq(name)).unique();
    }

    private static ReceiptItem item(Receipt receipt, String name) {
        for (ReceiptItem item : receipt.getReceiptItemList()) {
            // The first item whose resource name matches is returned; null when none, which a
            // caller's getter then fails on.
            if (name.equals(item.getResourceName())) return item;
        }
        return null;
    }
}
