// Stand-in for the Chartboost SDK (not served by any registry here): what a request sends, its
// headers (a body and a content type are not used here).
package com.chartboost.sdk.impl;

import java.util.Map;

public class aq {
    private final Map<String, String> headers;

    public aq(Map<String, String> headers, String body, String contentType) {
        this.headers = headers;
    }

    public Map<String, String> a() {
        return headers;
    }
}
