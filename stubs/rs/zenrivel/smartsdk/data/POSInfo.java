// Stand-in for the Unibridge smart SDK's terminal info (the SDK's data classes are not in the tree).
package rs.zenrivel.smartsdk.data;

public class POSInfo {
    private String tid;
    private String currencyName;
    private String currencyCode;
    private MerchantData merchantData;

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setMerchantData(MerchantData merchantData) {
        this.merchantData = merchantData;
    }
}
