/* Stand-in for the union aggregation framework that loads EGameAiYaSDKPlugin; it can't be had here. */
package com.obvadex.union.api;

/** The game's listener: told once the user has chosen to leave. */
public interface OnExitListener {
    void onExit();
}
