/*
 * Builds receipt graphs in an in-memory greenDAO database and checks three things. A receipt with
 * items, taxes and a payment survives a save and reads back with its relations and totals.
 * ReceiptFilter narrows by state, day, start time and document type, and paging follows the
 * receipt number. Receipt and ReceiptItem split amounts into net, VAT, PNP and discounts both
 * inside and outside the VAT system. setUp inserts the shared reference rows first, so their ids
 * exist before any receipt points at them.
 */
package hr.fenmera.adeoposlib.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import hr.fenmera.adeopos.helper.MathType;
import hr.fenmera.adeoposlib.dao.generated.DaoMaster;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptDao;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.repository.filter.QueryOrder;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.MathUtil;

// Receipts through the greenDAO layer as the receipt managers use it, and the receipt amount rules.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiptRepositoryTest {

    private DaoSession session;
    private ReceiptRepository repository;
    private ReceiptState drafted;
    private ReceiptState registered;
    private PosUser user;
    private PaymentType cash;
    private MeasurementUnit piece;
    private Tax vat25;
    private Tax pnp3;

    @Before
    public void setUp() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        session = new DaoMaster(db).newSession(IdentityScopeType.None);
        repository = new ReceiptRepository(session);
        drafted = new ReceiptState(null, "2ec66526-82e8-4548-b588-b2ad3c90aeaa", "", "Drafted");
        // Only the names Drafted and Registered are asserted here; registered carries the
        // integration id the fiscal tests expect on a finished receipt.
        registered = new ReceiptState(null, "397ec52f-5fff-4c33-855e-5e6fc4c17f63", "", "Registered");
        session.getReceiptStateDao().insert(drafted);
        session.getReceiptStateDao().insert(registered);
        user = new PosUser(null, "u1", "ana", "", "Ana", "Horvat", null, null, true, false, null, null, null, null);
        session.getPosUserDao().insert(user);
        cash = new PaymentType(null, "2248f00a-3e9c-4ca9-b7c7-672a09edc99f", "Cash", "G", true, 1, null, true, false);
        session.getPaymentTypeDao().insert(cash);
        piece = new MeasurementUnit(null, "m1", "kom", "piece");
        session.getMeasurementUnitDao().insert(piece);
        // The last tax argument is a fixed amount: the percentage taxes pass null, while the
        // deposit in the first test passes 0.1.
        vat25 = tax("vat25", 25, 1, null);
        pnp3 = tax("pnp3", 3, 2, null);
    }

    @Test
    public void savesReceiptWithItemsAndPaymentsAndReadsItBack() {
        Resource juice = resource("Juice", 2.5, vat25, null, null);
        // the beer's price holds a 0.10 deposit that bears no tax
        Resource beer = resource("Beer", 3.1, vat25, pnp3, tax("deposit", 0, 4, 0.1));
        Receipt receipt = new Receipt(user, drafted, cash, 0);
        receipt.getReceiptItemList().add(new ReceiptItem(juice, juice.getPrice(), 2, 0, 0, 1, MathType.REGULAR, 2));
        receipt.getReceiptItemList().add(new ReceiptItem(beer, beer.getPrice(), 1, 0, 0, 2, MathType.REGULAR, 2));
        // recalculate fills the receipt totals from the items, and the payment below takes the
        // total, so it must run before the payment is built.
        receipt.recalculate(MathType.REGULAR, true, 2);
        Payment payment = new Payment();
        payment.setPaymentIntegrationId(cash.getIntegrationId());
        payment.setAmount(receipt.getTotal());
        receipt.getPaymentList().add(payment);
        repository.saveOrUpdate(receipt, true, false);

        Receipt found = repository.find(receipt.getId());
        assertEquals("Drafted", found.getReceiptState().getName());
        assertEquals("Ana Horvat", found.getPosUser().getFullName());
        assertEquals("Cash", found.getPaymentType().getName());
        // juice 4.00 + 1.00 VAT; beer 2.34 + 0.59 VAT + 0.07 PNP + 0.10 deposit
        assertEquals(6.34, found.getNetAmountWithDiscount(), 0);
        assertEquals(1.59, found.getVatTax(), 0);
        assertEquals(0.07, found.getConsumptionTax(), 0);
        // The deposit's fixed amount is reported as reverse charge, apart from VAT and PNP, yet it
        // stays inside the 8.10 total.
        assertEquals(0.1, found.getReverseCharge(), 0);
        assertEquals(8.1, found.getTotal(), 0);
        ReceiptItem beerItem = found.getReceiptItem(beer.getId());
        assertEquals(3.1, beerItem.getTotal(), 0);
        assertEquals(3, beerItem.getResourceConsumptionTaxFull().getPercent(), 0);
        assertEquals("deposit", beerItem.getResourceReverseChargeFull().getIntegrationId());
        // resource() links only the VAT through ResourcesTaxes, so the item's tax list names vat25
        // alone although the beer also has PNP and a deposit.
        assertEquals("vat25", beerItem.getTaxes());
        assertNull(found.getReceiptItem(juice.getId()).getResourceOtherTaxFull());
        assertEquals(8.1, found.getPaymentList().get(0).getAmount(), 0);

        // a receipt read back and saved whole again keeps its payments
        Receipt byIntegrationId = repository.find(receipt.getIntegrationId());
        // Saving the re-read receipt must update its rows, not add a second payment or more items.
        repository.saveOrUpdate(byIntegrationId, false, false);
        assertEquals(1, repository.find(receipt.getId()).getNonDeletedPaymentList().size());
        assertEquals(2, repository.find(receipt.getId()).getReceiptItemList().size());
    }

    @Test
    public void filtersByStateDayAndDocumentTypeAndPagesByReceiptNumber() {
        // Three receipts: "10" drafted, type 1, day 1 at 10:00; "9" registered, type 5, day 1 at
        // 15:00; "11" registered, type 1, day 2 at 9:00.
        save("10", drafted, 1, at(1, 10));
        save("9", registered, 5, at(1, 15));
        save("11", registered, 1, at(2, 9));

        assertEquals(Arrays.asList("9", "11"), numbers(repository.find(
                new ReceiptFilter().setReceiptStates(Collections.singletonList(registered)))));
        assertEquals(Arrays.asList("10", "9"), numbers(repository.find(new ReceiptFilter().setSpecificDate(at(1, 0)))));
        assertEquals(Arrays.asList("10", "11"), numbers(repository.find(new ReceiptFilter().setDocumentTypes(Collections.singletonList(1)))));
        // Counting from day 1 at 12:00 takes "9" at 15:00 and "11" on day 2, but not "10" at
        // 10:00.
        assertEquals(2, repository.count(new ReceiptFilter().setStartDateTimeInclusive(at(1, 12))));

        // ReceiptNumber is text: greenDAO orders it with COLLATE LOCALIZED, "9" after "11"
        QueryOrder byNumber = new QueryOrder(ReceiptDao.Properties.ReceiptNumber, false);
        // Offset 0 with page size 2 gives the first two numbers in text order; offset 2 leaves
        // only "9".
        assertEquals(Arrays.asList("10", "11"), numbers(repository.find(new ReceiptFilter(), 0, 2, byNumber)));
        assertEquals(Collections.singletonList("9"), numbers(repository.find(new ReceiptFilter(), 2, 2, byNumber)));
    }

    @Test
    public void amountsOfVatAndNonVatCompany() {
        // 2 x 12.50 with 10 % item discount, 20 % additional discount, 25 % VAT and 3 % PNP
        Receipt receipt = new Receipt(user, drafted, cash, 20);
        ReceiptItem item = new ReceiptItem("Menu", 12.5, 2, 10, 20, 1, vat25, pnp3, null, null, 0, piece, false, null, MathType.REGULAR, 2);
        receipt.getReceiptItemList().add(item);

        // the item line: 25.00 less 2.50 discount; its net and taxes are after both discounts
        assertEquals(22.5, item.getTotal(), 0);
        // Every amount holds 28 % tax in all, so each is divided by 1.28: 25.00 gives net 19.53,
        // the 2.50 discount 1.95, the 4.50 additional discount 3.52 and the 18.00 left after both
        // discounts 14.06.
        assertEquals(19.53, item.getNetAmount(), 0);
        assertEquals(1.95, item.getDiscount(), 0);
        assertEquals(3.52, item.getAdditionalDiscount(), 0);
        assertEquals(14.06, item.getNetAmountWithDiscount(), 0);
        // PNP and VAT come from the unrounded 14.0625 net: 3 % is 0.42 and 25 % is 3.52, and 14.06
        // + 3.52 + 0.42 = 18.00.
        assertEquals(0.42, item.getConsumptionTax(), 0);
        assertEquals(3.52, item.getVatTax(), 0);

        receipt.recalculate(MathType.REGULAR, true, 2);
        assertEquals(14.06, receipt.getNetAmountWithDiscount(), 0);
        assertEquals(3.52, receipt.getVatTax(), 0);
        assertEquals(18.0, receipt.getTotal(), 0);
        // The retail additional discount is the gross figure: 20 % of 22.50 = 4.50, which is 22.50
        // - 18.00.
        assertEquals(4.5, MathUtil.getAdditionalRetailDiscount(receipt), 0);

        // outside the VAT system the same sale shows no VAT: it stays in the net amount
        receipt.recalculate(MathType.REGULAR, false, 2);
        // 17.58 = 14.06 + 3.52: the VAT moves into the net amount, PNP stays separate and the
        // total does not change.
        assertEquals(17.58, receipt.getNetAmountWithDiscount(), 0);
        assertEquals(0, receipt.getVatTax(), 0);
        assertEquals(0.42, receipt.getConsumptionTax(), 0);
        assertEquals(18.0, receipt.getTotal(), 0);
    }

    private Tax tax(String integrationId, double percent, long taxTypeId, Double amount) {
        // The integration id fills the next field as well; each tax is inserted so resources can
        // refer to its generated id.
        Tax tax = new Tax(null, integrationId, integrationId, percent, taxTypeId, amount, null);
        session.getTaxDao().insert(tax);
        return tax;
    }

    private Resource resource(String name, double price, Tax vat, Tax consumption, Tax deposit) {
        Resource resource = new Resource();
        resource.setIntegrationId(name);
        resource.setName(name);
        resource.setPrice(price);
        resource.setIsActive(true);
        resource.setMeasurementUnitId(piece.getId());
        resource.setVatTaxId(vat.getId());
        resource.setConsumptionTaxId(consumption == null ? null : consumption.getId());
        resource.setReverseChargeId(deposit == null ? null : deposit.getId());
        session.getResourceDao().insert(resource);
        // Only the VAT gets a ResourcesTaxes link; the consumption and deposit taxes are set as
        // ids on the resource alone.
        session.getResourcesTaxesDao().insert(new hr.fenmera.adeoposlib.dao.generated.ResourcesTaxes(null, resource.getId(), vat.getId()));
        return resource;
    }

    private void save(String number, ReceiptState state, int documentType, Date dateTime) {
        // These receipts carry no items or payments; only number, state, document type and time
        // matter to the filters.
        Receipt receipt = new Receipt(user, state, cash, 0);
        receipt.setReceiptNumber(number);
        receipt.setDocumentType(documentType);
        receipt.setDateTime(dateTime);
        repository.saveOrUpdate(receipt, false, true);
    }

    private static Date at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so equal arguments give equal dates and the
        // day and start-time filters see exact hours in the JVM's default time zone.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 0);
        return calendar.getTime();
    }

    private static List<String> numbers(List<Receipt> receipts) {
        List<String> numbers = new ArrayList<>();
        for (Receipt receipt : receipts) {
            numbers.add(receipt.getReceiptNumber());
        }
        return numbers;
    }
}
