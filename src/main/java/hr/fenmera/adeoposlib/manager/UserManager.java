/*
 * Checks credentials against the user repository and remembers the id of the user who is logged
 * in. Each authenticate method returns what the repository finds. None of them sets the current
 * user, so after a successful login the caller calls setCurrentLoggedInUser. Only the id is kept,
 * and getCurrentLoggedInUser loads the user again on every call.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.repository.IPosUserRepository;

import java.util.List;

/**
 * Login of the POS users and the user logged in now. Passwords and PINs arrive already MD5
 * hashed (Md5Util), as the cloud stores them; only active users can log in.
 */
public class UserManager {

    private final IPosUserRepository posUserRepository;
    /**
     * Null when nobody is logged in; only setCurrentLoggedInUser changes it.
     */
    private Long currentLoggedInUserId;

    public UserManager(IPosUserRepository posUserRepository) {
        this.posUserRepository = posUserRepository;
    }

    public PosUser authenticate(String userName, String passwordMd5) {
        return posUserRepository.findByUserNameAndPassword(userName, passwordMd5);
    }

    /** Login with an RFID/NFC card. */
    public PosUser authenticate(String rfidIdentifier) {
        return posUserRepository.findByRfidIdentifier(rfidIdentifier);
    }

    public PosUser authenticatePin(String pinMd5) {
        return posUserRepository.findByPin(pinMd5);
    }

    /** Demo mode logs in without credentials as the first active user of the demo database. */
    public PosUser authenticateDemo() {
        // Walks the users in the repository's order and returns the first whose getIsActive is
        // true. Returns null when there are no users or none is active.
        for (PosUser posUser : posUserRepository.getAllPosUsers()) {
            if (posUser.getIsActive()) {
                return posUser;
            }
        }
        return null;
    }

    /** A null id logs the user out. */
    public void setCurrentLoggedInUser(Long posUserId) {
        this.currentLoggedInUserId = posUserId;
    }

    /** The user logged in now, read afresh, or null when nobody is logged in. */
    public PosUser getCurrentLoggedInUser() {
        return currentLoggedInUserId == null ? null : posUserRepository.find(currentLoggedInUserId);
    }

    public List<PosUser> getAllPosUsers() {
        return posUserRepository.getAllPosUsers();
    }

    public PosUser getUserByIntegrationId(String integrationId) {
        return posUserRepository.find(integrationId);
    }
}
