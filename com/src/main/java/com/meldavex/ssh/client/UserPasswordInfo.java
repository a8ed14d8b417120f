package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.LocalDisconnectException;

/**
 * This interface extends the PasswordInfo interface by providing a
 * username password prompt method.
 */
public interface UserPasswordInfo extends PasswordInfo {

	/**
	 * This method prompts for the user's password.
	 * The argument <code>qPrompt</code> contains a message describing the prompt.
	 * The solution may take any action it requires to get the user's password, e.g.
	 * prompt in a dialog box, query command line scripts in a behind the scenes
	 * fashion, query some other source for the value.
	 * @return The users password values.
	 */
  byte[][] promptForUserPassword( String qPrompt ) throws LocalDisconnectException;
}
