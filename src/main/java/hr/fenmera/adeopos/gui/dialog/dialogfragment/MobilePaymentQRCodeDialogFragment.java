/*
 * newInstance stores the image, the texts, both listeners and the wait time in fields.
 * onCreateDialog builds the view and starts a CountDownTimer that rewrites the time left once a
 * second. It puts the abort listener on the dialog's positive button and the print listener on a
 * view inside the layout. The timer belongs to the fragment, and onDestroy cancels it so it stops
 * ticking with the fragment.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;

/**
 * Shows the QR code of a mobile payment for the customer to scan, its description and the time
 * left to pay. The abort button and the print button run the given listeners; the payment's
 * result closes the dialog from outside.
 */
public class MobilePaymentQRCodeDialogFragment extends DialogFragment {

    public static final String TAG = "MobilePaymentQRCodeDialogFragment";

    private PaymentType paymentType;
    private Bitmap qrCode;
    private String description;
    private DialogInterface.OnClickListener abortListener;
    private View.OnClickListener printListener;
    /**
     * The countdown length in milliseconds, given to the CountDownTimer as its total time.
     */
    private long waitTimeMillis;
    private CountDownTimer timer;

    public static MobilePaymentQRCodeDialogFragment newInstance(PaymentType paymentType, Bitmap qrCode, String description,
                                                                DialogInterface.OnClickListener abortListener,
                                                                View.OnClickListener printListener, long waitTimeMillis) {
        MobilePaymentQRCodeDialogFragment fragment = new MobilePaymentQRCodeDialogFragment();
        fragment.paymentType = paymentType;
        fragment.qrCode = qrCode;
        fragment.description = description;
        fragment.abortListener = abortListener;
        fragment.printListener = printListener;
        fragment.waitTimeMillis = waitTimeMillis;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.mobile_payment_qr_code_layout, null);
        ImageView qrCodeView = view.findViewById(R.id.mobile_payment_qr_code);
        qrCodeView.setImageBitmap(qrCode);
        TextView descriptionView = view.findViewById(R.id.mobile_payment_description);
        // Without a description its view is hidden, so no empty line is left in the layout.
        if (description != null) {
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        // Print is a view in the layout, not a dialog button, so pressing it leaves the dialog
        // open.
        view.findViewById(R.id.mobile_payment_print).setOnClickListener(printListener);
        final TextView timeLeft = view.findViewById(R.id.mobile_payment_time_left);
        timer = new CountDownTimer(waitTimeMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds are truncated to whole seconds and split into minutes and seconds.
                // For example, 125400 ms gives 125 s and shows 2:05.
                long seconds = millisUntilFinished / 1000;
                timeLeft.setText(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // onFinish writes 0:00 so the display ends at zero whatever the last tick showed.
                timeLeft.setText(String.format(Locale.ROOT, "%d:%02d", 0, 0));
            }
        }.start();

        return new AlertDialog.Builder(requireActivity())
                .setTitle(paymentType != null ? paymentType.getName() : getString(R.string.mobile_payment_dialog_title))
                .setView(view)
                .setPositiveButton(R.string.mobile_payment_abort, abortListener)
                .create();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateDialog ever ran.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
