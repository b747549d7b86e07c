/*
 * ReceiptState lookups: the full list, one by integration id, or those matching a
 * ReceiptStateFilter.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.repository.filter.ReceiptStateFilter;

import java.util.List;

public interface IReceiptStateRepository {
    List<ReceiptState> getAllReceiptStates();
    ReceiptState find(String integrationId);
    List<ReceiptState> find(ReceiptStateFilter filter);
}
