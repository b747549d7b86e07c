/*
 * Exposes only a query for the active connections; inactive ones cannot be reached through it.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;

import java.util.List;

/**
 * The kitchen displays (KDS) the POS sends its orders to.
 */
public interface IKdsConnectionInfoManager {

    List<KdsConnectionInfo> getActiveKdsConnectionInfos();
}
