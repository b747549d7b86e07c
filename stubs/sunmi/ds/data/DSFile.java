// Stand-in for the Sunmi dual-screen SDK's DSFile (not served): what the customer display sends back.
package sunmi.ds.data;

public class DSFile {
}
