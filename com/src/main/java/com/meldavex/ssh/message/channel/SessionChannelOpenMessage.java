/*
 * Session channel open, built on the base open message with the "session" type.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;

public class SessionChannelOpenMessage extends ChannelOpenMessage {

    public SessionChannelOpenMessage(int senderChannelId, int initialWindowSize, int maxPacketSize) {
        super("session", senderChannelId, initialWindowSize, maxPacketSize);
    }

    /**
     * A session open has no type-specific data, so the buffer is not read.
     */
    public static ChannelOpenMessage read(int senderChannelId, int initialWindowSize, int maxPacketSize, SshBuffer buffer) {
        return new SessionChannelOpenMessage(senderChannelId, initialWindowSize, maxPacketSize);
    }
}
