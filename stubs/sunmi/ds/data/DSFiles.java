// Stand-in for the Sunmi dual-screen SDK's DSFiles (not served): what the customer display sends back.
package sunmi.ds.data;

public class DSFiles {
}
