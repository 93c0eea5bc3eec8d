/*
 * Joins the ChannelSDK base with the IChannel contract; SDKModule instantiates its subclass by
 * reflection.
 */
package com.sdk.sdkmodule;

import com.sdk.feidou.social.channel.IChannel;
import com.sdk.sdkmodule.channel.ChannelSDK;

public abstract class MainChannel extends ChannelSDK implements IChannel{
}
