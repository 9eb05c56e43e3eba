/*
 * HTTP methods the proxy recognizes; lookup matches a name ignoring case and returns null when
 * none matches.
 */
package com.alvilin.plugincenter.carousel.proxy;

public enum Method {

    GET,
    PUT,
    POST,
    DELETE,
    HEAD,
    OPTIONS;

    static Method lookup(String method) {
        for (Method m : Method.values()) {
            if (m.toString().equalsIgnoreCase(method)) {
                return m;
            }
        }
        return null;
    }
}
