/*
 * Carries only the recipient channel id that ChannelMessage writes. read takes one int from the
 * buffer as that id and builds the message from it.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;

public class ChannelCloseMessage extends ChannelMessage {
	public ChannelCloseMessage(int recipientChannelId) {
		super(97, recipientChannelId);
	}

	public int getPayloadSize() {
		return super.getPayloadSize();
	}

	public void write(SshBuffer buffer) {
		super.write(buffer);
	}
	
	public static ChannelCloseMessage read(SshBuffer buffer) {
		return new ChannelCloseMessage(buffer.getInt());
	}
}
