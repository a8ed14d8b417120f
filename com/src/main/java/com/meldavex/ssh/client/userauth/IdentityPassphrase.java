package com.meldavex.ssh.client.userauth;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.util.CharArray;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.PassphraseCallback;

/**
 * A callback for a user to provide a passphrase for an identity
 */
class IdentityPassphrase implements PassphraseCallback {
    
    private final UserInfo userInfo;
    private final Identity identity;
    private boolean prompted;
    private char[] password;
    
    IdentityPassphrase(final UserInfo userInfo, final Identity identity) {
        this.userInfo = userInfo;
        this.identity = identity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public char[] getPassword() throws LocalDisconnectException  {
        // The prompt runs at most once until clear() is called; later calls return the cached
        // result, including null when the user canceled.
        if (!prompted) {
            prompted = true;
            byte[] bytes = null;
            try {
                // Prompt the user for a password
                bytes = userInfo.promptForPassphrase(identity);
                if (bytes != null) {
                    password = CharArray.decode(bytes, "UTF-8");
                } else {
                    password = null;
                }
            } finally {
                // Runs even if the prompt or decoding throws, so the raw passphrase bytes are
                // wiped. The prompted flag is already set, so a failed prompt is not retried.
                SecurityCleaner.getInstance().clear(bytes);
            }
        }
        return password;
    }
    
    /**
     * Clears the stored passphrase so that the user is prompted again on the next request.
     */
    public void clear() {
        // Resetting the flag makes the next getPassword() prompt the user again.
        prompted = false;
        SecurityCleaner.getInstance().clear(password);
    }
}
