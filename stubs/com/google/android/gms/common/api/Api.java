/* Stand-in for Google Play services' Api: names an API a GoogleApiClient uses, with options of type O. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
