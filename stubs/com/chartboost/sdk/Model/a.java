// Stand-in for the Chartboost SDK (not served by any registry here): an ad impression, whose
// callback q() takes the loaded page or the error that HtmlTemplateLoader reports.
package com.chartboost.sdk.Model;

public class a {
    public interface Callback {
        void a(a impression, CBError.CBImpressionError error);

        void a(a impression, String html);
    }

    private final Callback callback;

    public a(Callback callback) {
        this.callback = callback;
    }

    public Callback q() {
        return callback;
    }
}
