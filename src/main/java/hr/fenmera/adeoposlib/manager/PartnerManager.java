/*
 * Answers partner and partner identification type queries by passing each request to
 * IPartnerRepository, building a filter first where needed. The two search methods return only
 * active partners, sorted ascending by partner name. The identification type lookups build a
 * PartnerIdentificationTypeFilter through chained setters and return the repository's result.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerDao;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.repository.IPartnerRepository;
import hr.fenmera.adeoposlib.repository.OrderType;
import hr.fenmera.adeoposlib.repository.ResultOrder;
import hr.fenmera.adeoposlib.repository.filter.PartnerFilter;
import hr.fenmera.adeoposlib.repository.filter.PartnerIdentificationTypeFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

public class PartnerManager implements IPartnerManager {

  /**
   * This repository is the only collaborator: every method delegates to it, and the class holds no
   * other state.
   */
  private final IPartnerRepository partnerRepository;

  public PartnerManager(IPartnerRepository partnerRepository) {
    this.partnerRepository = partnerRepository;
  }

  @Override
  public Partner getPartnerByIntegrationId(String integrationId) {
    return partnerRepository.find(integrationId);
  }

  @Override
  public Partner getPartnerById(Long id) {
    return partnerRepository.find(id);
  }

  @Override
  public List<Partner> find(PartnerFilter partnerFilter) {
    return partnerRepository.find(partnerFilter);
  }

  @Override
  public List<Partner> searchPartners(String filter) {

    // Input that StringUtils.isNotEmpty rejects skips both branches and returns the first 100
    // active partners by name. Digit-only text, as judged by StringUtils.isAllDigits, is matched
    // against identification numbers and capped at 5 results. Any other text is matched against
    // names, capped at 100. For example, "12345" takes the number branch and "ab1" takes the name
    // branch.
    PartnerFilter partnerFilter = new PartnerFilter();
    partnerFilter.setIsActive(true);

    if (StringUtils.isNotEmpty(filter)) {
      if (StringUtils.isAllDigits(filter)) {
        partnerFilter.setLikePartnerIdentificationNumber(filter);
        return partnerRepository.find(partnerFilter, 5, new ResultOrder(OrderType.ASCENDING, PartnerDao.Properties.PartnerName));
      }
      partnerFilter.setLikePartnerName(filter);
      return partnerRepository.find(partnerFilter, 100, new ResultOrder(OrderType.ASCENDING, PartnerDao.Properties.PartnerName));
    }
    return partnerRepository.find(partnerFilter, 100, new ResultOrder(OrderType.ASCENDING, PartnerDao.Properties.PartnerName));
  }

  @Override
  public List<Partner> searchActivePartners(Integer maxNumberOfResults) {
    PartnerFilter partnerFilter = new PartnerFilter();
    partnerFilter.setIsActive(true);
    // Returns at most 10000 active partners, sorted by name.
    return partnerRepository.find(partnerFilter, 10000, new ResultOrder(OrderType.ASCENDING, PartnerDao.Properties.PartnerName));
  }

  @Override
  public Partner saveOrUpdate(Partner partner, boolean ifDirtyPartners) {
    // ifDirtyPartners is passed through unchanged; the repository decides what it does.
    return partnerRepository.saveOrUpdate(partner, ifDirtyPartners);
  }

  @Override
  public void delete(Partner partner) {
    partnerRepository.delete(partner);
  }

  @Override
  public void deactivateOrDelete(Partner partner) {
    // The repository decides whether the partner is deactivated or deleted.
    partnerRepository.deactivateOrDelete(partner);
  }

  @Override
  public List<Partner> getPartnersForSync(int count, boolean includeDirty) {
    return partnerRepository.getPartnersForSync(count, includeDirty);
  }

	@Override
	public List<PartnerIdentificationType> getIdentificationTypes(String countryIntegrationId, Integer ... partnerTypes) {
		// partnerTypes is varargs, so callers may pass none, one or many, and the whole array goes
		// into the filter.
		PartnerIdentificationTypeFilter filter = new PartnerIdentificationTypeFilter()
				.setPartnerTypes(partnerTypes)
				.setCountryIntegrationId(countryIntegrationId)
				;
		return partnerRepository.getPartnerIdentificationTypes(filter);
	}
    
  @Override
  public List<PartnerIdentificationType> getIdentificationTypeByRsCode(String countryIntegrationId, String rsCode) {
    // Returns a list rather than a single type, even though it matches one RS code within a
    // country.
    PartnerIdentificationTypeFilter filter = new PartnerIdentificationTypeFilter()
        .setCountryIntegrationId(countryIntegrationId)
        .setRsCode(rsCode)
        ;
    return partnerRepository.getPartnerIdentificationTypes(filter);
  }

  @Override
  public List<PartnerIdentificationType> getIdentificationTypeByIntegrationId(String integrationId) {
		// Also returns the repository's list for a single integration id.
		PartnerIdentificationTypeFilter filter = new PartnerIdentificationTypeFilter().setIntegrationId(integrationId);
		return partnerRepository.getPartnerIdentificationTypes(filter);
	}

	@Override
	public PartnerIdentificationType getIdentificationType(Long id) {		
		// Looks up by numeric id directly, without building a filter.
		return partnerRepository.getPartnerIdentificationType(id);
	}
}
