// Stand-in for the Sunmi dual-screen SDK's DSData (not served): what the customer display sends back.
package sunmi.ds.data;

public class DSData {
}
