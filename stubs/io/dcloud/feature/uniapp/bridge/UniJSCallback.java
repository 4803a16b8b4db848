package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback, through which a module answers the page's call.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
