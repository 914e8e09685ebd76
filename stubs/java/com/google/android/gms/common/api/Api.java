// Stand-in for Google Play services' Api (the token LoginActivity passes to addApi).
package com.google.android.gms.common.api;

public final class Api<O> {
}
