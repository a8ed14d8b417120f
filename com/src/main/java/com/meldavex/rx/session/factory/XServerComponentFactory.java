package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.util.UUID;

/**
 * Interface for spawning XServer objects and to access relevant information about the same.
 *
 */
public interface XServerComponentFactory extends ComponentFactory {
    /**
     * Instantiates a XServer object. If the grid node supports session forwarding, then it is
     * session is mapped to a remote X Server, otherwise RX-Server is invoked to instantiate a
     * local X Server session.
     *
     * @param sessionForwarderServerAddress ForwarderServerAddress of the session-end
     *                                      ClientConnector, if Grid support the same
     * @param serverIndex                   clientIndex of the Xserver
     * @param sessionId                     Session ID
     * @param useMitShmExtension
     * @param ownerId                       Owner ID
     * @param user                          Name for the view
     * @param sessionData                   Session Configuration Data
     * @param xdmcpConfigElement            XDMCP Configuration Data
     * @param colorSchemeElement            Color Scheme data
     * @param keyboardMapElement            Keyboard Data
     * @param originatingDefaults
     * @throws com.meldavex.rx.rmi2.InvocationException Thrown if a network related error occurs while communicating with the host
     * @throws com.meldavex.rx.messages.RXException Thrown if a RX related error occurs in the server
     *
     */
    void createServerForRemoteSession(ForwarderAddress sessionForwarderServerAddress, int serverIndex,
                                             UUID sessionId,
                                             boolean useMitShmExtension, UUID ownerId, String user,
                                             XSessionElement sessionData, XDMCPConfigElement xdmcpConfigElement,
                                             ColorSchemeElement colorSchemeElement, KeyboardMapElement keyboardMapElement,
                                             OriginatingDefaults originatingDefaults) throws InvocationException, RXException;

    /**
     * Instantiate an X Server object. If the grid node supports session forwarding, then the session is
     * mapped to a remote X Server, otherwise RX is invoked to instantiate a local X Server session.
     *
     * @param sessionForwarderServerAddress ForwarderServerAddress the session-end ClientConnector, if grid supports the same
     * @param serverIndex                   Index of ClientConnector
     * @param sessionId                     Session ID
     * @param useMitShmExtension            Specifies whether to use mit shm extension or not
     * @throws com.meldavex.rx.rmi2.InvocationException Thrown if a network related error occurs while communicating with the host
     * @throws com.meldavex.rx.messages.RXException Thrown if an RX related error occurs in the server
     *
     */
    void createServerForRemoteSessionByOwner(ForwarderAddress sessionForwarderServerAddress, int serverIndex,
                                                    UUID sessionId, boolean useMitShmExtension)
            throws InvocationException, RXException;

    /**
     * Validate user password and instantiate an X Server object. If grid node supports session
     * forwarding, then the session is mapped to a remote X Server, otherwise RX is invoked to
     * instantiate a local X Server session.
     *
     * @param sessionForwarderServerAddress the session-end ClientConnector, if grid supports the same
     * @param serverIndex                   clientIndex of the Xserver
     * @param sessionId                     Session ID
     * @param ownerId                       Owner ID
     * @param userName                      User name for the view
     * @param userPassword                  User password
     * @param useMitShmExtension
     * @param data                          contains following parameters like Authentication Mechanism ,
     *                                      Authentication Mechanism instance, Challenge Handlers (Indexed set of
     *                                      challenges (challenges are Strings), Indexed set of responses (responses
     *                                      are Strings), Permissions (authority - Strings, attributes - String, value -
     *                                      String)), Client certificate, Client root Certificate, Session certificate,
     *                                      Session root Certificate
     * @throws com.meldavex.rx.rmi2.InvocationException Thrown if a network related error occurs while communicating with the host
     * @throws com.meldavex.rx.messages.RXException Thrown if an RX related error occurs in the server
     *
     */
    void createServerForRemoteSession(ForwarderAddress sessionForwarderServerAddress, int serverIndex,
                                             UUID sessionId, UUID ownerId, String userName,
                                             String userPassword, boolean useMitShmExtension, byte[]
                                                     data)
            throws InvocationException, RXException;
}
