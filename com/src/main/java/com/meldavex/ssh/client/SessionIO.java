/*
 * Abstracts the message transport of a session: writeMessage sends one message, readMessage
 * returns the next one received.
 */
package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;

public interface SessionIO {

	void writeMessage( Message msg ) throws LocalDisconnectException;

	Message readMessage() throws DisconnectException;

}
