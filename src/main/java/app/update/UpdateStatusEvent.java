/*
 * Carries the status code of a finished update check to notification listeners.
 */
package app.update;

public class UpdateStatusEvent {
    public final int status;

    public UpdateStatusEvent(int status) {
        this.status = status;
    }
}
