/*
 * Abstract base grouping channel reply messages; adds no fields beyond type and recipient channel.
 */
package com.meldavex.ssh.message.channel;

public abstract class ChannelResponseMessage extends ChannelMessage {
    protected ChannelResponseMessage(int type, int recipientChannelId) {
        super(type, recipientChannelId);
    }
}
