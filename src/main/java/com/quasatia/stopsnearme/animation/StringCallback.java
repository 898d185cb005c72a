/*
 * Single-method callback that delivers one string result, such as a route code.
 */
package com.quasatia.stopsnearme.animation;

public interface StringCallback {
    void onResult(String value);
}
