// Stand-in for the ZCS device SDK's print font (not served).
package com.zcs.sdk.print;

public enum PrnTextFont {
    MONOSPACE
}
