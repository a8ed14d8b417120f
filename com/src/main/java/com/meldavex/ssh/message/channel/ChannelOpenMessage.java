/*
 * Requests a new channel, writing the channel type as a string followed by the sender id, the
 * initial window size and the maximum packet size. read parses those four values and then chooses
 * the concrete class from the type string. Session and x11 opens go to their own readers, which
 * may consume more of the buffer.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

public class ChannelOpenMessage extends Message {
	/**
	 * read compares the parsed type against these two strings to pick a subclass reader.
	 */
	public static final String SESSION = "session";
	public static final String X11 = "x11";

	private final byte[] channelType;
	private final int senderChannelId;
	private final int initialWindowSize;
	private final int maxPacketSize;
	
	public ChannelOpenMessage(String channelType, int senderChannelId, int initialWindowSize, int maxPacketSize) {
		this(convertToBytes(channelType), senderChannelId, initialWindowSize, maxPacketSize);
	}
	
	public ChannelOpenMessage(byte[] channelType, int senderChannelId, int initialWindowSize, int maxPacketSize) {
		super(90);
		
		this.channelType = channelType;
		this.senderChannelId = senderChannelId;
		this.initialWindowSize = initialWindowSize;
		this.maxPacketSize = maxPacketSize;
	}
	
	public String getChannelType() {
		return convertToString(channelType);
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
		// Adds the channel type's encoded string size plus three 4-byte ints. For example, with a
		// 4-byte length prefix, "session" (7 bytes) adds 11 + 12 = 23 bytes.
		return super.getPayloadSize() + SshBuffer.getStringSize(channelType) + 
			   4 + 4 + 4;
	}
	
	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putString(channelType);
		buffer.putInt(senderChannelId);
		buffer.putInt(initialWindowSize);
		buffer.putInt(maxPacketSize);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);

		// The channel type and sender id are reported at every level; the window and packet sizes
		// appear only at level 5 or above.
		visitor.visit("channel-type", convertToString(channelType));
		visitor.visit("sender-channel-id", senderChannelId);

		if (level >= 5) {
			visitor.visit("initial-window-size", initialWindowSize);
			visitor.visit("max-packet-size", maxPacketSize);
		}
	}
	
	public static ChannelOpenMessage read(SshBuffer buffer) {
		final String type = convertToString(buffer.getString());
		final int senderChannelId = buffer.getInt();
		final int initialWindowSize = buffer.getInt();
		final int maxPacketSize = buffer.getInt();
		
		// For "session" or "x11", the remaining buffer goes to that subclass's reader. Any other
		// type produces a plain ChannelOpenMessage and leaves any further bytes unread.
		if (type.equals(SESSION)) {
			return SessionChannelOpenMessage.read(senderChannelId, initialWindowSize, maxPacketSize, buffer);
		} else if (type.equals(X11)) {
			return X11ChannelOpenMessage.read(senderChannelId, initialWindowSize, maxPacketSize, buffer);
		} else {
			return new ChannelOpenMessage(type, senderChannelId, initialWindowSize, maxPacketSize);
		}
	}
}
