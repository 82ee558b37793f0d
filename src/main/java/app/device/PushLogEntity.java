/*
 * Carries a push-log record's type and message id, set through PushLogEntityBuilder. toJson turns
 * the record into a JSON string in which DeviceUtils.putIfValid leaves out null, empty or "null"
 * values.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogEntity {
    private String type;
    private String messageId;

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        DeviceUtils.putIfValid(json, "type", type);
        DeviceUtils.putIfValid(json, "messageId", messageId);
        // With neither field kept, the result is "{}" rather than an empty string.
        return json.toString();
    }

    /**
     * build returns the builder's single instance, so setter calls made after build still change
     * it.
     */
    public static class PushLogEntityBuilder {
        private PushLogEntity entity = new PushLogEntity();

        public PushLogEntity build() {
            return entity;
        }

        public PushLogEntityBuilder setType(String type) {
            entity.type = type;
            return this;
        }

        public PushLogEntityBuilder setMessageId(String messageId) {
            entity.messageId = messageId;
            return this;
        }
    }

    @Override
    public String toString() {
        return "PushLogEntity{" +
                "type='" + type + '\'' +
                ", messageId=" + messageId +
                '}';
    }
}
