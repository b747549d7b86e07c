// Stand-in for the Sunmi dual-screen SDK's send callback (not served).
package sunmi.ds.callback;

public interface ISendCallback {
    void onSendSuccess(long taskId);

    void onSendFail(int errorId, String errorInfo);

    void onSendProcess(long totalBytes, long sentBytes);
}
