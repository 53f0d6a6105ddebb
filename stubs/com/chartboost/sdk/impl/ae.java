// Stand-in for the Chartboost SDK (not served by any registry here): the parsed result of a
// response; b() is a success with no value.
package com.chartboost.sdk.impl;

public class ae<T> {
    public static <T> ae<T> b() {
        return new ae<T>();
    }
}
