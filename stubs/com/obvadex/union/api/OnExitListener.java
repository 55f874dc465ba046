/* Stand-in for the union aggregation framework that loads EGameAiYaSDKPlugin; it can't be had here. */
package com.obvadex.union.api;

public interface OnExitListener {
}
