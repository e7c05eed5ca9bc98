package com.smaato.soma.internal.requests.settings;

/**
 * Stand-in for the Smaato ad SDK's com.smaato.soma.internal.requests.settings.UserSettings (ad
 * services are not rebuilt): it is given audience hints and keeps none.
 */
public class UserSettings {

    public enum Gender {
        MALE, FEMALE
    }

    public void setUserGender(Gender userGender) {
    }

    public void setAge(int age) {
    }
}
