/*
 * Called by the SDK once exit is confirmed, so the game can close.
 */
package com.torlenor.supersdk.api;

public interface OnExitListener {
    void onSdkExit();
}
