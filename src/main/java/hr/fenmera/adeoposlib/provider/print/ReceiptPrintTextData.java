/*
 * Holds a receipt's print text split into parts, filled through setters and read back part by part
 * by whatever prints it. It is a plain holder: no field is checked or defaulted. The two Printable
 * lists are stored and returned as the same list objects the caller passed in, so changing a list
 * after setting it changes what is printed.
 */
package hr.fenmera.adeoposlib.provider.print;

import hr.fenmera.adeopos.peripherals.printer.Printable;

import java.util.List;

/**
 * A receipt's print text in parts, so a printer can print the total (text and value) in a larger
 * font and put logos and codes between them: top printables, first part (header and items), total
 * part, second part (taxes, fiscal codes, footers), end part, bottom printables. Unset parts are
 * null.
 */
public class ReceiptPrintTextData {

    private List<Printable> topPrintableList;
    private List<Printable> bottomPrintableList;
    private String firstPart;
    /**
     * totalText and totalValue are the label and the amount of the total. Each is set on its own,
     * so one can be null while the other is set.
     */
    private String totalText;
    private String totalValue;
    private String totalPart;
    private String secondPart;
    private String endPart;

    public List<Printable> getTopPrintableList() {
        return topPrintableList;
    }

    public void setTopPrintableList(List<Printable> topPrintableList) {
        this.topPrintableList = topPrintableList;
    }

    public List<Printable> getBottomPrintableList() {
        return bottomPrintableList;
    }

    public void setBottomPrintableList(List<Printable> bottomPrintableList) {
        this.bottomPrintableList = bottomPrintableList;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public void setFirstPart(String firstPart) {
        this.firstPart = firstPart;
    }

    public String getTotalText() {
        return totalText;
    }

    public void setTotalText(String totalText) {
        this.totalText = totalText;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(String totalValue) {
        this.totalValue = totalValue;
    }

    public String getTotalPart() {
        return totalPart;
    }

    public void setTotalPart(String totalPart) {
        this.totalPart = totalPart;
    }

    public String getSecondPart() {
        return secondPart;
    }

    public void setSecondPart(String secondPart) {
        this.secondPart = secondPart;
    }

    public String getEndPart() {
        return endPart;
    }

    public void setEndPart(String endPart) {
        this.endPart = endPart;
    }
}
