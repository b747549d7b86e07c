/*
 * An immutable value passed in lists to printPrintables; any field may be null to leave that part
 * of the block out.
 */
package hr.fenmera.adeopos.peripherals.printer;

import android.graphics.Bitmap;

/**
 * One block printed as it is: an image, a paragraph of text, or both (image first), followed by
 * the given number of fed lines.
 */
public class Printable {

    private final Bitmap image;
    private final String text;
    private final Integer feedNumOfLines;

    /**
     * Nothing is checked here; a null image, text or feed is accepted as given.
     */
    public Printable(Bitmap image, String text, Integer feedNumOfLines) {
        this.image = image;
        this.text = text;
        this.feedNumOfLines = feedNumOfLines;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    /** Lines fed after the block; null or 0 feeds none. */
    public Integer getFeedNumOfLines() {
        return feedNumOfLines;
    }
}
