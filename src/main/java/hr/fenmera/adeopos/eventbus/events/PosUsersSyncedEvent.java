/*
 * Delivers two lists of user integration ids from one sync to subscribers. The constructor stores
 * the lists as passed, so later changes the sender makes to them are also seen by receivers.
 */
package hr.fenmera.adeopos.eventbus.events;

import java.util.List;

/**
 * POS users were synchronized; the lists hold integration ids of changed and of deleted or inactive users.
 */
public class PosUsersSyncedEvent {
    public final List<String> posUserChangeList;
    public final List<String> posUsersDeleteOrInactiveList;

    public PosUsersSyncedEvent(List<String> posUserChangeList, List<String> posUsersDeleteOrInactiveList) {
        this.posUserChangeList = posUserChangeList;
        this.posUsersDeleteOrInactiveList = posUsersDeleteOrInactiveList;
    }
}
