/*
 * Plain, non-sticky event: only subscribers registered at posting time receive the path.
 */
package hr.fenmera.adeopos.eventbus.events;

/**
 * A new version was downloaded to {@code updateFilePath}.
 */
public class AutoUpdateFinishedEvent {
    public final String updateFilePath;

    public AutoUpdateFinishedEvent(String updateFilePath) {
        this.updateFilePath = updateFilePath;
    }
}
