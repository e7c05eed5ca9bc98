package com.smaato.soma;

/**
 * Stand-in for the Smaato ad SDK's ad settings (ad services are not rebuilt): it is given ids and keeps none.
 */
public class AdSettings {

    public void setPublisherId(long publisherId) {
    }

    public void setAdspaceId(long adspaceId) {
    }
}
