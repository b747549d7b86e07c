/*
 * Exercises four repositories on a fresh in-memory greenDAO session. Saving a parameter replaces
 * the row with the same key. Partner search matches part of a name or number among active
 * partners. Payment type filters combine active, parent, exclusion and cash-flag conditions, and
 * login lookups return only active users. The static helpers build entities with just the fields a
 * test varies, and ids sorts its result, so payment type order is never asserted.
 */
package hr.fenmera.adeoposlib.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import hr.fenmera.adeoposlib.dao.generated.DaoMaster;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerDao;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.repository.filter.PartnerFilter;
import hr.fenmera.adeoposlib.repository.filter.PaymentTypeFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Repository rules the settings, partner search, payment type lists and login rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RepositoryTest {

    private DaoSession session;

    @Before
    public void setUp() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        session = new DaoMaster(db).newSession(IdentityScopeType.None);
    }

    @Test
    public void parameterIsReplacedByKey() {
        ParameterRepository repository = new ParameterRepository(session);
        repository.saveAll(Arrays.asList(new Parameter(null, "rs_registration_country", "HR"),
                new Parameter(null, "use_code_entry", "0")));

        // The second use_code_entry replaces the first rather than adding a row, as the count of 2
        // below shows.
        repository.saveOrUpdate(new Parameter(null, "use_code_entry", "1"));

        assertEquals("1", repository.findByKey("use_code_entry").getValue());
        assertEquals("HR", repository.findByKey("rs_registration_country").getValue());
        assertEquals(2, session.getParameterDao().count());
        // Unlike ParamManager, the repository returns null for an unknown key rather than
        // throwing.
        assertNull(repository.findByKey("missing"));
    }

    @Test
    public void partnerSearchMatchesPartOfNameOrNumberAndSortsByName() {
        PartnerRepository repository = new PartnerRepository(session);
        repository.saveAll(Arrays.asList(partner("p1", "Zagreb Tours", "12345678901", true),
                partner("p2", "Adria Tours", "98765432109", true),
                partner("p3", "Old Tours", "11111111111", false),
                partner("p4", "Marina", "55512345", true)));

        PartnerFilter byName = new PartnerFilter().setIsActive(true).setLikePartnerName("tour");
        // Lower-case "tour" still matches "Tours", and setIsActive(true) drops the inactive Old
        // Tours.
        List<Partner> found = repository.find(byName, 100, new ResultOrder(OrderType.ASCENDING, PartnerDao.Properties.PartnerName));
        assertEquals(Arrays.asList("Adria Tours", "Zagreb Tours"), names(found));
        // The limit caps the result: with 1, only one of the two matches comes back.
        assertEquals(1, repository.find(byName, 1, new ResultOrder(OrderType.DESCENDING, PartnerDao.Properties.PartnerName)).size());

        PartnerFilter byNumber = new PartnerFilter().setIsActive(true).setLikePartnerIdentificationNumber("12345");
        // "12345" matches at the start of Zagreb Tours' number and in the middle of Marina's, so
        // any part of the number can match.
        assertEquals(Arrays.asList("Marina", "Zagreb Tours"),
                names(repository.find(byNumber, 5, new ResultOrder(OrderType.ASCENDING, PartnerDao.Properties.PartnerName))));
    }

    @Test
    public void paymentTypeFilterAppliesActiveParentAndExclusions() {
        PaymentTypeRepository repository = new PaymentTypeRepository(session);
        repository.saveAll(Arrays.asList(paymentType("cash", null, true, true),
                paymentType("card", null, true, null),
                paymentType("visa", "card", true, false),
                paymentType("amex", "card", false, false),
                paymentType("multi", null, true, false)));

        // Parent card or integration id card returns the parent itself and both children; with no
        // active condition, the inactive amex is included.
        assertEquals(Arrays.asList("amex", "card", "visa"),
                ids(repository.find(new PaymentTypeFilter().setParentIntegrationId("card").setIntegrationId("card"))));
        // amex is inactive and multi is excluded, leaving card, cash and visa.
        assertEquals(Arrays.asList("card", "cash", "visa"),
                ids(repository.find(new PaymentTypeFilter().setActive(true).setExcludeIntegrationId("multi"))));
        assertEquals(Arrays.asList("cash"),
                ids(repository.find(new PaymentTypeFilter().setActive(true).setExcludeIntegrationIds(Arrays.asList("card", "visa", "multi")))));
        // AL/ME: types without the cash flag are left out
        List<PaymentType> withCashFlag = repository.find(new PaymentTypeFilter().setActive(true).setCheckIsPaymentTypeCash(true));
        // card's flag is null and drops out, while visa and multi, flagged false, stay: the check
        // is whether the flag is set, not its value.
        assertEquals(Arrays.asList("cash", "multi", "visa"), ids(withCashFlag));

        // Removing from both lists must not throw, so callers may change the lists the repository
        // returns.
        withCashFlag.remove(0);
        repository.getAllPaymentTypes().remove(0);
    }

    @Test
    public void loginFindsOnlyActiveUserByPasswordPinOrRfid() {
        PosUserRepository repository = new PosUserRepository(session);
        repository.saveAll(Arrays.asList(user("u1", "ana", "pw-md5", "pin-md5", "RF01", true),
                user("u2", "ivo", "pw2-md5", "pin2-md5", "RF02", false)));

        // The stored password and PIN strings are compared exactly as given; a wrong password for
        // an existing user gives null.
        assertEquals("u1", repository.findByUserNameAndPassword("ana", "pw-md5").getIntegrationId());
        assertNull(repository.findByUserNameAndPassword("ana", "pw2-md5"));
        assertEquals("u1", repository.findByPin("pin-md5").getIntegrationId());
        assertEquals("u1", repository.findByRfidIdentifier("RF01").getIntegrationId());
        // ivo is inactive, so his matching PIN and RFID still find no one.
        assertNull(repository.findByPin("pin2-md5"));
        assertNull(repository.findByRfidIdentifier("RF02"));
    }

    private static Partner partner(String integrationId, String name, String number, boolean active) {
        return new Partner(null, integrationId, 1, name, number, null, null, null, null, null, null, false, active, null, null);
    }

    private static PaymentType paymentType(String integrationId, String parent, boolean active, Boolean cash) {
        // The integration id fills the next field too, and the cash flag may be null, which the
        // cash-flag filter treats as unset.
        return new PaymentType(null, integrationId, integrationId, null, null, 1, parent, active, cash);
    }

    private static PosUser user(String integrationId, String userName, String password, String pin, String rfid, boolean active) {
        return new PosUser(null, integrationId, userName, password, null, null, null, rfid, active, false, null, pin, null, null);
    }

    private static List<String> names(List<Partner> partners) {
        List<String> names = new ArrayList<>();
        for (Partner partner : partners) {
            names.add(partner.getPartnerName());
        }
        return names;
    }

    private static List<String> ids(List<PaymentType> paymentTypes) {
        List<String> ids = new ArrayList<>();
        for (PaymentType paymentType : paymentTypes) {
            ids.add(paymentType.getIntegrationId());
        }
        // Sorting makes the assertions independent of the order in which the queries return rows.
        Collections.sort(ids);
        return ids;
    }
}
