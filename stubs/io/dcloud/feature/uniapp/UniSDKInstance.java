/*
 * Stand-in for the uni-app runtime, a host program that no registry serves: the page instance that
 * the host sets on each module, giving the page's context (its activity).
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
