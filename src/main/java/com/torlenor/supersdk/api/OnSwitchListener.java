/*
 * Told with the new user's bundle when setCurrentUser sees another user.
 */
package com.torlenor.supersdk.api;

import android.os.Bundle;

public interface OnSwitchListener {
    void onSwitch(Bundle bundle);
}
