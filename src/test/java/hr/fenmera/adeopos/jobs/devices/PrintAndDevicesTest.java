package hr.fenmera.adeopos.jobs.devices;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import android_serialport_api.SerialPort;
import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.FiscalPeriodListActivity;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxXPosFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.PrinterInitFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.UsbPermissionAcsNfcGrantedEvent;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.peripherals.printer.PrinterCastlesSaturnImpl;
import hr.fenmera.adeopos.peripherals.printer.PrinterGenericUSB57Impl;
import hr.fenmera.adeopos.service.PrintService;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import norlavio.Drawer;
import norlavio.Printer;
import server.cloud.CloudBackOfficeServer;

/**
 * Printing (receipt, order and copy through PrintService and PrintReceiptTask) and the devices (printers, cash
 * drawer, customer display, RFID reader), from the launcher with the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintAndDevicesTest {

    private static final String DISPLAY_PORT = "/dev/ttyS3";
    private static final String CARD_READER_PORT = "/dev/ttyS4";

    private CloudBackOfficeServer cloud;
    private ServiceController<PrintService> printService;

    @After
    public void stop() {
        if (printService != null) printService.destroy();
        if (cloud != null) cloud.stop();
    }

    /**
     * Finish and print sends the cash sale through PrintService and PrintReceiptTask to the default printer (the
     * dummy, which logs each line) and counts the print; Print on the receipt picked in the list prints a copy.
     * The dummy customer display writes nothing.
     */
    @Test
    public void finishAndPrintPrintsTheReceiptAndPrintMakesACopy() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        int displayBytes = SerialPort.written(DISPLAY_PORT).length;
        Receipt receipt = sellEspresso(pos);
        String printed = dummyPrinted();
        assertThat(printed, containsString("Espresso"));
        assertThat(printed, containsString("TOTAL                   1.60 EUR"));
        assertThat(printed, containsString("Receipt no.: 1/PP1/1"));
        assertEquals(1, (int) receipt.getCopyNumber());
        assertEquals(displayBytes, SerialPort.written(DISPLAY_PORT).length);

        ShadowLog.clear();
        pickFirstInReceiptList(pos);
        pos.findViewById(R.id.button_print_f2).performClick();
        passUntil(() -> lastReceipt(pos).getCopyNumber() == 2);
        assertThat(dummyPrinted(), containsString("Espresso"));
        assertEquals(2, (int) lastReceipt(pos).getCopyNumber());
    }

    /** Print on an open receipt prints the order; a user without the copy privilege can't print a printed receipt again. */
    @Test
    public void printPrintsAnOrderAndCopiesNeedThePrivilege() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.logIn(activate(), "marko", "marko123");
        openShiftAndStartPrintService(pos);
        tapItem(pos, "Espresso");
        pos.findViewById(R.id.button_print_f2).performClick();
        passUntil(() -> dummyPrinted().contains("ORDER"));
        assertThat(dummyPrinted(), containsString("THIS IS NOT A RECEIPT"));

        finishAndPrint(pos);
        ShadowLog.clear();
        pickFirstInReceiptList(pos);
        pass(2000); // Print takes one tap in two seconds
        pos.findViewById(R.id.button_print_f2).performClick();
        pass(2000);
        DialogFragment warning = (DialogFragment) ((FragmentActivity) pos).getSupportFragmentManager().findFragmentByTag(MessageDialogFragmentOk.TAG);
        assertEquals("You are not allowed to print receipt copies.", ((TextView) warning.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", dummyPrinted());
        assertEquals(1, (int) lastReceipt(pos).getCopyNumber());
    }

    /**
     * With the Aclas devices set in the cloud parameters: the serial card reader logs the card's user in, the
     * serial customer display shows the item and total, the printer gets the receipt and the drawer opens on the
     * sale and from the menu.
     */
    @Test
    public void aclasCardReaderDisplayPrinterAndDrawerServeTheSale() throws Exception {
        cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, cloudData("AClass", "pos_printer_type", "pos_lcd_screen_type", "pos_rfid_reader_type"));
        cloud.start();
        Activity login = activate();
        pass(1500); // the login screen sets up the card reader a second after it resumes
        SerialPort.receive(CARD_READER_PORT, "04A1B2C3\r".getBytes(StandardCharsets.US_ASCII));
        Activity pos = Host.follow(login, 30);
        assertEquals(PosActivity.class, pos.getClass());
        assertEquals("ana", ((PosActivity) pos).getLoggedInUser().getUserName());

        int displayBytes = SerialPort.written(DISPLAY_PORT).length;
        int openings = Drawer.OPENINGS.get();
        Printer.SENT.reset();
        Receipt receipt = sellEspresso(pos);
        byte[] display = SerialPort.written(DISPLAY_PORT);
        String shown = new String(Arrays.copyOfRange(display, displayBytes, display.length), StandardCharsets.ISO_8859_1);
        assertThat(shown, containsString("Espresso"));
        assertThat(shown, containsString("TOTAL       1.60 EUR"));
        // The Aclas printer writes a line break after each character.
        String printed = Printer.SENT.toString().replace("\n", "");
        assertThat(printed, containsString("Espresso"));
        assertThat(printed, containsString("TOTAL                   1.60 EUR"));
        assertThat(printed, containsString("Receipt no.: 1/PP1/1"));
        assertEquals(1, (int) receipt.getCopyNumber());
        assertEquals(openings + 1, Drawer.OPENINGS.get());

        Shadows.shadowOf(pos).clickMenuItem(R.id.menu_open_cash_drawer);
        pass(500);
        assertEquals(openings + 2, Drawer.OPENINGS.get());
    }

    /**
     * With the xPOS printer set in the cloud parameters: the finished receipt goes to the xPOS app as one PNG
     * that the app reads through the image provider; the app's printing answer is not taken for a card payment.
     */
    @Test
    public void xPosPrinterHandsTheReceiptImageToTheXPosApp() throws Exception {
        cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, cloudData("Printecxpos", "pos_printer_type"));
        cloud.start();
        Activity pos = Host.activateAndLogIn();
        sellEspresso(pos);
        Intent request = Shadows.shadowOf(pos).getNextStartedActivityForResult().intent;
        assertEquals("com.galmelia.financial.app", request.getPackage());
        JsonObject printing = new Gson().fromJson(request.getStringExtra(Intent.EXTRA_TEXT), JsonObject.class);
        assertEquals("printing", printing.get("action").getAsString());
        byte[] png;
        try (InputStream in = pos.getContentResolver().openInputStream(Uri.parse(printing.get("imageUri").getAsString()))) {
            png = in.readAllBytes();
        }
        assertTrue(png.length > 8);
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));

        Shadows.shadowOf(pos).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_TEXT, "{\"status\":\"SUCCESS\",\"data\":{\"action\":\"printing\"}}"));
        pass(500);
        assertNull(EventBus.getDefault().getStickyEvent(CardTxXPosFinishedEvent.class));
    }

    /** The USB printer asks for the device's permission; the grant reaches the printer setup, not the NFC reader. */
    @Test
    public void usbPrinterPermissionGrantReachesThePrinterNotTheNfcReader() throws Exception {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 7358, 3, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        AdeoPOSApplication app = (AdeoPOSApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        new PrinterGenericUSB57Impl().init(app);
        Events events = new Events();
        EventBus.getDefault().register(events);
        app.sendBroadcast(new Intent("hr.fenmera.adeopos.ACTION_USB_PERMISSION_NAVIATEC_PRINTER").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        pass(300);
        EventBus.getDefault().unregister(events);
        assertEquals(List.of(PrinterInitFinishedEvent.class), events.received);
    }

    /** The Castles printer with its print service away: a page that fails leaves the printer free for the next. */
    @Test
    public void castlesPrinterIsFreeAfterAFailedPage() throws Exception {
        PrinterCastlesSaturnImpl printer = new PrinterCastlesSaturnImpl();
        printer.init(RuntimeEnvironment.getApplication());
        printer.flushToPrinter();
        ExecutorService till = Executors.newSingleThreadExecutor();
        try {
            till.submit(printer::flushToPrinter).get(10, TimeUnit.SECONDS);
        } finally {
            till.shutdownNow();
        }
    }

    public static class Events {
        final List<Class<?>> received = new ArrayList<>();

        @Subscribe
        public void on(PrinterInitFinishedEvent event) {
            received.add(event.getClass());
        }

        @Subscribe
        public void on(UsbPermissionAcsNfcGrantedEvent event) {
            received.add(event.getClass());
        }
    }

    /** Lets the time pass for the background work and on the device's clock (delayed posts, the tap guard). */
    private static void pass(long millis) throws Exception {
        Host.idleFor(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the time pass until done, for at most 20 s. */
    private static void passUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) pass(500);
    }

    private static Activity activate() throws Exception {
        Activity screen = Host.launch(new Intent(Intent.ACTION_MAIN).setClassName("hr.fenmera.adeopos", LoginActivity.class.getName()));
        ((EditText) screen.findViewById(R.id.activation_code)).setText(Host.OTP);
        screen.findViewById(R.id.button_activate).performClick();
        return Host.follow(screen, 60);
    }

    /** The shift opened on its screen, the print service the sale screen starts, Espresso tapped, finished in cash and printed. */
    private Receipt sellEspresso(Activity pos) throws Exception {
        openShiftAndStartPrintService(pos);
        tapItem(pos, "Espresso");
        pass(500);
        return finishAndPrint(pos);
    }

    private static Receipt finishAndPrint(Activity pos) throws Exception {
        pos.findViewById(R.id.button_fiskal_print).performClick();
        passUntil(() -> lastReceipt(pos) != null && lastReceipt(pos).getCopyNumber() > 0);
        return lastReceipt(pos);
    }

    private void openShiftAndStartPrintService(Activity pos) throws Exception {
        Host.launch(new Intent(pos, FiscalPeriodListActivity.class)).findViewById(R.id.fab).performClick();
        pos.onWindowFocusChanged(true);
        printService = Robolectric.buildService(PrintService.class, Shadows.shadowOf(pos.getApplication()).getNextStartedService()).create();
    }

    private static void tapItem(Activity pos, String name) {
        GridView grid = pos.findViewById(R.id.resource_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Resource) grid.getItemAtPosition(i)).getName())) grid.performItemClick(null, i, 0);
        }
    }

    private static void pickFirstInReceiptList(Activity pos) throws Exception {
        RecyclerView list = pos.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        pass(300);
    }

    private static Receipt lastReceipt(Activity pos) {
        return ((AdeoPOSApplication) pos.getApplication()).getPosManager().getReceiptManager().getLastReceiptWithOrderNumber();
    }

    private static String dummyPrinted() {
        return ShadowLog.getLogsForTag("PrinterDummyImpl").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    /** The cloud data with the device type given for the POS parameters named (printer, customer display, card reader). */
    private static String cloudData(String type, String... keys) throws Exception {
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(CloudBackOfficeServer.DATA_FILE)), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement parameter : data.getAsJsonArray("Parameters")) {
            String key = parameter.getAsJsonObject().get("Key").getAsString();
            if (Arrays.asList(keys).contains(key)) {
                parameter.getAsJsonObject().addProperty("Value", type);
            }
        }
        File file = new File("target/" + type + "-cloud-data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
