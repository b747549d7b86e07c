/*
 * Extends the error head, so a failed check still parses, with Version and FileName null.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Answer to CheckUpdate: the newest published version and the name of its file (empty when the POS is up to date).
 */
public class CheckUpdateResponse extends CloudBaseResponse {

    /**
     * Integer rather than int, so a missing version stays null instead of reading 0.
     */
    private Integer Version;
    private String FileName;

    public Integer getVersion() {
        return Version;
    }

    public void setVersion(Integer version) {
        Version = version;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }
}
