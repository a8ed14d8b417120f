package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;

/**
 * callback interface required to prompt the local user for various inputs
 * during the authentication process.
 */
public interface UserInfo extends PasswordInfo {

	/**
	 * Called during the connection process when the client uses public key
	 * authentication to authenticate to the server, and the identity is
	 * protected by a passphrase.
	 * 
	 * @param qIdentity
	 * the identity for which a pass phrase is required
	 * @return the user's pass phrase as a byte array, or null if there was any problem.
	 */
	byte[] promptForPassphrase( Identity qIdentity ) throws LocalDisconnectException;

	/**
	 * Handler to respond to password change requests.
	 * 
	 * @param qType
	 * the type of the password change request
	 * @param qMessage
	 * a message from the server
	 * @return the old (current password), or null if cancelled.
	 */
	byte[] promptForPasswordChange( String qType, String qMessage ) throws LocalDisconnectException;

	/**
	 * Called during the connection process if the server challenges the client
	 * using keyboard-interactive authentication.
	 * 
	 * @param qName
	 * the name of the interaction sequence
	 * @param qInstructions
	 * the instructions for the prompts
	 * @param qLanguage
	 * the language tag for the optional text & prompt texts.
	 * @param qPromptArray
	 * the prompts from the server.
	 * @param qEcho
	 * an array of booleans to indicate what prompts to echo to the user
	 * and what prompts not to echo.  The length of the array will be same
	 * as the length of qPromptArray.  true means the corresponding prompt
	 * should be echoed.  false means it should not be echoed.
	 * @return an array of byte arrays with the same number of responses
	 * as the number of prompts.
	 */
	byte[][] promptForKeyboardInteractive( String qName, String qInstructions,
			String qLanguage, String[] qPromptArray,
			boolean[] qEcho ) throws LocalDisconnectException;

	/**
	 * @return the security token
	 */
	String getSecurityToken() throws LocalDisconnectException;

	/**
	 * Lets the user see the server's banner message.
	 *
	 * @param message a String containing the banner message to present to the user.
	 * @param lang the language of the banner message.
	 */
	void showBanner( String message, String lang ) throws LocalDisconnectException;

}
