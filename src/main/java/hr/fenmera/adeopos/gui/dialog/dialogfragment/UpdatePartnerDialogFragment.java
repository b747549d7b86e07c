/*
 * Reuses the partner picker by overriding two of its hooks. getMarkedPartner returns the receipt's
 * partner. onPartnerPicked drops a null pick or a pick with the same id before handing the partner
 * to the parent's handling. newInstance stores only the receipt.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.util.EntitiesHelper;

/**
 * Picks a new partner for a fiscalized receipt: the receipt's partner is marked, and only another
 * partner goes to the listener.
 */
public class UpdatePartnerDialogFragment extends PartnerSelectDialogFragment {

    public static final String TAG = "UpdatePartnerDialogFragment";

    private Receipt receipt;

    public static UpdatePartnerDialogFragment newInstance(PosInterface posInterface, Receipt receipt) {
        UpdatePartnerDialogFragment fragment = new UpdatePartnerDialogFragment();
        fragment.receipt = receipt;
        return fragment;
    }

    @Override
    protected Partner getMarkedPartner() {
        // The partner id is checked first, so a receipt with no partner id marks no partner and
        // getPartner is not called.
        return receipt != null && receipt.getPartnerId() != null ? receipt.getPartner() : null;
    }

    @Override
    protected void onPartnerPicked(Partner partner) {
        // Picking the receipt's current partner again does nothing, so the listener hears only a
        // real change.
        if (partner != null && !EntitiesHelper.partnersHaveSameId(getMarkedPartner(), partner)) {
            super.onPartnerPicked(partner);
        }
    }
}
