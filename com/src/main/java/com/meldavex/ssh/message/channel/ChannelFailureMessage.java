/*
 * A channel response that carries only the recipient channel id. read takes one int from the
 * buffer as that id.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;

public class ChannelFailureMessage extends ChannelResponseMessage {
	public ChannelFailureMessage(int recipientChannelId) {
		super(100, recipientChannelId);
	}

	public int getPayloadSize() {
		return super.getPayloadSize();
	}

	public void write(SshBuffer buffer) {
		super.write(buffer);
	}
	
	public static ChannelFailureMessage read(SshBuffer buffer) {
		return new ChannelFailureMessage(buffer.getInt());
	}
}
