/*
 * getChannelMsg fills one of these from each entry of the /channels answer.
 */
package com.u2.sdk.domain;

/**
 * One pay channel of the top-up screen.
 */
public class ChannelMessage {

    public int channelId;
    public String channelDes;
    public String channelExt;
}
