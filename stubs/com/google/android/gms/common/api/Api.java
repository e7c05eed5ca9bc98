package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: a service that a
 * GoogleApiClient connects to.
 */
public final class Api<O> {
}
