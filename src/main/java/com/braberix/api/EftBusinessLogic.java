/*
 * Runs the host side of a card-reader session. handleFrame turns a frame code and an optional data
 * map into a prepared frame and puts it on the postman's write queue. decodeFrame sends each
 * incoming frame to a decoder, and most decoders answer by calling handleFrame again, so init()
 * starts a chain: initialisation, log level, and possibly recovery of a lost transaction.
 * Financial results are held in storedTransactionResult until a shared-secret HMAC challenge
 * succeeds, and while a challenge is outstanding, decodeFrame drops every frame except the
 * challenge response. The decoders also relay the reader's connect, send, receive, disconnect and
 * HTTPS post requests to the network.
 */
package com.braberix.api;

import static com.braberix.api.Frame.Code.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Its fields carry authentication and result state from one decodeFrame call to the next, so all
 * frames of one connection must pass through the same instance.
 */
class EftBusinessLogic {
    public static final String UNABLE_PARSE_FIN_TXN = "Unable to parse the financial transaction.";
    private static final String AUTHENTICATING_STR = "Authenticating pos.";
    /**
     * String form of the buffer size, placed in the XML initialisation request;
     * DEFAULT_PACKAGE_SIZE below is the int used to prepare init frames before the reader has
     * reported its own size.
     */
    private static final String DEFAULT_BUFFER_SIZE = "2048";
    private static final int DEFAULT_PACKAGE_SIZE = 2048;
    private static final String STATUS_KEY = "Status";
    /**
     * Static, so it is shared by every instance; it is read only when the XML form of the
     * initialisation request is built.
     */
    public static boolean usePostMessage = false;
    /**
     * Shared zero-length payload for frames that carry no data; it is also the value
     * ourRandomNumber starts with before any challenge is sent.
     */
    private static final byte[] empty = new byte[0];
    private final EftConnection connection;
    private InternetConnection internetConnection;
    private final Charset encoding;
    private InternetConnectionFactory internetConnectionFactory;
    /**
     * The 32-byte nonce from the latest challenge we sent; verifyHmac checks the reader's answer
     * against it.
     */
    private byte[] ourRandomNumber;
    /**
     * Set when our challenge is queued and cleared when a result is released; while it is true,
     * decodeFrame ignores every frame except SharedSecretChallengeResponse, and a failed
     * verification leaves it set until reset().
     */
    private boolean challengeSent;
    /**
     * Result parsed from the last financial, recovery or tokenization response, held here until it
     * is released to the EventHandler, either at once or after the challenge verifies.
     */
    private TransactionResult storedTransactionResult;
    /**
     * Marks that the held result came from RecoverLostTransactionResponse, so a verified challenge
     * releases it through transactionResultReady rather than endOfTransaction.
     */
    private boolean recovered;
    /**
     * Set when the reader sends its own challenge or a signature request; it forces our challenge
     * on the next result even if both receipts are blank.
     */
    private boolean forceSSChallenge;
    /**
     * Frame size used to prepare every frame after initialisation; it is taken from
     * COMM_BUFFER_SIZE in the InitialisationResponse.
     */
    private int maxFrameSize;
    /**
     * Chooses between the XML initialisation request and the timestamp-only one in handleFrame.
     */
    private boolean isBufferRequestSupported;
    /**
     * Taken from TransactionResultPending in the InitialisationResponse;
     * decodeSetLogLevelResponseFrame uses it to decide whether to recover a lost transaction.
     */
    private boolean isTransactionPending;

    public EftBusinessLogic(EftConnection connection, InternetConnectionFactory internetConnectionFactory) {
        this.connection = connection;
        // The connection's charset is read once here and used to encode CommandRequest text and
        // decode CommandResponse XML.
        this.encoding = connection.getEncoding();
        this.internetConnectionFactory = internetConnectionFactory;

        ourRandomNumber = empty;
        // An invalid-response placeholder, so the receipt getters used by the decoders never run
        // on a null result.
        storedTransactionResult = new TransactionResult(Util.InvalidFinResponse());
        maxFrameSize = DEFAULT_PACKAGE_SIZE;
        isBufferRequestSupported = false;
    }


    public EftPostman getPostman() {
        return connection.getPostman();
    }

    public EventHandler getEventHandler() {
        return EventHandler.getInstance();
    }


    public boolean isTransactionResultPending() {
        return isTransactionPending;
    }


    /**
     * Clears the authentication flags and the held result, but keeps maxFrameSize, the pending
     * flag and the last nonce.
     */
    public void reset() {
        storedTransactionResult = new TransactionResult(Util.InvalidFinResponse());
        challengeSent = false;
        forceSSChallenge = false;
        recovered = false;
    }

    /**
     * Starts the handshake chain: InitialisationResponse leads to SetLogLevelRequest, whose
     * response may lead to RecoverLostTransactionRequest.
     */
    public void init() {
        handleFrame(InitialisationRequest, null);
    }

    public int getMaxFrameSize() {
        return maxFrameSize;
    }

    public void setMaxFrameSize(int maxFrameSize) {
        this.maxFrameSize = maxFrameSize;
    }

    /**
     * Returns the result of addToWriteQueue, or false when the code has no sender or the request
     * cannot be built. Most codes read their argument under "data"; ReceiveResponse also reads
     * "Status". A null map works only for codes that never read it.
     */
    public boolean handleFrame(Frame.Code frameCode, Map dataMap) {
        // Every outgoing frame clears the waiting-for-signature flag, so the
        // SignatureRequiredResponse sent after a signature prompt ends the wait.
        connection.setWaitingForSignature(false);
        switch (frameCode) {
            case InitialisationRequest:
                if (isBufferRequestSupported) {
                    Logger.Log(LogLevel.Debug, "Init request with XML added. usePostMessage = " + usePostMessage);
                    byte[] initXml = EftCommandParser.buildInitRequest("1.0", DEFAULT_BUFFER_SIZE, usePostMessage);
                    Frame request = new Frame(frameCode, initXml, Frame.Status.Unknown, Frame.Type.SingleFrame);
                    // Always prepared at the default size, since the reader has not yet reported
                    // its buffer size.
                    return getPostman().addToWriteQueue(request.prepare(DEFAULT_PACKAGE_SIZE));
                } else {
                    Logger.Log(LogLevel.Debug, "Init request without XML.");
                    // yyyyMMddHHmmss gives 14 decimal digits in the host's local time; packed two
                    // digits per BCD byte, they fill exactly the 7 bytes passed to longToBcd.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String timeStamp = sdf.format(new Date());

                    return getPostman().addToWriteQueue(new Frame(frameCode, Util.longToBcd(Long.parseLong(timeStamp), 7), Frame.Status.Unknown, Frame.Type.SingleFrame).prepare(DEFAULT_PACKAGE_SIZE));
                }
            case IdleStateRequest:
                return getPostman().addToWriteQueue(new Frame(frameCode, EftCommandParser.buildIdleStateRequest(), Frame.Status.Unknown, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
            case SaleRequest:
            case RefundRequest:
            case SaleReversalRequest:
            case RefundReversalRequest:
                // If buildTransactionRequest rejects the map with IllegalArgumentException, the
                // message is logged and nothing is queued.
                try{
                    return getPostman().addToWriteQueue(new Frame(frameCode, EftCommandParser.buildTransactionRequest(dataMap), Frame.Status.Unknown, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
                } catch(IllegalArgumentException e){
                    Logger.Log(LogLevel.Info, e.getMessage());
                    return false;
                }
            case FinancialInitialisationRequest:
                return getPostman().addToWriteQueue(new Frame(frameCode, empty).prepare(getMaxFrameSize()));
            case RecoverLostTransactionRequest:
                return getPostman().addToWriteQueue(new Frame(frameCode, empty).prepare(getMaxFrameSize()));
            case ConnectResponse:
            case SendResponse:
            case DisconnectResponse:
                // The status can be any object whose toString parses as an int, such as the
                // Integer that the decoders put in through Util.simpleDataMap(status.getValue()).
                int status = Integer.parseInt(dataMap.get("data").toString());
                return getPostman().addToWriteQueue(new Frame(frameCode, empty, Frame.Status.getStatus(status), Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
            // The payload is a 4-byte length and then the bytes, so 300 received bytes are sent as
            // a length field of 300 followed by those 300 bytes. With no data, the frame carries
            // only its status.
            case ReceiveResponse: {
                byte[] data = (byte[]) dataMap.get("data");
                // The status is read from "Status", not "data", because "data" holds the byte
                // payload here.
                int resultStatus = Integer.parseInt(dataMap.get(STATUS_KEY).toString());

                Frame receiveRes = new Frame(ReceiveResponse, empty, Frame.Status.getStatus(resultStatus), Frame.Type.SingleFrame);
                if (data != null) {
                    receiveRes.appendData(Util.intToBinary(data.length, 4));
                    receiveRes.appendData(data);
                }

                return getPostman().addToWriteQueue(receiveRes.prepare(getMaxFrameSize()));
            }
            case SignatureRequiredResponse:
                // true is sent as EFT_SUCCESS and false as EFT_INVALID_SIGNATURE; a missing value
                // fails when the null Boolean is unboxed.
                boolean answer = (Boolean) dataMap.get("data");

                return getPostman().addToWriteQueue(new Frame(frameCode, empty, answer ? Frame.Status.EFT_SUCCESS : Frame.Status.EFT_INVALID_SIGNATURE, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
            case SetLogLevelRequest:
                // The log level goes to the reader as a single byte.
                int logLevel = (Integer) dataMap.get("data");

                return getPostman().addToWriteQueue(new Frame(frameCode, Util.intToBinary(logLevel, 1), Frame.Status.Unknown, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
            case SharedSecretChallengeResponse:
                // nTo is the nonce the reader sent; our answer is built from it and the device's
                // encrypted shared secret.
                byte[] nTo = (byte[]) dataMap.get("data");
                byte[] ssChallengeResponse = EftCommandParser.buildSharedSecretChallengeResponse(connection.getDevice().getEncryptedSharedSecret(), nTo);

                return getPostman().addToWriteQueue(new Frame(frameCode, ssChallengeResponse, Frame.Status.EFT_SUCCESS, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
            case SharedSecretChallengeRequest:
                // A fresh nonce replaces the previous one on each challenge, so only an answer to
                // the latest challenge can verify.
                ourRandomNumber = Crypto.getRandomBytes(32);
                byte[] data = EftCommandParser.buildSharedSecretChallengeRequest(ourRandomNumber);
                boolean added = getPostman().addToWriteQueue(new Frame(SharedSecretChallengeRequest, data, Frame.Status.Unknown, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
                // The flag is set even when queueing returns false, so decodeFrame starts
                // filtering frames from here on.
                challengeSent = true;
                return added;
            case ResetLogInfoRequest:
                Logger.Log(frameCode.toString() + " has not been implemented");
                return false;
            case GetLogInfoRequest:
                return getPostman().addToWriteQueue(new Frame(frameCode, empty).prepare(getMaxFrameSize()));
            case CommandRequest:
                // String.valueOf turns a missing value into the text "null", which is sent in the
                // connection's encoding.
                return getPostman().addToWriteQueue(new Frame(frameCode, String.valueOf(dataMap.get("data")).getBytes(encoding)).prepare(getMaxFrameSize()));
            case CardTokenizationRequest:
                return getPostman().addToWriteQueue(new Frame(frameCode, EftCommandParser.buildCardTokenizationRequest(dataMap), Frame.Status.Unknown, Frame.Type.SingleFrame).prepare(getMaxFrameSize()));
            case Unknown:
                Logger.Log(frameCode.toString() + " what is happening?");
                return false;
        }
        // Reached only for codes that have no case in the switch.
        return false;
    }

    /**
     * Returns true when an event was delivered, or the follow-up handleFrame result when a reply
     * is sent. It returns false when the frame is ignored or ends the exchange.
     */
    public boolean decodeFrame(Frame frame) {
        connection.setWaitingForSignature(false);
        // While our challenge is outstanding, this gate ensures no result, event or relay request
        // is acted on until the reader proves it knows the shared secret.
        if (challengeSent && frame.getCode() != SharedSecretChallengeResponse) {
            Logger.Log(LogLevel.Info, "Ignoring card reader because it hasn't authenticated itself properly");
            return false;
        }
        Logger.Log("Decoding: " + frame.getCode().name());

        switch (frame.getCode()) {
            case InitialisationResponse:
                return decodeInitialisationResponseFrame(frame);
            case FinancialInitialisationResponse:
                return decodeFinancialInitialisationResponse(frame);
            case IdleStateResponse:
                // Idle marks the end of the postman's transaction; nothing is sent back.
                getPostman().setInTransaction(false);
                return false;
            case SaleResponse:
            case RefundResponse:
            case SaleReversalResponse:
            case RefundReversalResponse:
                return decodeSaleOrRefundResponseFrame(frame);
            case SetLogLevelResponse:
                return decodeSetLogLevelResponseFrame();
            case RecoverLostTransactionResponse:
                return decodeRecoverLostTransactionResponseFrame(frame);
            case EventInformationResponse: {
                Map logInfoMap = EftCommandParser.parseEventInfoResponse(frame);
                StatusInfo statusInfo = new StatusInfo(logInfoMap);
                connection.setCancelAllowed(statusInfo.isCancelAllowed());
                getEventHandler().currentTransactionStatus(statusInfo, connection.getDevice());
                return true;
            }
            // The reader challenges us: we answer at once, and forceSSChallenge makes us challenge
            // it back after the next result.
            case SharedSecretChallengeRequest:
                forceSSChallenge = true;
                byte[] nTo = EftCommandParser.parseSharedSecretChallengeRequest(frame);
                return handleFrame(SharedSecretChallengeResponse, Util.simpleDataMap(nTo));
            case SharedSecretChallengeResponse:
                return decodeSharedSecretChallengeResponseFrame(frame);
            case ConnectRequest:
                return decodeConnectRequesFrame(frame);
            case SendRequest:
                return decodeSendRequestFrame(frame);
            case ReceiveRequest:
                return decodeReceiveRequesFrame(frame);
            case DisconnectRequest:
                return decodeDisconnectRequestFrame();
            case PostRequest:
                return decodePostRequestFrame(frame);
            // waitingForSignature is set after the clear at the top of decodeFrame; the later
            // handleFrame(SignatureRequiredResponse) clears it again.
            case SignatureRequiredRequest: {
                forceSSChallenge = true;
                Map signatureData = EftCommandParser.parseSignatureRequest(frame);
                connection.setWaitingForSignature(true);
                getEventHandler().signatureRequired(new SignatureRequest(signatureData), connection.getDevice());
                return true;
            }
            case ResetLogInfoResponse:
                Logger.Log(frame.getCode().toString() + " has not been implemented");
                getPostman().setInTransaction(false);
                return false;
            case CommandResponse: {
                // The in-transaction flag is cleared after the command is handled, whether
                // handling succeeded or not.
                boolean result = handleCommandResponse(frame);
                getPostman().setInTransaction(false);
                return result;
            }
            case GetLogInfoResponse:
                EventHandler.getInstance().deviceLogsReady(EftCommandParser.parseLogResponse(frame), connection.getDevice());
                getPostman().setInTransaction(false);
                return true;
            case CardTokenizationResponse:
                return decodeCardTokenizationResponseFrame(frame);
            default:
                Logger.Log(frame.getCode().toString() + " unknown!!!!");
                return false;
        }
    }

    /**
     * Reports the reader's status, adopts its buffer size and pending flag, then continues the
     * init chain with the current log level.
     */
    private boolean decodeInitialisationResponseFrame(Frame frame) {
        Map initReqMap = EftCommandParser.parseInitialisationResponse(frame);
        Logger.Log(LogLevel.Full, "InitialisationResponse: " + initReqMap);

        StatusInfo statusInfo = new StatusInfo(initReqMap);
        getEventHandler().currentTransactionStatus(statusInfo, connection.getDevice());
        String bufferSize = (String) initReqMap.get("COMM_BUFFER_SIZE");
        // A value such as "1024" becomes the frame size 1024, a blank value restores 2048, and a
        // non-numeric value makes parseInt throw.
        if (Util.isNotBlank(bufferSize)) {
            setMaxFrameSize(Integer.parseInt(bufferSize));
        } else {
            setMaxFrameSize(DEFAULT_PACKAGE_SIZE);
        }
        String transactionPending = (String) initReqMap.get("TransactionResultPending");
        if (Util.isNotBlank(transactionPending)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // counts as no pending result.
            isTransactionPending = Boolean.parseBoolean(transactionPending);
        } else {
            isTransactionPending = false;
        }

        return handleFrame(SetLogLevelRequest, Util.simpleDataMap(HapiManager.getLogLevel().getLevel()));
    }

    /**
     * Works like decodeSaleOrRefundResponseFrame, but clears the pending flag on a good parse and
     * releases the result through transactionResultReady.
     */
    private boolean decodeRecoverLostTransactionResponseFrame(Frame frame) {
        if (Frame.Status.EFT_SHARED_SECRET_INVALID.equals(frame.getStatus())) {
            return handleSharedSecretInvalid();
        }

        Logger.Log(LogLevel.Info, AUTHENTICATING_STR);

        try {
            storedTransactionResult = new TransactionResult(EftCommandParser.parseFinancialResponse(frame));
            isTransactionPending = false;
        } catch (Exception e) {
            Logger.Log(LogLevel.Debug, UNABLE_PARSE_FIN_TXN);
            storedTransactionResult = new TransactionResult(Util.InvalidFinResponse());
        }
        // A challenge is needed if one is forced or if either receipt is non-blank; a result with
        // no receipts, such as the invalid placeholder after a parse failure, is released at once.
        if (forceSSChallenge || Util.isNotBlank(storedTransactionResult.getMerchantReceipt()) || Util.isNotBlank(storedTransactionResult.getCustomerReceipt())) {
            forceSSChallenge = false;
            // Set before the challenge goes out so that decodeSharedSecretChallengeResponseFrame
            // later knows which event to fire.
            recovered = true;
            return handleFrame(SharedSecretChallengeRequest, new HashMap());
        } else {
            EventHandler.getInstance().transactionResultReady(storedTransactionResult, connection.getDevice());
            // Clearing challengeSent here lets frames through again before the log fetch.
            challengeSent = false;
            return handleFrame(GetLogInfoRequest, null);
        }
    }

    /**
     * Handles sale, refund and both reversal responses. A shared-secret rejection ends the
     * transaction, a result with receipts is held behind our challenge, and anything else is
     * released at once and followed by a log fetch.
     */
    private boolean decodeSaleOrRefundResponseFrame(Frame frame) {
        if (frame.getStatus().equals(Frame.Status.EFT_SHARED_SECRET_INVALID)) {
            return handleSharedSecretInvalid();
        }

        Logger.Log(LogLevel.Info, AUTHENTICATING_STR);

        try {
            storedTransactionResult = new TransactionResult(EftCommandParser.parseFinancialResponse(frame));
        } catch (Exception e) {
            Logger.Log(LogLevel.Debug, UNABLE_PARSE_FIN_TXN);
            storedTransactionResult = new TransactionResult(Util.InvalidFinResponse());
        }
        if (forceSSChallenge || Util.isNotBlank(storedTransactionResult.getMerchantReceipt()) || Util.isNotBlank(storedTransactionResult.getCustomerReceipt())) {
            forceSSChallenge = false;
            return handleFrame(SharedSecretChallengeRequest, new HashMap());
        } else {
            EventHandler.getInstance().endOfTransaction(storedTransactionResult, connection.getDevice());
            challengeSent = false;
            return handleFrame(GetLogInfoRequest, null);
        }
    }

    /**
     * Drops any earlier connection reference, asks the factory for one to the parsed device, and
     * answers EFT_SUCCESS only if one was returned and open() succeeded.
     */
    private boolean decodeConnectRequesFrame(Frame frame) {
        Frame.Status status = Frame.Status.EFT_CONNECT_ERROR;

        Device device = EftCommandParser.parseHostConnect(frame);

        if (internetConnection != null) {
            internetConnection = null;
        }

        internetConnection = internetConnectionFactory.getInternetConnection(device);

        if (internetConnection != null) {
            status = internetConnection.open() ? Frame.Status.EFT_SUCCESS : Frame.Status.EFT_CONNECT_ERROR;
        }

        return handleFrame(ConnectResponse, Util.simpleDataMap(status.getValue()));
    }

    private boolean decodeSendRequestFrame(Frame frame) {
        boolean success = false;

        if (internetConnection != null) {
            HostData data = EftCommandParser.parseHostSend(frame);
            // The reader gives the timeout in seconds; 30 becomes 30000 ms.
            int timeout = data.getTimeout() * 1000;

            internetConnection.setWriteTimeout(timeout);
            try {
                success = internetConnection.write(data.getData());
            } catch (IOException e) {
                Logger.Log(LogLevel.Debug, "Unable to write to internet connection. Reason: " + e.getMessage());
            }
        }

        // Fails with EFT_SENDING_ERROR when there is no connection, write returns false, or write
        // throws.
        Frame.Status status = success ? Frame.Status.EFT_SUCCESS : Frame.Status.EFT_SENDING_ERROR;

        return handleFrame(SendResponse, Util.simpleDataMap(status.getValue()));
    }

    /**
     * Reads 1024-byte chunks until read returns 0 or less or throws, then sends all the bytes
     * gathered. For example, reads of 1024, 1024, 200 and 0 send 2248 bytes.
     */
    private boolean decodeReceiveRequesFrame(Frame frame) {
        if (internetConnection != null) {
            HostData clientData = EftCommandParser.parseHostReceive(frame);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Frame.Status status = Frame.Status.EFT_SUCCESS;
            int timeout = clientData.getTimeout() * 1000;

            internetConnection.setReadTimeout(timeout);
            int bytesRead;
            byte[] buff = new byte[1024];

            do {
                try {
                    bytesRead = internetConnection.read(buff);
                    if (bytesRead > 0) {
                        out.write(buff, 0, bytesRead);
                    }
                } catch (IOException e) {
                    Logger.Log(LogLevel.Debug, "Unable to read from internet connection. Reason: " + e.getMessage());
                    bytesRead = -1;
                }
            } while (bytesRead > 0);

            // Only an empty result counts as EFT_RECEIVING_ERROR; bytes gathered before an
            // exception are still sent with EFT_SUCCESS.
            status = out.size() <= 0 ? Frame.Status.EFT_RECEIVING_ERROR : status;

            Map dataMap = Util.simpleDataMap(out.toByteArray());
            dataMap.put(STATUS_KEY, status.getValue());
            return handleFrame(ReceiveResponse, dataMap);
        } else {
            // With no open connection, the response carries only EFT_PROCESSING_ERROR and no data,
            // so handleFrame sends no length field.
            Frame.Status status = Frame.Status.EFT_PROCESSING_ERROR;
            Map dataMap = new HashMap();
            dataMap.put(STATUS_KEY, status.getValue());
            return handleFrame(ReceiveResponse, dataMap);
        }
    }

    /**
     * The reference is dropped whether close() succeeds or not; without a connection, the answer
     * is EFT_PROCESSING_ERROR.
     */
    private boolean decodeDisconnectRequestFrame() {
        Frame.Status status = Frame.Status.EFT_PROCESSING_ERROR;

        if (internetConnection != null) {
            status = internetConnection.close() ? Frame.Status.EFT_SUCCESS : Frame.Status.EFT_PROCESSING_ERROR;
            internetConnection = null;
        }

        return handleFrame(DisconnectResponse, Util.simpleDataMap(status.getValue()));
    }

    /**
     * The reader's data part is raw HTTP request text: a header, a blank line, then a body. The
     * body is posted over HTTPS to a URL built from the request line and the main host and port,
     * and the backend reply goes back as a ReceiveResponse.
     */
    private boolean decodePostRequestFrame(Frame frame) {
        Logger.Log(LogLevel.Debug, "Processing PostRequest");
        PostData clientData = EftCommandParser.parseHostPost(frame);

        //TODO Use timeout from PostData.getTimeout()
        clientData.getTimeout();

        HttpsURLConnection cardReaderConnection = null;
        String dataPartHeader = extractHeaderFromDataPart(clientData.getData());
        byte[] dataSentToBackend = extractDataFromDataPart(clientData.getData(), dataPartHeader);

        String url = extractHttpRequestUrl(clientData, dataPartHeader);
        ResponseToCardReader resToCardReader;

        try {
            // Any exception from posting, reading or building the reply becomes a status-only
            // EFT_PROCESSING_ERROR response.
            cardReaderConnection = (HttpsURLConnection) HttpConnectionHandler.postToUrl(url, dataSentToBackend);

            HttpPostResponse backendResponse = HttpConnectionHandler.readResponse(
                cardReaderConnection);
            resToCardReader = generateResponseToCardReader(backendResponse);

        } catch (Exception e) {
            Logger.Log(LogLevel.Debug, "Caught exception in post code: " + e.toString());
            resToCardReader = new ResponseToCardReader(Frame.Status.EFT_PROCESSING_ERROR);
        }
        finally {
            // The HTTPS connection is disconnected in every case once the reply has been built.
            if(cardReaderConnection != null)
                cardReaderConnection.disconnect();
        }

        return handleFrame(ReceiveResponse, resToCardReader.toMap());
    }

    /**
     * Ends the init chain. A pending result is recovered when autoRecoverTransactionResult is set;
     * otherwise a pendingTransactionResult event is fired and the transaction ends.
     */
    private boolean decodeSetLogLevelResponseFrame() {
        Logger.Log(LogLevel.Full, "Succesfully set the logging level");

        if (isTransactionPending) {
            Logger.Log(LogLevel.Full, "There is a pending TransactionResult");
            if (HapiManager.Settings.autoRecoverTransactionResult) {
                Logger.Log(LogLevel.Full, "Auto recovering the TransactionResult");
                return handleFrame(RecoverLostTransactionRequest, new HashMap());
            } else {
                Logger.Log(LogLevel.Full,
                    "Not auto recovering the TransactionResult. " +
                        "Set HapiManager.Settings.autoRecoverTransactionResult to true " +
                        "to recover the transaction automatically.");

                EventHandler.getInstance().pendingTransactionResult(connection.device);
                getPostman().setInTransaction(false);
                return false;
            }
        } else {
            getPostman().setInTransaction(false);
            return false;
        }
    }

    /**
     * Checks the reader's Mx and Zx info against our nonce and the hex-decoded shared secret. On
     * success it releases the held result and fetches logs; on failure it reports a
     * tampered-reader result instead.
     */
    private boolean decodeSharedSecretChallengeResponseFrame(Frame frame) {
        byte[] mxInfo = empty;
        byte[] zxInfo = empty;
        try {
            Map sharedSecretChallengeResponse = EftCommandParser.parseSharedSecretChallengeResponse(frame);
            mxInfo = (byte[]) sharedSecretChallengeResponse.get(ParsingRule.Mx_INFO_DATA.getName());
            zxInfo = (byte[]) sharedSecretChallengeResponse.get(ParsingRule.Zx_INFO_DATA.getName());
        } catch (Exception e) {
            // A parse failure leaves both values empty, so the HMAC check below fails and the
            // tampered path is taken.
            Logger.Log(LogLevel.Debug, "This exception is handled. Card reader has not been configured with a shared secret");
        }
        try {
            if (Crypto.verifyHmac(ourRandomNumber, mxInfo, zxInfo, Util.hexToBytes(connection.getDevice().getEncryptedSharedSecret()))) {
                Logger.Log(LogLevel.Info, "Card reader authenticated.");
                if (recovered) {
                    EventHandler.getInstance().transactionResultReady(storedTransactionResult, connection.getDevice());
                    recovered = false;
                } else {
                    EventHandler.getInstance().endOfTransaction(storedTransactionResult, connection.getDevice());
                }
                challengeSent = false;
                return handleFrame(GetLogInfoRequest, null);
            } else {
                // challengeSent stays true on this path, so decodeFrame keeps ignoring the reader
                // until reset().
                Logger.Log(LogLevel.Info, "Card reader failed to authenticate it self properly. We will now ignore the card reader");
                if (recovered) {
                    EventHandler.getInstance().transactionResultReady(new TransactionResult(Util.tamperedCardReader()), connection.device);
                    recovered = false;
                } else {
                    EventHandler.getInstance().endOfTransaction(new TransactionResult(Util.tamperedCardReader()), connection.getDevice());
                }
            }
        } catch (Exception e) {
            // If verification throws, no result event fires and challengeSent stays set.
            Logger.Log(LogLevel.Info, "Unable to authenticate card reader. We will now ignore the card reader");
        }

        return false;
    }

    /**
     * Same pattern as the sale decoder, with the card tokenization parser; a parse failure stores
     * the invalid placeholder.
     */
    private boolean decodeCardTokenizationResponseFrame(Frame frame) {
        if (Frame.Status.EFT_SHARED_SECRET_INVALID.equals(frame.getStatus())) {
            return handleSharedSecretInvalid();
        }
        Logger.Log(LogLevel.Info, AUTHENTICATING_STR);
        try {
            storedTransactionResult = new TransactionResult(EftCommandParser.parseCardTokenizationResponse(frame));
        } catch (Exception e) {
            Logger.Log(LogLevel.Debug, "Unable to parse card tokenization transaction");
            storedTransactionResult = new TransactionResult(Util.InvalidFinResponse());
        }
        if (forceSSChallenge || Util.isNotBlank(storedTransactionResult.getMerchantReceipt()) || Util.isNotBlank(storedTransactionResult.getCustomerReceipt())) {
            forceSSChallenge = false;
            return handleFrame(SharedSecretChallengeRequest, new HashMap());
        } else {
            EventHandler.getInstance().endOfTransaction(storedTransactionResult, connection.getDevice());
            challengeSent = false;
            return handleFrame(GetLogInfoRequest, null);
        }
    }

    /**
     * The result is released straight away, with no challenge. On a parse failure only the
     * placeholder is stored, no event fires, and the method still returns true.
     */
    private boolean decodeFinancialInitialisationResponse(Frame frame) {
        getPostman().setInTransaction(false);
        try {
            storedTransactionResult = new TransactionResult(EftCommandParser.parseFinancialResponse(frame));
            EventHandler.getInstance().endOfTransaction(storedTransactionResult, connection.getDevice());
            challengeSent = false;
        } catch (Exception e) {
            Logger.Log(LogLevel.Debug, UNABLE_PARSE_FIN_TXN);
            storedTransactionResult = new TransactionResult(Util.InvalidFinResponse());
        }
        return true;
    }

    /**
     * The reader rejected our shared secret: an invalid shared-secret result ends the transaction,
     * and logs are still fetched.
     */
    private boolean handleSharedSecretInvalid() {
        Logger.Log(LogLevel.Info, "Card reader was unable to authenticate us (mismatch in shared secrets).");

        EventHandler.getInstance().endOfTransaction(new TransactionResult(Util.InvalidSSResult()), connection.getDevice());
        challengeSent = false;
        return handleFrame(GetLogInfoRequest, new HashMap());
    }

    /**
     * Decodes the payload as XML and picks the result type from topLevelElement. Blank text, a
     * missing or unrecognised element, or a report without "Success" and Data returns false.
     */
    boolean handleCommandResponse(Frame frame) {
        String data = new String(frame.getData(), encoding);
        if (Util.isBlank(data)) {
            Logger.Log(LogLevel.Info, "Error, blank xml in command response");
            return false;
        }
        Map<String, String> dataMap = Parser.xmlToMap(data);
        if (dataMap.containsKey("topLevelElement")) {
            switch (dataMap.get("topLevelElement")) {
                case "getStatusResponse":
                        EventHandler.getInstance().reportResult(TypeOfResult.STATUS, null, new DeviceStatus(dataMap), connection.getDevice());
                        return true;
                case "getBluetoothNameResponse":
                        EventHandler.getInstance().reportResult(TypeOfResult.BLUETOOTHNAME, null, new DeviceStatus(dataMap), connection.getDevice());
                    return true;
                case "getReportResponse":
                    // StatusMessage is compared ignoring case, and Data must also be present
                    // before the report is sent on.
                    if (dataMap.get("StatusMessage").equalsIgnoreCase("Success") && dataMap.containsKey("Data")) {
                        EventHandler.getInstance().reportResult(TypeOfResult.EMVCONFIGURATION, dataMap.get("Data"), null, connection.getDevice());
                        return true;
                    } else {
                        Logger.Log(LogLevel.Info, "getReportResponse received but no valid data");
                        return false;
                    }
            }
        }
        Logger.Log(LogLevel.Info, "Error, invalid xml in command response");
        return false;
    }

    /**
     * String.split returns the text before the first blank line (CRLF CRLF), or the whole text
     * when there is none.
     */
    private String extractHeaderFromDataPart(byte[] packageToCardReader) {
        return new String(packageToCardReader).split("\r\n\r\n")[0];
    }

    /**
     * The body starts after the header and its 4-byte CRLF CRLF. A 120-byte package with an
     * 80-character header gives 36 bytes, copied from offset 84.
     */
    private byte[] extractDataFromDataPart(byte[] packageToCardReader, String dataPartHeader) {
        final int headerSize = dataPartHeader.length();
        final int lenghtOfDataPart = packageToCardReader.length;

        final int doubleCarriageReturnSize = 4;

        byte[] dataSentToBackend = new byte[lenghtOfDataPart -
                                            (headerSize + doubleCarriageReturnSize)];

        System.arraycopy(packageToCardReader, dataPartHeader.length() + doubleCarriageReturnSize,
                dataSentToBackend, 0,
                packageToCardReader.length - (dataPartHeader.length() + doubleCarriageReturnSize));
        return dataSentToBackend;
    }

    private String extractHttpRequestUrl(PostData clientData, String dataPartHeader) {
        String httpRequestUrl = dataPartHeader.split("\r\n")[0].split(" ")[1];
        String url = "https://" + clientData.getMainHost() + ":" + (int) clientData.getMainPort()
                     + httpRequestUrl;
        Logger.Log(LogLevel.Debug, "http request: " + url);
        return url;
    }

    /**
     * Puts an HTTP/1.1 status line and a blank line before the backend's headers and body. A 200
     * OK reply starts "HTTP/1.1 200 OK\r\n\r\n", and an empty backend body gives
     * EFT_RECEIVING_ERROR.
     */
    private ResponseToCardReader generateResponseToCardReader(HttpPostResponse backendResponse) {
        Frame.Status status = Frame.Status.EFT_SUCCESS;
        final String statusLine = MessageFormat.format("HTTP/1.1 {0} {1}\r\n\r\n",
                                                       backendResponse.getResponseCode(),
                                                       backendResponse.getResponseMessage()
        );
        Logger.Log(LogLevel.Debug, statusLine);
        byte[] statusLineBytes = statusLine.getBytes();

        final int responseLength = statusLineBytes.length + backendResponse.getResponseData().length;
        byte[] backendResponseWithHeader = new byte[responseLength];

        if(backendResponse.getResponseData().length > 0) {
            //Add status line to backendResponseWithHeader
            System.arraycopy(statusLineBytes, 0, backendResponseWithHeader, 0,
                        statusLineBytes.length);
            //Append backend response (headers + body)
            System.arraycopy(backendResponse.getResponseData(), 0, backendResponseWithHeader,
                    statusLineBytes.length, backendResponse.getResponseData().length);
        } else {
            status = Frame.Status.EFT_RECEIVING_ERROR;
        }

        return new ResponseToCardReader(status, backendResponseWithHeader);
    }

    /**
     * Holds a status and an optional payload until toMap turns them into the map that handleFrame
     * expects for ReceiveResponse.
     */
    private class ResponseToCardReader {
        private Frame.Status status;
        private byte[] data;

        ResponseToCardReader(Frame.Status status) {
            this.status = status;
        }

        ResponseToCardReader(Frame.Status status, byte[] data) {
            this.status = status;
            this.data = data;
        }

        /**
         * EFT_PROCESSING_ERROR gives a map with only a status, so no length or data is sent. Any
         * other status is sent with its payload under "data".
         */
        Map<String, Object> toMap() {
            switch (status){
                case EFT_PROCESSING_ERROR:
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put(STATUS_KEY, Frame.Status.EFT_PROCESSING_ERROR.getValue());
                    return dataMap;
                default:
                    Map responseMap = Util.simpleDataMap(data);
                    responseMap.put(STATUS_KEY, status.getValue());
                    return responseMap;
            }
        }

    }
}
