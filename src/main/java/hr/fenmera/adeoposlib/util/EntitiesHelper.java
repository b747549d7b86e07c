/*
 * Null-safe id comparisons for five generated entity types. Each method checks both objects for
 * null and then hands the two ids to sameId.
 */
package hr.fenmera.adeoposlib.util;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Resource;

/**
 * Identity checks for list selections: two entities are the same when both exist and carry the
 * same database id (two without an id are never the same).
 */
public class EntitiesHelper {

    public static boolean usersHaveSameId(PosUser u1, PosUser u2) {
        return u1 != null && u2 != null && sameId(u1.getId(), u2.getId());
    }

    public static boolean resourcesHaveSameId(Resource r1, Resource r2) {
        return r1 != null && r2 != null && sameId(r1.getId(), r2.getId());
    }

    public static boolean posLocationsHaveSameId(PosLocation l1, PosLocation l2) {
        return l1 != null && l2 != null && sameId(l1.getId(), l2.getId());
    }

    public static boolean partnersHaveSameId(Partner p1, Partner p2) {
        return p1 != null && p2 != null && sameId(p1.getId(), p2.getId());
    }

    public static boolean fiscalPeriodTransactionsHaveSameId(FiscalPeriodTransaction t1, FiscalPeriodTransaction t2) {
        return t1 != null && t2 != null && sameId(t1.getId(), t2.getId());
    }

    private static boolean sameId(Long id1, Long id2) {
        // Long.equals compares values, whereas == on boxed Longs would match only small cached
        // values. A null first id is never equal to anything, and equals(null) is false when only
        // the second id is null.
        return id1 != null && id1.equals(id2);
    }
}
