/*
 * print is a primitive boolean, so an unset Options still sends print as false, while an unset
 * language is left out.
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

/**
 * Terminal options: screen language and whether the terminal prints its slip.
 */
public class Options {

    private String language;
    private boolean print;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }
}
