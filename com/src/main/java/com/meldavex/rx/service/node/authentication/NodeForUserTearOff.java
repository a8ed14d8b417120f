/*
 * Serves one authenticated user on a local node as an exported remote object. It holds the user's
 * Subject and principal, the node, and the invocation client that logged in. It turns the user's
 * requests into session and client connector operations on that node. create derives the principal
 * and name from the Subject and exports the object before returning it. Session and connector
 * lookups go through the node's managers, and each hit is wrapped in a per-user tear-off carrying
 * the same subject, principal and name. When the export ends, unexported logs the logout.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.node.font.DomainFontPathElementFactory;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUserTearOff;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xsession.DomainAwareSession;
import com.meldavex.rx.service.node.xsession.LocalSessionForUser;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.service.node.xsession.SessionForUserTearOff;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.session.ClientConnectorController;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeForUserTearOff extends AbstractTearOff implements LocalNodeForUser {
  private static final Logger logger = LogManager.getLogger();

  private final Subject subject;
  private final RxUserPrincipal userPrincipal;
  private final String userName;
  private final Node node;
  private final InvocationClient client;

  /**
   * The principal is read from the Subject once, so userPrincipal and userName stay consistent for
   * the object's lifetime. The node must be non-null because every session and connector call goes
   * through it.
   */
  public static NodeForUserTearOff create(Subject subject, @NotNull Node node, InvocationClient client) {
    RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
    String userName = userPrincipal.getUserName();
    NodeForUserTearOff nodeForUser = new NodeForUserTearOff(subject, userPrincipal, userName, node, client);
    // Export happens only here, after every field is set. An object built with the protected
    // constructor alone is not exported.
    nodeForUser.export();
    return nodeForUser;
  }

  protected NodeForUserTearOff(Subject subject, RxUserPrincipal userPrincipal, String userName, Node node,
                               InvocationClient client) {
    this.subject = subject;

    this.userPrincipal = userPrincipal;
    this.userName = userName;
    this.node = node;
    this.client = client;
  }

  public String getUserName() {
    return userName;
  }

  public RxUserPrincipal getUserPrincipal() {
    return userPrincipal;
  }

  public Subject getSubject() {
    return subject;
  }

  @Nullable
  public NodeLocation getLocation() {
    return node.getLocation();
  }

  /**
   * Builds a SessionConfig from the definition elements and the client's metrics, then hands it to
   * the private createSession. That method may resume a suspended session instead of creating one.
   */
  public LocalSessionForUser createSession(@NotNull final UUID sessionInstanceId,
                                           @NotNull final XSessionElement sessionElement,
                                           @NotNull final XDMCPConfigElement xdmcpConfigElement,
                                           @NotNull ColorSchemeElement colorSchemeElement,
                                           @NotNull KeyboardMapElement keyboardMapElement,
                                           @NotNull List<FontCollectionElement> fontCollectionElements,
                                           @NotNull final SystemMetrics systemMetrics) throws RXException {
    // Defaults such as the default font resolution come from the client's system metrics combined
    // with the session definition. They feed the font path factory and are also passed on for
    // session creation.
    OriginatingDefaults originatingDefaults = OriginatingDefaults.build(systemMetrics, sessionElement);

    // The adapter reads the three font path flags from the session element on every call instead
    // of copying them. The factory therefore sees the element's values at the moment it asks.
    IFontPathOptions fontPathOptions = new IFontPathOptions() {
      @Override
      public boolean isTreatFontServerAsInvalidFPE() {
        return sessionElement.isTreatFontServerAsInvalidFPE();
      }

      @Override
      public boolean isDiscardInvalidFontPath() {
        return sessionElement.isDiscardInvalidFontPath();
      }

      @Override
      public boolean isSendErrorOnInvalidFontPath() {
        return sessionElement.isSendErrorOnInvalidFontPath();
      }
    };
    // Ties the node's font collection manager to the session's font collection elements, using the
    // derived default resolution and the flags above.
    DomainFontPathElementFactory fontPathElementFactory =
      DomainFontPathElementFactory.getInstance(node.getFontCollectionManager(),
                                               originatingDefaults.getDefaultFontResolution(),
                                               fontCollectionElements,
                                               fontPathOptions,
                                               sessionElement);

    //construct the session configuration from the given values
    SessionConfig sessionConfig = new SessionConfig(node.getPrincipal(),
                                                    userPrincipal,
                                                    userName,
                                                    sessionInstanceId,
                                                    sessionElement,
                                                    colorSchemeElement,
                                                    keyboardMapElement,
                                                    fontPathElementFactory,
                                                    xdmcpConfigElement);

    return createSession(sessionConfig, originatingDefaults);
  }

  private LocalSessionForUser createSession(SessionConfig config, OriginatingDefaults originatingDefaults) throws RXException {
    // This is the node location as seen from the client's local address. It is used only when a
    // new session has to be created.
    NodeLocation locationForClient = node.getLocationForClient(client.getLocalAddress());
    SessionManager sessionManager = node.getSessionManager();
    ForwarderServerChannelFactory forwarderChannelFactory = node.getForwarderServerChannelFactory();
    // A suspended session of the same definition is taken up again rather than started anew; the
    // caller then joins it.
    DomainAwareSession session = sessionManager.findSuspended(userPrincipal.getId(), config.getSessionDefinition().getId());
    // The lookup key is the user id plus the session definition id, so sessionInstanceId plays no
    // part in it. When a suspended session is found, the config and defaults built for this call
    // are not applied to it.
    if (session == null) {
      session = sessionManager.create(config, originatingDefaults, locationForClient, forwarderChannelFactory);
    }
    // Every call creates a new per-user wrapper, whether the session was just created or resumed.
    return SessionForUserTearOff.create(subject, userPrincipal, userName, session);
  }

  @Nullable
  public LocalSessionForUser getSession(UUID id) {
    SessionManager sessionManager = node.getSessionManager();
    DomainAwareSession session = sessionManager.get(id);
    if (session != null) {
      return SessionForUserTearOff.create(subject, userPrincipal, userName, session);
    } else {
      return null;
    }
  }

  @Nullable
  public ClientConnectorForUser getClientConnector(UUID id) {
    ClientConnectorManager clientConnectorManager = node.getClientConnectorManager();
    ClientConnectorController clientConnector = clientConnectorManager.get(id);
    if (clientConnector != null) {
      return ClientConnectorForUserTearOff.create(node, subject, clientConnector);
    } else {
      return null;
    }
  }

  @Override
  protected void unexported() {
    super.unexported();
    logger.info("Client " + client.getCanonicalRemoteAddress() + " logged out as user " + userName + " (" +
                userPrincipal.getId().toString() + ")");
  }
}
