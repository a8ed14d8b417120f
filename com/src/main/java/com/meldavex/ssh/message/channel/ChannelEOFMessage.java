/*
 * Carries only the recipient channel id that ChannelMessage writes. read takes one int from the
 * buffer as that id and builds the message from it.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;

public class ChannelEOFMessage extends ChannelMessage {
	public ChannelEOFMessage(int recipientChannelId) {
		super(96, recipientChannelId);
	}

	public int getPayloadSize() {
		return super.getPayloadSize();
	}

	public void write(SshBuffer buffer) {
		super.write(buffer);
	}
	
	public static ChannelEOFMessage read(SshBuffer buffer) {
		return new ChannelEOFMessage(buffer.getInt());
	}
}
