/*
 * Holds the callback id of a pending web request and receives the activity result that answers it.
 */
package com.renrerio.mg.opsdk.webview.components;

import android.content.Intent;

public abstract class AbstractActivityResult {

    String callbackId=null;

    AbstractActivityResult(String callbackId) {
        this.callbackId = callbackId;
    }

    public abstract void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
