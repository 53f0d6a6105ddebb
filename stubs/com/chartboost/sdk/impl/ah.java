// Stand-in for the Chartboost SDK (not served by any registry here): a network response, of which
// the project's code reads nothing.
package com.chartboost.sdk.impl;

public class ah {
}
