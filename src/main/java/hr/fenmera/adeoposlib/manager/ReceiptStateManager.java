/*
 * Loads every receipt state from the repository into a map keyed by integration ID, then fixes
 * named groups of those states at construction. These groups are which states count as final,
 * which forbid or allow changes, which may be deleted automatically, which advance documents may
 * be in, and which appear in the receipt filter list. The filter-list group alone depends on the
 * company's country and registration settings in the basic data. Each group is built once and
 * returned as the same list object on every call.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.repository.IReceiptStateRepository;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiptStateManager implements IReceiptStateManager {

    /**
     * Insertion-ordered, so iterating it follows the order the repository returned the states in.
     */
    private final Map<String, ReceiptState> receiptStateMap = new LinkedHashMap<>();
    private final List<ReceiptState> fullFinalStates;
    private final List<ReceiptState> changeForbiddenStates;
    private final List<ReceiptState> changeForbiddenNotCanceledStates;
    private final List<ReceiptState> changeAllowedStates;
    private final List<ReceiptState> receiptFilterListStates;
    private final List<ReceiptState> autoDeleteAllowedStates;
    private final List<ReceiptState> advanceAllowedStates;
    private final List<ReceiptState> canceledAdvanceAllowedStates;

    public ReceiptStateManager(IReceiptStateRepository receiptStateRepository, BasicData basicData) {
        // Lookups into this map are exact-case on the integration ID, unlike isSameState below,
        // which ignores case.
        List<ReceiptState> states = receiptStateRepository.getAllReceiptStates();
        for (ReceiptState state : states) {
            receiptStateMap.put(state.getIntegrationId(), state);
        }

        // Each lookup returns null when the repository has no state with that ID, and
        // Arrays.asList accepts nulls, so a missing state shows up as a null entry in the groups
        // below rather than as an error.
        ReceiptState nedovrseno = getState("bd1b2037-7548-448a-b1be-f480679241e8");
        ReceiptState naCekanju = getState("2ec66526-82e8-4548-b588-b2ad3c90aeaa");
        ReceiptState nedefiniran = getState("9abf3caf-d4a0-4166-b4fd-a85069cb7a41");
        ReceiptState gotovo = getState("397ec52f-5fff-4c33-855e-5e6fc4c17f63");
        ReceiptState storno = getState("684a9aaa-93ec-4498-8157-6b5e1f16a9a6");
        ReceiptState zatvoreno = getState("01e470ac-e03c-40df-9179-b05c912a3705");
        ReceiptState fakturiranoUErp = getState("9c3f470c-8208-4fa1-9a8f-d4e79ac30aef");
        ReceiptState otkazanoHR = getState("ff854bbf-cc22-4e0d-b14c-3541ab42a0ec");
        ReceiptState poslanoUErp = getState("916458d7-a56b-4eb7-8368-7927e6112093");
        ReceiptState cesticaHR = getState("5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2");

        // The change-forbidden group is the full-final group plus nedefiniran, and the
        // change-allowed group holds the two remaining states, nedovrseno and naCekanju.
        fullFinalStates = Arrays.asList(gotovo, storno, zatvoreno, fakturiranoUErp, otkazanoHR, poslanoUErp, cesticaHR);
        // Lists from Arrays.asList are fixed-size: callers of the getters can replace elements but
        // get UnsupportedOperationException on add or remove, and any change is seen by every
        // later caller.
        changeForbiddenStates = Arrays.asList(nedefiniran, gotovo, storno, zatvoreno, fakturiranoUErp, otkazanoHR, poslanoUErp, cesticaHR);
        // Unlike the change-forbidden group, this one leaves out both cancelled states (storno and
        // the Croatian e-invoice's cancelled state).
        changeForbiddenNotCanceledStates = Arrays.asList(nedefiniran, gotovo, zatvoreno, fakturiranoUErp, poslanoUErp, cesticaHR);
        changeAllowedStates = Arrays.asList(nedovrseno, naCekanju);


        // Both Croatia branches give the same nine states. Outside Croatia, a company with RS
        // registration enabled that is not in Serbia gets five states, including nedefiniran.
        // Every other company gets four, without it. For example, a Serbian company with RS
        // registration enabled takes the else branch and gets four states.
        if (basicData.isRsRegistrationEnabled() && !basicData.isCompanyInSerbia()) {


            if (basicData.isCompanyInCroatia()) {
                receiptFilterListStates = Arrays.asList(naCekanju, nedefiniran, gotovo, storno, zatvoreno, fakturiranoUErp, otkazanoHR, poslanoUErp, cesticaHR);
            } else {
                receiptFilterListStates = Arrays.asList(naCekanju, nedefiniran, gotovo, storno, zatvoreno);
            }
        } else {
            if (basicData.isCompanyInCroatia()) {
                receiptFilterListStates = Arrays.asList(naCekanju, nedefiniran, gotovo, storno, zatvoreno, fakturiranoUErp, otkazanoHR, poslanoUErp, cesticaHR);
            } else {
                receiptFilterListStates = Arrays.asList(naCekanju, gotovo, storno, zatvoreno);
            }
        }

        // Every state except nedovrseno and nedefiniran may be deleted automatically.
        autoDeleteAllowedStates = Arrays.asList(naCekanju, gotovo, storno, zatvoreno, fakturiranoUErp, otkazanoHR, poslanoUErp, cesticaHR);
        // Both advance groups hold only gotovo but are separate list objects, so changing an
        // element in one does not affect the other.
        advanceAllowedStates = Arrays.asList(gotovo);
        canceledAdvanceAllowedStates = Arrays.asList(gotovo);
    }

    @Override
    public ReceiptState getState(String code) {
        return receiptStateMap.get(code);
    }

    @Override
    public List<ReceiptState> getChangeForbidenStates() {
        return changeForbiddenStates;
    }

    @Override
    public List<ReceiptState> getFullFinalStates() {
        return fullFinalStates;
    }

    @Override
    public List<ReceiptState> getChangeForbidenNotCanceledStates() {
        return changeForbiddenNotCanceledStates;
    }

    @Override
    public List<ReceiptState> getChangeAllowedStates() {
        return changeAllowedStates;
    }

    @Override
    public List<ReceiptState> getReceiptFilterListStates() {
        return receiptFilterListStates;
    }

    @Override
    public List<ReceiptState> getAutoDeleteAllowedStates() {
        return autoDeleteAllowedStates;
    }

    /**
     * A null state gives false rather than throwing, and the ID comparison ignores case, so an
     * upper-case copy of a stored ID still matches.
     */
    @Override
    public boolean isSameState(ReceiptState receiptState, String stateIntegrationId) {
        return receiptState != null && StringUtils.equalsIgnoreCase(receiptState.getIntegrationId(), stateIntegrationId);
    }

    @Override
    public List<ReceiptState> getAdvanceAllowedStates() {
        return advanceAllowedStates;
    }

    @Override
    public List<ReceiptState> getCanceledAdvanceAllowedStates() {
        return canceledAdvanceAllowedStates;
    }
}
