/*
 * Formats a message as right-aligned "name: value" lines for trace output, starting with the
 * message type and then every field visitFields reports at level 5.
 */
package com.meldavex.ssh.message;

import com.meldavex.ssh.log.Logger;

class TraceDescriptionBuilder extends AbstractDescriptionBuilder {
	private static final int NAME_COLUMN_WIDTH = 40;
	
	public void visit(Message message) {
		visit("message-type", message.getMessageName());
		message.visitFields(this, 5);
	}
	
	public void append(String name, String value) {
		// Names are left-padded to 40 columns. For example, "message-type" (12 characters) gets 28
		// spaces, and a name longer than 40 gets none.
		int padding = Math.max(0, NAME_COLUMN_WIDTH - name.length());
		for (int i = 0; i < padding; i++) {
			buffer.append(' ');
		}
		buffer.append(name);
		buffer.append(": ");
		buffer.append(value);
		buffer.append(Logger.NEW_LINE);
	}
}
