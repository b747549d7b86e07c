/*
 * Partner persistence, plus the PartnerIdentificationType lookups that go with it. Saving a single
 * partner also sets its sync flag, and getPartnersForSync returns a batch of partners selected by
 * that flag. deactivateOrDelete chooses between keeping a partner as inactive and removing it.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.repository.filter.PartnerFilter;
import hr.fenmera.adeoposlib.repository.filter.PartnerIdentificationTypeFilter;

import java.util.List;

public interface IPartnerRepository {
    Partner find(String integrationId);
    Partner find(Long id);
    List<Partner> find(PartnerFilter filter);
    /**
     * limit caps the number of rows, and resultOrder may be null.
     */
    List<Partner> find(PartnerFilter filter, int limit, ResultOrder resultOrder);
    Partner saveOrUpdate(Partner partner, boolean syncRequired);
    void saveAll(List<Partner> partners);
    void delete(Partner partner);
    void deactivateOrDelete(Partner partner);
    List<Partner> getPartnersForSync(int count, boolean syncRequired);
    List<PartnerIdentificationType> getPartnerIdentificationTypes(PartnerIdentificationTypeFilter filter);
    PartnerIdentificationType getPartnerIdentificationType(Long id);
    PartnerIdentificationType getPartnerIdentificationType(String integrationId);
    void saveAllPartnerIdentificationTypes(List<PartnerIdentificationType> identificationTypes);
}
