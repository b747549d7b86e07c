/*
 * Partner lookups by integration id, local id, filter or search text, plus saves flagged for sync
 * and two removal calls. Identification types are looked up by country integration id.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.repository.filter.PartnerFilter;

import java.util.List;

/**
 * Partners (buyers) and their identification types.
 */
public interface IPartnerManager {

    Partner getPartnerByIntegrationId(String integrationId);

    Partner getPartnerById(Long id);

    List<Partner> find(PartnerFilter partnerFilter);

    /** Active partners by identification number (all digits) or by name, ordered by name. */
    List<Partner> searchPartners(String filter);

    /**
     * maxNumberOfResults is boxed, so null can be passed.
     */
    List<Partner> searchActivePartners(Integer maxNumberOfResults);

    Partner saveOrUpdate(Partner partner, boolean syncRequired);

    void delete(Partner partner);

    void deactivateOrDelete(Partner partner);

    List<Partner> getPartnersForSync(int count, boolean syncRequired);

    /**
     * partnerTypes is a varargs parameter, so passing no partner types gives the implementation an
     * empty array.
     */
    List<PartnerIdentificationType> getIdentificationTypes(String countryIntegrationId, Integer... partnerTypes);

    List<PartnerIdentificationType> getIdentificationTypeByRsCode(String countryIntegrationId, String rsCode);

    List<PartnerIdentificationType> getIdentificationTypeByIntegrationId(String integrationId);

    PartnerIdentificationType getIdentificationType(Long id);
}
