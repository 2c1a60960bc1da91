/* Stand-in for Play services (not available under Robolectric): names an API a client is built for. */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can be built for.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
