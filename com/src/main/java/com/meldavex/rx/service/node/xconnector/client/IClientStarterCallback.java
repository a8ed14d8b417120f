package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairIterator;
import com.meldavex.ssh.client.Session;

import java.security.PublicKey;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The callback required by a starter service to interact with the client
 */
public interface IClientStarterCallback extends Service
{

    /**
     * This allows you to prompt the user for a password for a specific username on a host.
     * The description of the type of host will vary depending on service and user
     * (e.g. Unix, VT400_iSeries, AS-400)
     * Method cancels when clients return before credentials are retrieved.
     * @param hostDescription a description of the type of host in which the user has failed to log in on.
     * @param userName the username that was used on the host
     *
     * @return The password, wrapped in a SensitiveCharSequence, or null if the user cancelled.
     */
    @Nullable
    public SensitiveCharSequence promptForHostPassword(String hostDescription, String userName, String hostMessage)
            throws RXException, InvocationException;
    /**
     * This allows you to prompt the user for a username and password on a host.
     * The description of the type of host will vary depending on service and user
     * (e.g. Unix, VT400_iSeries, AS-400)
     * Method cancels when clients return before credentials are retrieved.
     * The result list is {username, password}
     * @param hostDescription a description of the type of host in which the user has failed to log in on.
     *
     * @return The username and password, wrapped in SensitiveCharSequences, or null if the user cancelled.
     */
    @Nullable
    public List<SensitiveCharSequence> promptForHostUsernamePassword(String hostDescription, String hostMessage)
            throws RXException, InvocationException;

    /**
     * This allows you to prompt the user for a new password on a host.
     * The description of the type of host will vary depending on service and user
     * (e.g. Unix, VT400_iSeries, AS-400)
     * Method cancels when clients return before credentials are retrieved.
     *
     * @param hostDescription a description of the type of host in which the user has failed to log in on.
     *
     * @param message A message containing details about the password change failure
     * @return The new password, wrapped in a SensitiveCharSequence, or null if the user cancelled.
     */
    @Nullable
    public SensitiveCharSequence promptForHostPasswordChange(String hostDescription, String message)
            throws RXException, InvocationException;

    /**
     * This allows you to prompt the user for information according to the keyboard interactive authentication protocol.
     * This is generally used instead of password authentication.
     *
     * @param hostDescription   a description of the type of host on which the user is trying to log in.
     * @param serverName        Name of the authentication server prompting for information
     * @param instructions      Instructions, if any
     * @param language     Some string describing what language is being used (possible null?)
     * @param prompts           The various prompts to be displayed by the client.
     * @param echo              The list of Booleans (same length as prompts) indicating which prompts may be echoed or not
     *
     * @return The list of responses (null if the user declines to respond).
     */
    @Nullable
    public List<SensitiveCharSequence> promptForKeyboardInteractive(String hostDescription,
                                                                     String serverName,
                                                                     String instructions,
                                                                     String language,
                                                                     String[] prompts,
                                                                     boolean[] echo)
            throws RXException, InvocationException;


    /**
     * Display the host's banner message to the user
     */
    public void showHostBannerMessage(String hostName, String message, String language)
            throws RXException, InvocationException;

    /**
     * Asks the client to verify the remote host's public key.
     *
     * @param host The host being connected to
     * @param remoteKey The remote machine's public key
     *
     * @return true if the key is accepted
     */
    boolean verifyHostKey(String host, PublicKey remoteKey) throws RXException, InvocationException;

    /**
     * The returned iterator will provide key pair instances that the connection should attempt to use
     * when authenticating against the node.
     *
     * @return keyPairIterator
     */
    KeyPairIterator getKeyPairIterator() throws InvocationException;

    /**
     * Notifies the user that authentication against a node succeeded.
     *
     * @param username Username that was used to authenticate against the node.
     * @param authMethod Method used to authenticate
     * @param hostname The hostname/ip that was used to reach the node
     */
    void authSucceeded(String username, String authMethod, String hostname, PublicKey key, Session session) throws InvocationException;

    /**
     * Notifies the user that authentication against a node failed.
     *
     * @param username Username that was used to authenticate against the node
     * @param hostname The hostname/ip that was used to reach the node
     */
    void authFailed(String username, String hostname, PublicKey key) throws InvocationException;

    /**
     * Notifies the user that authentication against a node was canceled.
     *
     * @param username Username that was used to authenticate against the node.
     * @param hostname The hostname/ip that was used to authenticate the node
     */
    void authCanceled(String username, String hostname, PublicKey key) throws InvocationException;
}
