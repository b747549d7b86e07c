/*
 * Tests choosing a payment type, splitting a payment over several types, and counting cash change.
 * setUp turns change calculation on in the default preferences before logging in, and opens a
 * shift, so Finish and print goes through the payment dialogs instead of asking for a shift. The
 * main field holds the main page for taps and texts. Finished receipts are read again from storage
 * by stored().
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;

/** Payment type, payment split over several types, cash change. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private CloudBackOfficeServer cloud;
    private Activity pos;
    private View main;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        // The preference is committed before the POS screen is created and logged into, so the
        // screen already has change calculation on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_change_calculation_enabled", true).commit();
        pos = Host.activateAndLogIn();
        Sale.openShift(pos);
        main = Sale.page(pos, PosFragmentVerticalMain.class).requireView();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Reads the receipt from storage by its integration id, so the checks see what finishing saved
     * and not the object the test held.
     */
    private Receipt stored(Receipt receipt) {
        return ((PosActivity) pos).getReceiptManager().getReceiptByIntegrationId(receipt.getIntegrationId());
    }

    /**
     * Finds the split dialog row whose label matches the payment type and sets the amount in the
     * row's second child. Fails the test when no row has that label.
     */
    private static void amount(Dialog split, String paymentType, String amount) {
        ViewGroup rows = split.findViewById(R.id.multi_payment_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (paymentType.equals(Sale.text(row, R.id.payment_type_text_view))) {
                ((TextView) row.getChildAt(1)).setText(amount); // the adapter gives the field the row's position as id
                return;
            }
        }
        throw new AssertionError("no " + paymentType);
    }

    @Test
    public void paymentTypeAndSplitPayment() throws Exception {
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();
        Sale.tap(buttons, "House wine");
        Sale.tap(buttons, "Espresso");
        Sale.choose(main.findViewById(R.id.spinner_payment_type_f1), "Card");
        // Choosing Card in the spinner sets the open receipt's payment type straight away, before
        // finishing.
        assertEquals("Card", Sale.receipt(pos).getPaymentType().getName());
        Sale.choose(main.findViewById(R.id.spinner_payment_type_f1), "Multiple payment types");
        Receipt sold = Sale.receipt(pos);

        Sale.tap(main, "Finish and print");
        Dialog split = Sale.dialog();
        amount(split, "Cash", "10");
        amount(split, "Card", "2");
        Sale.tap(split, pos.getString(R.string.confirm));
        // 10 + 2 = 12 falls short of the 13.60 total (house wine plus a 1.60 espresso). So the
        // warning toast shows and the amount left reads 1.60.
        assertEquals(pos.getString(R.string.multi_payment_sum_warning), ShadowToast.getTextOfLatestToast());
        assertEquals("1.60", ((TextView) split.findViewById(R.id.multi_payment_amount_left)).getText().toString());
        // Raising Card to 3.60 makes the parts add up to exactly 13.60, so this confirm is
        // accepted.
        amount(split, "Card", "3.60");
        Sale.tap(split, pos.getString(R.string.confirm));
        Sale.settle();
        Dialog change = Sale.dialog(); // change is counted on the cash part only
        // The change dialog shows the 10.00 paid in cash as the amount to pay, not the whole
        // 13.60.
        assertEquals("10.00", ((TextView) change.findViewById(R.id.cash_change_amount)).getText().toString());
        Sale.tap(change, pos.getString(R.string.btn_continue));
        Sale.settle();

        Receipt finished = stored(sold);
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", finished.getReceiptState().getIntegrationId());
        assertEquals("Multiple payment types", finished.getPaymentType().getName());
        // The receipt keeps the split payment type. The cash part is stored first and the card
        // part second, with the card's integration id.
        List<Payment> payments = finished.getPaymentList();
        assertEquals(2, payments.size());
        assertEquals(10.0, payments.get(0).getAmount(), 0.001);
        assertEquals(3.6, payments.get(1).getAmount(), 0.001);
        assertEquals("1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a", payments.get(1).getPaymentIntegrationId());
    }

    @Test
    public void cashChange() throws Exception {
        Sale.tap(Sale.page(pos, PosFragmentResourceButtons.class).requireView(), "Sandwich");
        Receipt sold = Sale.receipt(pos);

        Sale.tap(main, "Finish and print");
        Sale.settle(); // the xVisio order number is asked for first
        Dialog change = Sale.dialog();
        // The amount to pay is the 4.50 sandwich.
        assertEquals("4.50", ((TextView) change.findViewById(R.id.cash_change_amount)).getText().toString());
        Sale.type(change.getWindow().getDecorView(), R.id.cash_change_received, "4");
        // 4 received is less than 4.50, so a toast refuses it and the dialog stays open. Typing 10
        // then gives 10 − 4.50 = 5.50 change.
        Sale.tap(change, pos.getString(R.string.btn_continue));
        assertEquals(pos.getString(R.string.cash_change_received_too_small), ShadowToast.getTextOfLatestToast());
        Sale.type(change.getWindow().getDecorView(), R.id.cash_change_received, "10");
        assertEquals("5.50", ((TextView) change.findViewById(R.id.cash_change_change)).getText().toString());
        Sale.tap(change, pos.getString(R.string.btn_continue));
        Sale.settle();

        Receipt finished = stored(sold);
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", finished.getReceiptState().getIntegrationId());
        // Both the cash received and the change are stored on the finished receipt.
        assertEquals(10.0, finished.getCashReceived(), 0.001);
        assertEquals(5.5, finished.getCashChange(), 0.001);
    }
}
