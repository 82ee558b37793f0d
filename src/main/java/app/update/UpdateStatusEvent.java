package app.update;

public class UpdateStatusEvent {
    public UpdateStatusEvent(int status) {
    }
}
