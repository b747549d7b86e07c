/*
 * Wraps a Connection with an EFT pipeline: the constructor builds a postman, a business-logic
 * object and a protocol processor, all sharing the device's encoding. Outgoing frames go through
 * enqueue, which gates them by signature, cancel and transaction state before passing them to the
 * business logic. Incoming bytes are pulled by a background reader thread and fed to the
 * processor, which is built around the postman. Status changes drive the lifecycle: Initializing
 * starts the postman and reader threads and then initialises the logic, while any other status
 * resets the logic.
 */
package com.braberix.api;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Semaphore;

abstract class EftConnection extends Connection {
    private final Charset encoding;
    private final EftPostman postman;
    private final EftBusinessLogic logic;
    private final EftProtocolProcessor processor;
    private Thread readingThread;
    /**
     * Volatile because stopThread writes it on the caller's thread while the reader loop reads it
     * on its own thread.
     */
    private volatile boolean keepReading;
    private boolean isCancelAllowed;
    private boolean pendingSignatureResponse;
    /**
     * Holds no permits when created; the reader releases one permit only after its loop ends, so
     * acquiring it proves the loop has finished.
     */
    protected Semaphore oneEqualsOne;

    private static final int SHORT_WAIT = 300;
    private static final int LONG_WAIT = 1000;

    public EftConnection(Device device, Mode mode, InternetConnectionFactory internetConnectionFactory) {
        super(device, mode);

        encoding = getDevice().getEncoding();
        postman = new EftPostman(this);
        logic = new EftBusinessLogic(this, internetConnectionFactory);
        processor = new EftProtocolProcessor(postman, encoding);
    }

    @Override
    public final boolean enqueue(Frame.Code code, Map params) {
        boolean result = false;
        // These flags let a signature or cancel frame skip the isCommunicating check below, so it
        // can reach the reader during a running transaction.
        boolean waitingOnSignatureResponse = false;
        boolean waitingOnCancelResponse = false;

        // Check if we are trying to send a signature response and if the pendingSignatureResponse is true
        if (code == Frame.Code.SignatureRequiredResponse) {
            if (!pendingSignatureResponse) {
                Logger.Log(LogLevel.Info, "A signature response was not pending. The response will not be sent to the card reader.");

                return false;
            } else {
                // The pending flag is consumed here, before the status check, so a second
                // signature response is refused even if this one is never handed to the logic.
                pendingSignatureResponse = false;
                waitingOnSignatureResponse = true;
            }
        }

        // Check if idle state is allowed to be send on this stage
        if (code == Frame.Code.IdleStateRequest) {
            if (!isCancelAllowed) {
                Logger.Log(LogLevel.Info, "Cancel is not allowed at this stage. The response will not be sent to the card reader.");

                return false;
            } else {
                waitingOnCancelResponse = true;
            }
        }

        // For example, with status Connected and the postman in a transaction, a pending
        // SignatureRequiredResponse or an allowed IdleStateRequest is passed on, but any other
        // code returns false.
        if (connectionStatus == ConnectionStatus.Connected
                && (waitingOnSignatureResponse || waitingOnCancelResponse || !isCommunicating())) {

            result = logic.handleFrame(code, params);
        }

        return result;
    }

    public void setCancelAllowed(boolean cancelAllowed) {
        isCancelAllowed = cancelAllowed;
    }

    public void setWaitingForSignature(boolean waitingForSignature) {
        this.pendingSignatureResponse = waitingForSignature;
    }

    private void initThreads() {
        postman.reset();
        postman.startThread();
        startThread();
    }

    public void processInput(byte[] buffer, int length) {
        processor.processRawData(buffer, length);
    }

    public void resetEFT() {
        processor.resetState();
        getPostman().setInTransaction(false);
    }

    public Charset getEncoding() {
        return encoding;
    }

    public EftPostman getPostman() {
        return postman;
    }

    public EftBusinessLogic getLogic() {
        return logic;
    }

    @Override
    public void connectionStatusChanged(ConnectionStatus connectionStatus) {
        super.connectionStatusChanged(connectionStatus);

        // Threads are started before logic.init runs, so the reader and postman are already
        // running when the logic starts.
        if (connectionStatus == ConnectionStatus.Initializing) {
            initThreads();
            logic.init();
        } else {
            logic.reset();
        }
    }

    @Override
    public boolean isCommunicating() {
        return getPostman().isInTransaction();
    }

    @Override
    public boolean stopWorking(boolean gracefully) {

        // Returns false only for a non-graceful stop during a transaction; a graceful stop always
        // tears down both threads.
        if (!getPostman().isInTransaction() || gracefully) {
            super.stopWorking(gracefully);
            stopThread();
            getPostman().stopThread();

            return true;
        }

        return false;
    }

    // Kick off a thread that keeps reading until it is stopped
    private void startThread() {
        // A terminated Java Thread cannot be restarted, so a new one is built; readerThread also
        // creates a fresh semaphore and sets keepReading back to true.
        if (readingThread == null || readingThread.getState() == Thread.State.TERMINATED) {
            readingThread = readerThread();
        }

        if (!readingThread.isAlive()) {
            readingThread.start();
            Logger.Log(LogLevel.Full, "Reading thread started");
        }
    }

    public void stopThread() {
        if (readingThread != null && readingThread.isAlive()) {
            Logger.Log(LogLevel.Full, "Attempting to stop reading thread");
            keepReading = false;

            // The wait escalates in steps: an immediate try, then a 100 ms pause and a second try,
            // then closing the connection and blocking without interruption until the reader
            // releases its permit.
            if (!oneEqualsOne.tryAcquire()) {
                try {
                    Logger.Log(LogLevel.Full, "Unable to acquire the lock. Waiting a bit.");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                if (!oneEqualsOne.tryAcquire()) {
                    Logger.Log(LogLevel.Full, "Unable to acquire the lock. Harder measures...");
                    close();
                    oneEqualsOne.acquireUninterruptibly();
                }
            }
        } else {
            Logger.Log(LogLevel.Full, "Reading thread was not running");
        }
    }

    // Background thread to handle reading from the read buffer
    private Thread readerThread() {
        // A fair semaphore with zero permits, so the first tryAcquire in stopThread fails until
        // the loop has exited.
        oneEqualsOne = new Semaphore(0, true);
        keepReading = true;

        return new Thread(new Runnable() {
            @Override
            public void run() {
                while (keepReading) {
                    readAction();
                }

                oneEqualsOne.release();
                Logger.Log(LogLevel.Full, "Reading thread stopped");
            }

            protected void readAction() {
                // A new 1024-byte buffer is used on each pass; only the first ret bytes are
                // processed, and a read of zero or less sleeps 300 ms before polling again.
                byte[] buffer = new byte[1024];

                try {
                    if (isConnected()) {
                        int ret = read(buffer);

                        if (ret > 0) {
                            processInput(buffer, ret);
                        } else {
                            Thread.sleep(SHORT_WAIT);
                        }
                    } else {
                        Logger.Log(LogLevel.Debug, "Invalid socket");
                        Thread.sleep(LONG_WAIT);
                    }
                } catch (InterruptedException e) {
                    Logger.Log(LogLevel.Full, "Reading thread interrupted.");
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    Logger.Log(LogLevel.Debug, "Unable to read from socket. Will disconnect from device");
                    resetEFT();
                    reconnect();
                    keepReading = false;
                    getPostman().stopThread();
                }
            }
        });
    }

    @Override
    public void stopReconnectionThread() {
        Logger.Log(LogLevel.Debug, "Stopping reconnection thread");
        // The flag is cleared before the interrupt, so the reconnection thread sees reconnection
        // as stopped once it wakes.
        isReconnecting = false;

        try {
            if (reconnectionThread != null) {
                reconnectionThread.interrupt();
            }
        } catch (SecurityException e) {
            Logger.Log(LogLevel.Debug, "Unable to stop reconnection thread: " + e.getMessage());
        }
    }
}
