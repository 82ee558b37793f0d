// Stand-in for Firebase's FirebaseOptions (Firebase is not served here): the option values and their builder.
package com.google.firebase;

public final class FirebaseOptions {
    private final String apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gcmSenderId = b.gcmSenderId;
        storageBucket = b.storageBucket;
    }

    public String getApiKey() { return apiKey; }
    public String getApplicationId() { return applicationId; }
    public String getDatabaseUrl() { return databaseUrl; }
    public String getGcmSenderId() { return gcmSenderId; }
    public String getStorageBucket() { return storageBucket; }

    public static final class Builder {
        private String apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket;

        /**
         * Accepts null or an empty key, unlike Firebase's builder, which rejects an empty API key
         * with IllegalArgumentException.
         */
        public Builder setApiKey(String v) { apiKey = v; return this; }
        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setDatabaseUrl(String v) { databaseUrl = v; return this; }
        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }
        public Builder setStorageBucket(String v) { storageBucket = v; return this; }

        public FirebaseOptions build() {
            if (applicationId == null || applicationId.isEmpty())
                throw new IllegalArgumentException("ApplicationId must be set.");
            return new FirebaseOptions(this);
        }
    }
}
