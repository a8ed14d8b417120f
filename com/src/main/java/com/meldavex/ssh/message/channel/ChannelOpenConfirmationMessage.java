/*
 * Confirms a channel open by sending three ints after the recipient id: the sender channel id, the
 * initial window size and the maximum packet size. write, getPayloadSize and read all use that
 * same order.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class ChannelOpenConfirmationMessage extends ChannelOpenResponseMessage {
	private final int senderChannelId;
	private final int initialWindowSize;
	private final int maxPacketSize;
	
	public ChannelOpenConfirmationMessage(int recipientChannelId, int senderChannelId, int initialWindowSize, int maxPacketSize) {
		super(91, recipientChannelId);
		this.senderChannelId = senderChannelId;
		this.initialWindowSize = initialWindowSize;
		this.maxPacketSize = maxPacketSize;
	}
	
	public int getSenderChannelId() {
		return senderChannelId;
	}
	
	public int getInitialWindowSize() {
		return initialWindowSize;
	}
	
	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public int getPayloadSize() {
		// Adds three 4-byte ints to the inherited size, one each for the sender id, the window
		// size and the maximum packet size.
		return super.getPayloadSize() + 4 + 4 + 4;
	}
	
	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putInt(senderChannelId);
		buffer.putInt(initialWindowSize);
		buffer.putInt(maxPacketSize);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);

		// Below level 5 only the inherited recipient id is reported. TraceDescriptionBuilder
		// passes level 5, so trace output shows all three values.
		if (level >= 5) {
			visitor.visit("sender-channel-id", senderChannelId);
			visitor.visit("initial-window-size", initialWindowSize);
			visitor.visit("max-packet-size", maxPacketSize);
		}
	}

	public static ChannelOpenConfirmationMessage read(SshBuffer buffer) {
		// Java evaluates arguments left to right, so the four ints are read in wire order:
		// recipient, sender, window, then maximum packet size.
		return new ChannelOpenConfirmationMessage(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
	}
}
