/*
 * Looks up POS users in the greenDAO session by key, integration id, user name and password, RFID
 * or PIN, and stores users in bulk. The three login lookups all go through findActive, which adds
 * the IsActive condition and caps the result at one row.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.PosUserDao;

import java.util.List;

/**
 * Users come from the cloud with their password and PIN stored as MD5 hex; the login lookups
 * compare with what the caller has already hashed and return only active users.
 */
public class PosUserRepository implements IPosUserRepository {

    private final DaoSession daoSession;

    public PosUserRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public PosUser find(Long id) {
        // load returns null when no user has this key.
        return daoSession.getPosUserDao().load(id);
    }

    @Override
    public PosUser find(String integrationId) {
        // unique returns null when nothing matches and throws DaoException if two users share the
        // integration id.
        return daoSession.getPosUserDao().queryBuilder().where(
                PosUserDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    @Override
    public PosUser findByUserNameAndPassword(String userName, String password) {
        // Both the user name and the password must match on the same row, in addition to the
        // active check.
        return findActive(PosUserDao.Properties.UserName.eq(userName), PosUserDao.Properties.Password.eq(password));
    }

    @Override
    public PosUser findByRfidIdentifier(String rfidIdentifier) {
        return findActive(PosUserDao.Properties.RfidIdentifier.eq(rfidIdentifier));
    }

    @Override
    public PosUser findByPin(String pin) {
        return findActive(PosUserDao.Properties.Pin.eq(pin));
    }

    @Override
    public List<PosUser> getAllPosUsers() {
        return daoSession.getPosUserDao().loadAll();
    }

    @Override
    public void saveAll(List<PosUser> posUsers) {
        // Runs in one transaction; a user whose key already exists replaces the stored row.
        daoSession.getPosUserDao().insertOrReplaceInTx(posUsers);
    }

    /**
     * The first active user matching every condition, or null; a null value never matches.
     */
    private PosUser findActive(WhereCondition... conditions) {
        // The extra conditions are ANDed with IsActive. Because of limit(1), unique never sees two
        // rows, so a PIN or RFID tag shared by two active users returns one of them, and no order
        // is set to decide which.
        return daoSession.getPosUserDao().queryBuilder()
                .where(PosUserDao.Properties.IsActive.eq(true), conditions)
                .limit(1).unique();
    }
}
