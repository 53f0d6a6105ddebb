// Stand-in for the Chartboost SDK (not served by any registry here): the error of a failed request.
package com.chartboost.sdk.impl;

public class ad extends Exception {
    public ad(String message) {
        super(message);
    }
}
