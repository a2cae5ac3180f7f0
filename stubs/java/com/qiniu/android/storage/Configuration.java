package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK's upload configuration (not the library): how long an upload waits for the reply. */
public class Configuration {
    final int responseTimeout;

    private Configuration(Builder builder) {
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private int responseTimeout = 60;

        /** Seconds to wait for the reply. */
        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
