// Stand-in for the ZCS device SDK's print text style (not served).
package com.zcs.sdk.print;

public enum PrnTextStyle {
    NORMAL,
    BOLD
}
