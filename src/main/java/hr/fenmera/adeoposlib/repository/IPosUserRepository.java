/*
 * PosUser lookups by id, integration id, user name and password, rfidIdentifier or PIN, plus a
 * full list and a bulk save.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.PosUser;

import java.util.List;

public interface IPosUserRepository {
    PosUser find(Long id);
    PosUser find(String integrationId);
    PosUser findByUserNameAndPassword(String userName, String password);
    PosUser findByRfidIdentifier(String rfidIdentifier);
    PosUser findByPin(String pin);
    List<PosUser> getAllPosUsers();
    void saveAll(List<PosUser> posUsers);
}
