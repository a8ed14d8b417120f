package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.LocalDisconnectException;

/**
 * Informs the client that a password is required.
 */
public interface PasswordInfo {
    /**
     * Called when a password is prompted for
     *
     * @param prompt The prompt message to display
     *
     * @return byte[] The password
     *
     * @throws LocalDisconnectException If the hosting application wants the authentication process to abort
     */
    byte[] promptForPassword(String prompt) throws LocalDisconnectException;
}
