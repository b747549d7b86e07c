/*
 * Declares named groups of receipt states as lists, a lookup of one ReceiptState by integration
 * id, and a check of a state against an integration id.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.ReceiptState;

import java.util.List;

public interface IReceiptStateManager {

  List<ReceiptState> getAdvanceAllowedStates();

  List<ReceiptState> getCanceledAdvanceAllowedStates();

  List<ReceiptState> getChangeAllowedStates();

  List<ReceiptState> getAutoDeleteAllowedStates();

  List<ReceiptState> getReceiptFilterListStates();

  List<ReceiptState> getChangeForbidenNotCanceledStates();

  List<ReceiptState> getChangeForbidenStates();

  List<ReceiptState> getFullFinalStates();

  ReceiptState getState(String stateIntegrationId);

  boolean isSameState(ReceiptState stateToCompare, String stateIntegrationIdToCompareWith);
}
