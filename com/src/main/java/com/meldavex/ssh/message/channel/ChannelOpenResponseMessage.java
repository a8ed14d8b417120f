/*
 * Shared parent of the open-confirmation and open-failure replies; it only passes the type and
 * recipient id on to ChannelMessage.
 */
package com.meldavex.ssh.message.channel;

public abstract class ChannelOpenResponseMessage extends ChannelMessage {
	protected ChannelOpenResponseMessage(int type, int recipientChannelId) {
		super(type, recipientChannelId);
	}
}
