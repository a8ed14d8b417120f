package com.meldavex.ssh.client.userauth;

import com.meldavex.ssh.identity.Identity;

/**
 * Receives outcome events from UserAuth. identity is null for methods that do not use one.
 */
public interface UserAuthListener {
    /**
     * Called when a user auth method completes successfully
     */
    void succeeded(final String method,final Identity identity);
    /**
     * Called when a user auth method fails
     */
    void failed(final String method,final Identity identity);
    
    /**
     * Called when a user auth method is canceled
     */
    void canceled(final String method,final Identity identity);
}
