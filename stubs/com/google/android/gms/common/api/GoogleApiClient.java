package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (the Play
 * services app of a device is not rebuilt): there is nothing to connect to.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
