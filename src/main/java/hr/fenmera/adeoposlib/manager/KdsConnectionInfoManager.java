/*
 * Hands the request for active KDS connection infos straight to the repository given at
 * construction. The manager adds no filtering, caching or ordering, so callers get exactly what
 * the repository returns.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;
import hr.fenmera.adeoposlib.repository.IKdsConnectionInfoRepository;

import java.util.List;

public class KdsConnectionInfoManager implements IKdsConnectionInfoManager {

    private final IKdsConnectionInfoRepository kdsConnectionInfoRepository;

    public KdsConnectionInfoManager(IKdsConnectionInfoRepository kdsConnectionInfoRepository) {
        this.kdsConnectionInfoRepository = kdsConnectionInfoRepository;
    }

    @Override
    public List<KdsConnectionInfo> getActiveKdsConnectionInfos() {
        return kdsConnectionInfoRepository.getActiveKdsConnectionInfos();
    }
}
