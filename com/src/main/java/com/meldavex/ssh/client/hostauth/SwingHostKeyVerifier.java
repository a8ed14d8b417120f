/*
 * Asks the user about host keys through modal Swing dialogs, leaving policy and repository
 * handling to AbstractInteractiveHostKeyVerifier. promptAddHost shows a yes/no confirmation for a
 * new key, and warnHostKeyChanged shows a plain message for a changed key. Both build their text
 * from a localized resource string in the session's locale, filled with host, algorithm name and
 * fingerprint.
 */
package com.meldavex.ssh.client.hostauth;

import com.meldavex.security.util.Fingerprint;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.util.ResourceUtils;

import java.security.PublicKey;

import javax.swing.JOptionPane;

/**
 * A <code>HostKeyVerifier</code> implementation which uses swing message dialogs to ask user questions and inform them of host key problems. It is
 * intended for simple applications where a simple custom UI is not required. Certain components may require a custom solution and will need to create
 * their own host key verification solution.
 */
public class SwingHostKeyVerifier extends AbstractInteractiveHostKeyVerifier
{
    /**
     * Create a new SwingHostKeyVerifier. 
     * @param session The current session, used to localize the messages displayed by this class.
     * @param repository The repository from which to read host keys.
     * @param verificationPolicy The verification policy.
     */
    public SwingHostKeyVerifier( Session session, HostKeyRepository repository, int verificationPolicy )
    {
        super( repository, verificationPolicy );
        
        // The session is used only to supply the locale for the dialog text.
        mSession = session;
    }

    /**
     * Prompt the user to accept a new key.
     * @param host The host name.
     * @param key The host key.
     * @return <code>true</code> to accept the key, <code>false</code> to not accept it.
     */
    protected boolean promptAddHost( String host, PublicKey key )
    {
        // The order host, algorithm, fingerprint must match the placeholders in the resource
        // string.
        Object[] params = new Object[] { host, key.getAlgorithm(), Fingerprint.calculate( key ) };
        String message  = ResourceUtils.getResourceString( mSession.getLocale(), "am", params );
        
        // A null parent gives an unowned modal dialog that blocks the calling thread until
        // answered. Closing it without choosing returns something other than YES_OPTION, so that
        // counts as a refusal.
        int result = JOptionPane.showConfirmDialog( null, message, null, JOptionPane.YES_NO_OPTION );
        
        return( result == JOptionPane.YES_OPTION );
    }
    
    
    /**
     * Warn the user that a host key has changed.
     * @param host The host name.
     * @param key The host key.
     */
    protected void warnHostKeyChanged( String host, PublicKey key )
    {        
        Object[] params = new Object[] { host, key.getAlgorithm(), Fingerprint.calculate( key ) };
        String message  = ResourceUtils.getResourceString( mSession.getLocale(), "al", params );
        
        // Only informs the user: nothing is returned, so the decision about the changed key is not
        // made here.
        JOptionPane.showMessageDialog( null, message );
    }
    
    private final Session mSession;
    
}
