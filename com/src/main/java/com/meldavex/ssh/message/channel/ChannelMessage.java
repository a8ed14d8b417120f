/*
 * Base for messages addressed to a channel. write appends a 4-byte recipient id after what Message
 * writes, and getPayloadSize counts those 4 bytes to match. visitFields reports the id at every
 * level. Subclasses call super first, so the id comes before their own fields.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

public abstract class ChannelMessage extends Message {
	private final int recipientChannelId;
	
	public ChannelMessage(int type, int recipientChannelId) {
		super(type);
		this.recipientChannelId = recipientChannelId;
	}
	
	public int getRecipientChannelId() {
		return recipientChannelId;
	}
	
	public int getPayloadSize() {
		return super.getPayloadSize() + 4;
	}
	
	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putInt(recipientChannelId);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);
		
		visitor.visit("recipient-channel", getRecipientChannelId());
	}
}
