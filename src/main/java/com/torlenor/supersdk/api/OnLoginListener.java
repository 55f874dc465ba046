/*
 * Outcome of WySDK.login: a result bundle, or a failure message.
 */
package com.torlenor.supersdk.api;

import android.os.Bundle;

public interface OnLoginListener {
    void onLoginSuccess(Bundle bundle);

    void onLoginFailed(String msg);
}
