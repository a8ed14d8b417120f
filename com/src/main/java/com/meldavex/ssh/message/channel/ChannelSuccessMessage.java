/*
 * Channel success reply (type 99) that carries only the recipient channel id. Its size and write
 * defer entirely to the superclass, and read takes a single int.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;

public class ChannelSuccessMessage extends ChannelResponseMessage {

    public ChannelSuccessMessage(int recipientChannelId) {
        super(99, recipientChannelId);
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize();
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
    }

    public static ChannelSuccessMessage read(SshBuffer buffer) {
        return new ChannelSuccessMessage(buffer.getInt());
    }
}
