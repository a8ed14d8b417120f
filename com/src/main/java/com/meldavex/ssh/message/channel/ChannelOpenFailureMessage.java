/*
 * Rejects a channel open with a reason code, a description and a language tag, written in that
 * order after the recipient id. The String constructor converts both texts to bytes and delegates
 * to the byte constructor. read takes the fields in the same order that write emits them.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class ChannelOpenFailureMessage extends ChannelOpenResponseMessage {
	/**
	 * The reason codes a caller can pass in the 4-byte reason field; write sends whatever int it
	 * is given.
	 */
	public static final int SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1;
	public static final int SSH_OPEN_CONNECT_FAILED = 2;
	public static final int SSH_OPEN_UNKNOWN_CHANNEL_TYPE = 3;
	public static final int SSH_OPEN_RESOURCE_SHORTAGE = 4;
	
	private int reasonCode;
	private byte[] description;
	private byte[] language;
	
	public ChannelOpenFailureMessage(int recipientChannelId, int reasonCode, String description, String language) {
		this(
			recipientChannelId, 
			reasonCode, 
			convertToBytes(description), 
			convertToBytes(language)
		);
	}
	
	public ChannelOpenFailureMessage(int recipientChannelId, int reasonCode, byte[] description, byte[] language) {
		super(92, recipientChannelId);
		
		this.reasonCode = reasonCode;
		this.description = description;
		this.language = language;
	}

	public int getReasonCode() {
		return reasonCode;
	}
	
	public String getDescription() {
		return convertToString(description);
	}
	
	/**
	 * Returns the stored array itself, whereas getDescription converts its bytes to a String.
	 */
	public byte[] getLanguage() {
		return language;
	}
	
	public int getPayloadSize() {
		// Counts 4 bytes for the reason code plus each string's encoded size, matching the order
		// and contents that write emits.
		return super.getPayloadSize() + 4 + 
		       SshBuffer.getStringSize(description) + 
		       SshBuffer.getStringSize(language);
	}
	
	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putInt(reasonCode);
		buffer.putString(description);
		buffer.putString(language);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);
		
		// The reason, description and language are reported only at level 5 or above; below that,
		// only the recipient id appears.
		if (level >= 5) {
			visitor.visit("reason", reasonCode);
			visitor.visit("description", convertToString(description));
			visitor.visit("language", convertToString(language));
		}
	}
	
	/**
	 * The recipient id comes first here, unlike confirmation messages. That order matches what
	 * ChannelMessage.write puts before the reason code.
	 */
	public static ChannelOpenFailureMessage read(SshBuffer buffer) {
		final int recipientChannelId = buffer.getInt();
		final int reasonCode = buffer.getInt();
		final byte[] description = buffer.getString();
		final byte[] language = buffer.getString();
		
		return new ChannelOpenFailureMessage(recipientChannelId, reasonCode, description, language);
	}
}
