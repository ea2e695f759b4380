// Stand-in for the Facebook SDK 3 Graph request method (sign-in service; see Session).
package com.facebook;

public enum HttpMethod {
    GET
}
