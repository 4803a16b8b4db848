/*
 * Stand-in for the uni-app runtime's callback, through which a module answers the page's call.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
