/*
 * Feeds DbBasicData the parameter rows an activation would store and checks what loadParameters
 * reads back through ParamManager into its getters. activate turns alternating key and value
 * arguments into Parameter rows and saves them in one call. Every getter checked afterwards takes
 * its value from that single load. A second test shows that a required parameter stored with an
 * empty value makes the load fail.
 */
package hr.fenmera.adeoposlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import hr.fenmera.adeoposlib.dao.generated.DaoMaster;
import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.manager.ParamManager;
import hr.fenmera.adeoposlib.repository.IParameterRepository;
import hr.fenmera.adeoposlib.provider.RepositoryProvider;

// The settings loaded from the parameters an activation stores (BasicData only delegates loadParameters).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbBasicDataTest {

    private IParameterRepository repository;
    private DbBasicData basicData;

    @Before
    public void setUp() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        repository = new RepositoryProvider(new DaoMaster(db).newSession(IdentityScopeType.None)).getParameterRepository();
        // DbBasicData reads only through this ParamManager, which wraps the same repository that
        // activate writes to.
        basicData = new DbBasicData(RuntimeEnvironment.getApplication(), new ParamManager(repository));
    }

    private void activate(String... keyValues) {
        List<Parameter> parameters = new ArrayList<>();
        // Arguments go in pairs, key then value; an odd count would read past the end of the
        // array.
        for (int i = 0; i < keyValues.length; i += 2) {
            parameters.add(new Parameter(null, keyValues[i], keyValues[i + 1]));
        }
        repository.saveAll(parameters);
    }

    @Test
    public void loadsCompanyVatCountryAndDecimals() throws Exception {
        activate("pos_integration_id", "pos-1", "is_pos_active", "true", "min_app_version_supported", "120",
                "company_name", "Shop d.o.o.", "rs_registration_country", "HR", "company_currency", "EUR",
                "org_unit_code", "PP1", "pos_number", "2", "is_in_vat_system", "true", "hr_oib", "12345678903",
                "quantity_decimals", "2", "keks_pay_merchant_id", "", "fima_merchant_id", "F-7");
        basicData.loadParameters();

        assertEquals("Shop d.o.o.", basicData.getCompanyName());
        assertEquals("HR", basicData.getCompanyCountryCode());
        assertEquals("EUR", basicData.getCompanyCurrency());
        assertEquals("PP1", basicData.getOrgUnitCode());
        // pos_number stays the text "2", while quantity_decimals below is parsed to the int 2.
        assertEquals("2", basicData.getPosNumber());
        assertEquals("12345678903", basicData.getHrOib());
        assertTrue(basicData.isInVatSystem());
        assertTrue(basicData.isPosActive());
        // min_app_version_supported is kept as the string "120", not a number.
        assertEquals("120", basicData.getMinAppVersionSupported());
        assertEquals(2, basicData.getQuantityDecimals());
        // Mobile payments follow their merchant ids; parameters the cloud did not send keep defaults.
        assertFalse(basicData.isKeksPaymentEnabled());
        assertTrue(basicData.isFimaPaymentEnabled());
        // rs_registration_enabled, the autofiscalization limit, the receipt number sequence and
        // the open receipt print type were never stored, so these are their defaults: false, 2880
        // minutes, null and DISABLED.
        assertFalse(basicData.isRsRegistrationEnabled());
        assertEquals(2880, basicData.getMaxMinutesForAutofiscalization());
        assertNull(basicData.getCloudDefinedNextReceiptNumberSequence());
        assertEquals(OpenReceiptPrintType.DISABLED, basicData.getOpenReceiptPrintType());
    }

    @Test
    public void requiredParameterWithoutValueStopsTheLoad() throws Exception {
        // company_name is present but empty, and an empty value counts as missing for a required
        // parameter.
        activate("pos_integration_id", "pos-1", "is_pos_active", "true", "min_app_version_supported", "120",
                "company_name", "");
        try {
            // The load stops with ParameterNotFoundException rather than leaving the company name
            // empty.
            basicData.loadParameters();
            fail();
        } catch (ParameterNotFoundException expected) {
        }
    }
}
