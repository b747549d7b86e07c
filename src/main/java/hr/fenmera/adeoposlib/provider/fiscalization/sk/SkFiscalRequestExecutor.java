/*
 * Sends one request to an external fiscal service app as a started-service intent and waits
 * synchronously for its reply broadcast. send registers a temporary receiver and fires the intent.
 * It then blocks on a latch until a broadcast whose response type matches the request arrives or
 * the timeout passes, and afterwards unregisters the receiver. The reply JSON is parsed by a
 * parser chosen per function, and both request and reply are written to the event log.
 * sendWithRetry wraps send and repeats it when there is no reply or the error code is BUSY or
 * TIMEOUT.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.exception.AdeoApiException;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.EKasaNoResponseDataParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.IdentificationReadRespParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.PrintUnsentRegistrationsRespParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.ReadRegistrationHistoryRespParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.RegisterReceiptRespParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.RetrieveRequestRespParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.SendUnsentRespParser;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.parser.StatusRespParser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import sk.galmelia.ekasalib.model.resp.ErrorCode;

public class SkFiscalRequestExecutor {

    /**
     * Shared by all threads, so only one request is in flight at a time. Replies are matched by
     * response type alone, so two overlapping requests of the same function could not be told
     * apart.
     */
    private static final Object EKASA_LOCK = new Object();
    private static final String TAG = "SkFiscalRequestExecutor";

    public static <T> EKasaResponse<T> send(AdeoPOSApplication application, EKasaFunction method, String data, long... timeout) {

        synchronized (EKASA_LOCK) {

            // Only the first vararg is used, and the default comes from an integer resource. The
            // value is in milliseconds because it is passed to latch.await with that unit.
            long l = timeout.length >= 1 ? timeout[0] : application.getResources().getInteger(R.integer.sk_ekasa_call_timeout);

            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<EKasaResponse<T>> eKasaResponse = new AtomicReference<>();

            // Functions whose replies carry no data share one parser. The switch has no default,
            // so a new function constant needs a case here before the code compiles.
            final EKasaServiceJsonParser parser = switch (method) {
                case REGISTER_RECEIPT -> new RegisterReceiptRespParser();
                case READ_REGISTRATION_HISTORY -> new ReadRegistrationHistoryRespParser();
                case STATUS -> new StatusRespParser();
                case SEND_UNSENT -> new SendUnsentRespParser();
                case IDENTIFICATION_READ -> new IdentificationReadRespParser();
                case RETRIEVE_REQUEST -> new RetrieveRequestRespParser();
                case PRINT_UNSENT -> new PrintUnsentRegistrationsRespParser();
                case REGISTER_LOCATION, PRINT, PRINT_RECEIPT_COPY, IDENTIFICATION_WRITE, AUTHENTICATION_WRITE,
                        ENVIRONMENT_UPDATE -> new EKasaNoResponseDataParser();
            };

            final BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if ("galmelia.ekasa".equals(intent.getAction())) {

                            String errorCode = intent.getStringExtra("error_code");
                            String errorMessage = intent.getStringExtra("error_message");
                            String errorDetails = intent.getStringExtra("error_details");
                            String respType = intent.getStringExtra("resp_type");
                            String responseJson = intent.getStringExtra("response");

                            log(application, respType, errorCode, errorMessage, errorDetails, responseJson);

                            // Broadcasts for another response type are logged but ignored; the
                            // latch stays open, so the wait goes on.
                            if (method.getRespType().equals(respType)) {
                                EKasaResponse<T> response = new EKasaResponse(errorCode, errorMessage, errorDetails);
                                // The payload is parsed only for NO_ERROR. An error reply, or an
                                // OK reply with no JSON, is returned with its error fields and no
                                // data.
                                if (responseOK(errorCode) && responseJson != null) {
                                    T dataObject =
                                            (T) parser.parse(responseJson);

                                    //noinspection unchecked
                                    response.setResponse(dataObject);
                                }

                                eKasaResponse.set(response);
                                latch.countDown();
                            }

                        }
                    } catch (Exception e) {
                        // Any failure while handling, such as a parse error, ends the wait with a
                        // null result, so send returns null just as on a timeout.
                        LoggingUtil.e(TAG, "OnReceiveError", e);
                        eKasaResponse.set(null);
                        latch.countDown();
                    }
                }

            };

            // Registered before the intent is sent, so the reply cannot arrive while nothing is
            // listening.
            registerReceiver(application, receiver);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LoggingUtil.e(TAG, "SleepError", e);
            }

            try {
                Intent intent = new Intent("galmelia.ekasa");
                intent.setPackage("sk.galmelia.ekasa");
                intent.putExtra("req_type", method.getReqType());
                intent.putExtra("source", application.getPackageName());
                intent.putExtra("request", data);

                Log.e(TAG, "sendingJson: " + data);

                // Saved before the service is started, so the request is logged even if no reply
                // ever comes.
                application.getPosManager().getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, "KEY_EKASA_REQUEST", String.format("Method=%s, RequestJson=%s", method.getReqType(), data));
                application.startService(intent);

                // false means the timeout passed without a matching reply, and send then returns
                // null.
                boolean success = latch.await(l, TimeUnit.MILLISECONDS);

                if (success) {
                    return eKasaResponse.get();
                } else {
                    return null;
                }

            } catch (InterruptedException e) {
                LoggingUtil.e(TAG, "latch.await", e);
                return null;
            } finally {
                // Runs on every exit path, so each call removes its own receiver; an
                // IllegalArgumentException from unregistering is only logged.
                try {
                    application.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    LoggingUtil.e(TAG, "unregisterReceiver", e);
                }
            }
        }
    }

    public static <T> EKasaResponse<T> sendWithRetry(
            AdeoPOSApplication application,
            EKasaFunction method,
            String data,
            long... timeout) {

        // Resolved once here, so every attempt, including the final one, gets the same timeout.
        long l = timeout.length >= 1 ? timeout[0] : application.getResources().getInteger(R.integer.sk_ekasa_call_timeout);

        // Example trace: BUSY on attempt 1 and no reply on attempt 2 each lead to a 5 s pause. A
        // TIMEOUT on attempt 3 skips the pause and falls through to a fourth send, whose result is
        // returned whatever it is. Any other error code is returned at once.
        for (int attempt = 1; attempt <= 3; attempt++) {

            EKasaResponse<T> response = send(application, method, data, l);
            if (response == null) {
                LoggingUtil.e(TAG, "Attempt " + attempt + ": No response received (null)", new Exception());
            } else if (ErrorCode.NO_ERROR.name().equals(response.getErrorCode())) {
                return response;
            } else if (shouldRetry(response.getErrorCode())) {
                LoggingUtil.e(TAG, "Attempt " + attempt + ": Retrying due to errorCode=" + response.getErrorCode(), new Exception());
            } else {
                return response;
            }

            if (attempt < 3) {
                try {
                    Thread.sleep(5_000);
                } catch (InterruptedException e) {
                    LoggingUtil.e(TAG, "retry sleep error", e);
                }
            }
        }

        return send(application, method, data, l);
    }

    /**
     * Only BUSY and TIMEOUT count as passing errors; a missing reply is retried by the loop on its
     * own.
     */
    private static boolean shouldRetry(String errorCode) {
        return ErrorCode.BUSY.name().equals(errorCode) || ErrorCode.TIMEOUT.name().equals(errorCode);
    }

    /**
     * A null error code does not count as OK.
     */
    private static boolean responseOK(String errorCode) {
        return ErrorCode.NO_ERROR.name().equals(errorCode);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private static void registerReceiver(Context application, BroadcastReceiver receiver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on a receiver needs an export flag; it is exported here, so the
            // reply broadcast from the separate ekasa service app can arrive.
            application.registerReceiver(receiver, new IntentFilter("galmelia.ekasa"), Context.RECEIVER_EXPORTED);
        } else {
            // Before Android 13 the call takes no export flag, which the SuppressLint above
            // allows.
            application.registerReceiver(receiver, new IntentFilter("galmelia.ekasa"));
        }
    }

    private static void log(AdeoPOSApplication application, String respType, String errorCode, String errorMessage, String errorDetails, String responseJson) {
        // Null fields become empty strings, so the line always carries every label.
        String message = String.format("ResponseType=%s | ErrorCode=%s | ErrorMessage=%s | ErrorDetails=%s | ResponseJson=%s",
                respType != null ? respType : "",
                errorCode != null ? errorCode : "",
                errorMessage != null ? errorMessage : "",
                errorDetails != null ? errorDetails : "",
                responseJson != null ? responseJson : ""
        );

        Log.e(TAG, message);

        // Error codes other than NO_ERROR, including a missing one, are also reported as an
        // AdeoApiException.
        if (!responseOK(errorCode)) {
            LoggingUtil.e(TAG, "Ekasa call not successful", new AdeoApiException(errorCode, errorMessage, errorDetails));
        }

        // Every broadcast with the service action is saved here, including ones for other response
        // types.
        application.getPosManager().getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, "KEY_EKASA_RESPONSE", message);
    }
}
