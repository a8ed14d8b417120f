/*
 * Shell request: only the base "shell" name and reply flag, with no extra fields or payload.
 */
package com.meldavex.ssh.message.channel;

public class ShellChannelRequestMessage extends ChannelRequestMessage {

    public ShellChannelRequestMessage(int recipientChannelId, boolean wantReply) {
        super(recipientChannelId, convertToBytes("shell"), wantReply);
    }
}
