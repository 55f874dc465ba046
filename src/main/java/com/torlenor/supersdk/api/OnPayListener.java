/*
 * Outcome of WySDK.recharge: success bundle, failure message, or user cancellation.
 */
package com.torlenor.supersdk.api;

import android.os.Bundle;

public interface OnPayListener {
    void onPaySuccess(Bundle bundle);

    void onPayFailed(String msg);

    void onPayCancel();
}
