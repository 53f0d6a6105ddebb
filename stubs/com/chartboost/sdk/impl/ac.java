// Stand-in for the Chartboost SDK (not served by any registry here): a network request of its
// downloader, with the calls that its subclasses implement.
package com.chartboost.sdk.impl;

import java.io.File;

public abstract class ac<T> {
    public enum a {
        GET
    }

    public final a method;
    public final String uri;
    public final File file;
    /**
     * The request's priority.
     */
    public int h;

    public ac(a method, String uri, String body, File file) {
        this.method = method;
        this.uri = uri;
        this.file = file;
    }

    /** Parses the response. */
    public abstract ae<T> a(ah response);

    /** What the request sends. */
    public abstract aq a();

    /** Called with the parsed result of a successful request. */
    public abstract void a(T result);

    /** Called when the request failed. */
    public abstract void a(ad error);
}
