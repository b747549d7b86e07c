/*
 * Bulk save of KdsConnectionInfo rows and a list of only the active ones.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;

import java.util.List;

public interface IKdsConnectionInfoRepository {
    void saveAll(List<KdsConnectionInfo> kdsConnectionInfos);

    List<KdsConnectionInfo> getActiveKdsConnectionInfos();
}
