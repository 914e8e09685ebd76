// Stand-in for Google Play services' ConnectionResult (the type LoginActivity's listener takes).
package com.google.android.gms.common;

public class ConnectionResult {
}
