package com.google.android.gcm;

/**
 * Stand-in for the maker's push helper library (com.google.android.gcm.NotificationInfo): a local
 * notification's content; the app only names the type.
 */
public class NotificationInfo {
}
