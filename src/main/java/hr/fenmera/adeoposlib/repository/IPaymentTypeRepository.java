/*
 * PaymentType lookups by filter or integration id, the full list, and a bulk save; the lists are
 * handed to callers to change.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.repository.filter.PaymentTypeFilter;

import java.util.List;

public interface IPaymentTypeRepository {
    /** Mutable: callers remove entries in place. */
    List<PaymentType> getAllPaymentTypes();
    /** Mutable: callers remove entries in place. */
    List<PaymentType> find(PaymentTypeFilter filter);
    PaymentType find(String integrationId);
    void saveAll(List<PaymentType> paymentTypes);
}
