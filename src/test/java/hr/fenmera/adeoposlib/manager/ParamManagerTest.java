/*
 * Checks ParamManager's typed getters against a fresh in-memory SQLite database seeded with five
 * parameters. It covers how text values become booleans, ints and doubles, what defaults cover,
 * and how saveOrUpdateParam writes and clears a value. It also covers which exception a missing or
 * unparsable value raises. setUp rebuilds the database before each test, so neither test sees the
 * other's writes.
 */
package hr.fenmera.adeoposlib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import hr.fenmera.adeoposlib.dao.generated.DaoMaster;
import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;
import hr.fenmera.adeoposlib.provider.RepositoryProvider;

// Typed parameter reads over the PARAMETER table, as the settings and the receipt managers use them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamManagerTest {

    private ParamManager paramManager;

    @Before
    public void setUp() {
        // create(null) opens an in-memory database; IdentityScopeType.None below turns off
        // greenDAO's entity cache, so each read goes to the table.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        RepositoryProvider provider = new RepositoryProvider(new DaoMaster(db).newSession(IdentityScopeType.None));
        provider.getParameterRepository().saveAll(Arrays.asList(
                new Parameter(null, "is_in_vat_system", "false"),
                new Parameter(null, "eInvoicing_enabled", "1"),
                new Parameter(null, "quantity_decimals", "3"),
                new Parameter(null, "next_shift_deposit", "150.50"),
                new Parameter(null, "is_pos_active", "yes")));
        paramManager = new ParamManager(provider.getParameterRepository());
    }

    @Test
    public void readsTypedValuesAndDefaults() throws Exception {
        // Both "false" and "1" are accepted as booleans, the second as true; "yes" is not, as the
        // second test shows.
        assertFalse(paramManager.getBooleanParam("is_in_vat_system"));
        assertTrue(paramManager.getBooleanParam("eInvoicing_enabled"));
        assertEquals(3, paramManager.getIntParam("quantity_decimals"));
        assertEquals(150.5, paramManager.getDoubleParam("next_shift_deposit", null), 0.0);
        // Keys absent from the table return the given default instead of throwing.
        assertTrue(paramManager.getBooleanParam("is_kds_integration_enabled", true));
        assertEquals("HR", paramManager.getStringParam("rs_registration_country", "HR"));

        // The corrective procedure stores its receipt and later clears it with null.
        paramManager.saveOrUpdateParam("corrective_procedure_original_receipt_integration_id", "r-1");
        assertEquals("r-1", paramManager.getStringParam("corrective_procedure_original_receipt_integration_id"));
        paramManager.saveOrUpdateParam("corrective_procedure_original_receipt_integration_id", null);
        // The stored null comes back as null; the default "x" is not used in its place.
        assertNull(paramManager.getStringParam("corrective_procedure_original_receipt_integration_id", "x"));
    }

    @Test
    public void missingOrMistypedParameterThrows() throws Exception {
        try {
            // Without a default, a key that was never stored throws ParameterNotFoundException.
            paramManager.getStringParam("company_name");
            fail();
        } catch (ParameterNotFoundException expected) {
        }
        try {
            paramManager.getBooleanParam("is_pos_active");
            fail();
        } catch (ParameterTypeMismatchException expected) {
        }
        try {
            // A default does not cover a value that cannot be parsed: "150.50" read as an int
            // still throws.
            paramManager.getIntParam("next_shift_deposit", 0);
            fail();
        } catch (ParameterTypeMismatchException expected) {
        }
    }
}
