// Stand-in for the Unibridge smart SDK's merchant data (the SDK's data classes are not in the tree).
package rs.zenrivel.smartsdk.data;

public class MerchantData {
    private String merchantID;
    private String merchantName;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
