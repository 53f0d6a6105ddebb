// Stand-in for the Chartboost SDK (not served by any registry here): its error kinds, those that
// the project's code names.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        ERROR_LOADING_WEB_VIEW
    }

    public enum CBClickError {
        URI_INVALID
    }
}
