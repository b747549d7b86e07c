// Stand-in for the ZCS device SDK's text format (not served).
package com.zcs.sdk.print;

import android.text.Layout;

public class PrnStrFormat {

    private int textSize;
    private PrnTextFont font;
    private Layout.Alignment ali;
    private PrnTextStyle style = PrnTextStyle.NORMAL;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setFont(PrnTextFont font) {
        this.font = font;
    }

    public void setAli(Layout.Alignment ali) {
        this.ali = ali;
    }

    public void setStyle(PrnTextStyle style) {
        this.style = style;
    }
}
