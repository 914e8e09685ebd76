// Stand-in for the Facebook SDK's HttpMethod (the value LoginActivity uses).
package com.facebook;

public enum HttpMethod {
    GET
}
