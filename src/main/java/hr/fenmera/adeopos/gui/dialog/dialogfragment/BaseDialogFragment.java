/*
 * Every getter casts the activity from requireActivity() to PosInterface and forwards the call to
 * it. Nothing is cached, so each call reads the current host.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeoposlib.manager.ICountryManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;

/**
 * Base of the app's dialog fragments: the managers and settings of the hosting screen, which is
 * a PosInterface.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected PosInterface getPosInterface() {
        // requireActivity() throws IllegalStateException while the fragment is not attached. The
        // cast throws ClassCastException when the host is not a PosInterface. Call these getters
        // only while attached, for example from onCreateDialog or a button listener.
        return (PosInterface) requireActivity();
    }

    protected AdeoPOSApplication getApp() {
        return getPosInterface().getApp();
    }

    protected BasicData getBasicData() {
        return getPosInterface().getBasicData();
    }

    protected IReceiptManager getReceiptManager() {
        return getPosInterface().getReceiptManager();
    }

    protected IPaymentTypeManager getPaymentTypeManager() {
        return getPosInterface().getPaymentTypeManager();
    }

    protected ICountryManager getCountryManager() {
        return getPosInterface().getCountryManager();
    }

    protected ITaxManager getTaxManager() {
        return getPosInterface().getTaxManager();
    }
}
