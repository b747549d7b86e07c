/*
 * Holds the result of a recapitulation run: four receipt lists that start empty and are filled in
 * place by whoever holds the object, plus two print texts that are set once they are made.
 */
package hr.fenmera.adeoposlib.model;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * Receipts of a recapitulation period sorted into groups, and the print texts made from them. The
 * lists are filled by the caller through their getters.
 */
public class RecapitulationData {

    /**
     * The lists are final and created here, so a getter never returns null. Callers must add to
     * the returned list, since there is no setter to replace it.
     */
    private final List<Receipt> receiptsInChangeForbiddenState = new ArrayList<>();
    private final List<Receipt> receiptsNotInFullFinalStates = new ArrayList<>();
    private final List<Receipt> tips = new ArrayList<>();
    private final List<Receipt> advances = new ArrayList<>();
    /**
     * Both texts are null until their setters run, so a reader must not assume a text exists just
     * because the lists are filled.
     */
    private String recapitulationPrintText;
    private String dailyReportPrintText;

    public List<Receipt> getReceiptsInChangeForbiddenState() {
        return receiptsInChangeForbiddenState;
    }

    public List<Receipt> getReceiptsNotInFullFinalStates() {
        return receiptsNotInFullFinalStates;
    }

    public List<Receipt> getTips() {
        return tips;
    }

    public List<Receipt> getAdvances() {
        return advances;
    }

    public String getRecapitulationPrintText() {
        return recapitulationPrintText;
    }

    public void setRecapitulationPrintText(String recapitulationPrintText) {
        this.recapitulationPrintText = recapitulationPrintText;
    }

    public String getDailyReportPrintText() {
        return dailyReportPrintText;
    }

    public void setDailyReportPrintText(String dailyReportPrintText) {
        this.dailyReportPrintText = dailyReportPrintText;
    }
}
