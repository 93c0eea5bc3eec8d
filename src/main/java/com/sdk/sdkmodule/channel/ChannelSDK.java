package com.sdk.sdkmodule.channel;

/**
 * Base of MainChannel. SDKModule forwards the game activity's lifecycle here; a channel overrides
 * the hooks it needs, the rest do nothing.
 */
public class ChannelSDK {

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
