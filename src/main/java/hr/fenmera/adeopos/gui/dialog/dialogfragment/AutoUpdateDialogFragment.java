/*
 * Shows an install prompt for a downloaded package whose path comes from the fragment arguments.
 * Install logs the acceptance and then starts a view intent on a file-provider URI, so the system
 * installer can read the file. Later only dismisses.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.util.LoggingUtil;

/**
 * A new version of the app was downloaded: Install reports the acceptance to analytics and hands
 * the package file to the system's installer (through the app's file provider), Later leaves it
 * for the next time.
 */
public class AutoUpdateDialogFragment extends DialogFragment {

    /**
     * The path goes into the arguments, which Android restores when it recreates the fragment, so
     * install still finds it.
     */
    public static AutoUpdateDialogFragment newInstance(String updateFilePath) {
        AutoUpdateDialogFragment fragment = new AutoUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putString("updateFilePath", updateFilePath);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.auto_update_dialog_title)
                .setMessage(R.string.auto_update_dialog_message)
                .setPositiveButton(R.string.auto_update_install, (dialog, which) -> install())
                .setNegativeButton(R.string.auto_update_later, null)
                .create();
    }

    private void install() {
        // The acceptance is logged before the installer starts.
        LoggingUtil.logAutoUpdateAcceptedAnalyticsEvent(requireActivity());
        File file = new File(requireArguments().getString("updateFilePath"));
        // The authority must match the file provider declared by the app, and the file must lie
        // under that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the intent to the system installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; the new-task flag starts it as a
        // separate task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
