// Stand-in for the Facebook SDK's AccessTokenSource (only named in AccessToken's constructor).
package com.facebook;

public enum AccessTokenSource {
}
