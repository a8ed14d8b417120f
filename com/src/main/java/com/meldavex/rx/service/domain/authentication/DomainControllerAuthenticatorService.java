/*
 * Accepts remote logins to the domain controller and returns per-caller tear-off objects: users
 * and admins log in by name and password, nodes by their TLS client certificate. Password logins
 * go from login to authenticateUser to the DomainAuthenticationManager, then either through the
 * recovery-mode check or through authorizeUser. authorizeUser finds or creates the repository
 * user, may make it the first administrator, writes all repository changes as one command batch
 * and adds user and group principals to the LoginContext's Subject. A tear-off built from that
 * context is refused if it reports FIPS mode while the domain key is not FIPS compliant.
 * Rejections made here reach remote callers as DomainAuthenticationError, with the specific reason
 * only in the log.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainBootstrapElement;
import com.meldavex.rx.identifiable.definition.DomainBootstrapSettings;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.command.UpdateUserStatusCommand;
import com.meldavex.rx.identifiable.repository.query.UserNameQuery;
import com.meldavex.rx.launcher.HeapDumper;
import com.meldavex.rx.launcher.LogConfig;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.DomainAuthenticationError;
import com.meldavex.rx.messages.domain.InternalUserNotFoundError;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.messages.service.NodeNotADomainMemberError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.DomainController;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSystem;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.node.Node;
import com.meldavex.rx.service.domain.user.User;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulReference;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Authenticates a client connection to the domain manager and returns a proxy to
 * a remote object that can be used to make calls on the domain manager.
 */
public class DomainControllerAuthenticatorService extends AuthenticatorService implements DomainControllerAuthenticator {

  private static final Logger logger = LogManager.getLogger();

  /**
   * Checks credentials and supplies the settings read here: the current auth system type, whether
   * unknown users are added automatically, and recovery mode.
   */
  private final DomainAuthenticationManager authenticationManager;
  /**
   * Source of nodes, groups, users and the repository session factory; it is also passed to every
   * tear-off created here.
   */
  private final DomainController domainController;
  /**
   * When false, a user or admin login whose tear-off reports FIPS mode is refused.
   */
  private final boolean isDomainFipsCompliant;

  public static DomainControllerAuthenticatorService create(StatefulReference<InvocationServer> endPointRef, int serviceId, DomainAuthenticationManager authenticationManager, boolean isDomainFipsCompliant, DomainController domainController)
  {
    return new DomainControllerAuthenticatorService(endPointRef, serviceId, authenticationManager, isDomainFipsCompliant, domainController);
  }

  private DomainControllerAuthenticatorService(
    StatefulReference<InvocationServer> endPointRef,
    int serviceId,
    DomainAuthenticationManager authenticationManager,
    boolean isDomainFipsCompliant,
    DomainController domainController) {
    super(logger, endPointRef, serviceId);
    this.authenticationManager = authenticationManager;
    this.isDomainFipsCompliant = isDomainFipsCompliant;
    this.domainController = domainController;
  }

  @Override
  public int getServiceId() throws NotRunningException {
    return super.getServiceId();
  }

  /**
   * The password is cleared in the finally block whether login succeeds or throws; login() has
   * already cleared it once by then.
   */
  @Override
  @NotNull
  public DomainControllerForUser loginAsUser(String user, SensitiveCharSequence password) throws RXException {

    try {
      // The client of the current remote call; its address is logged and the tear-off is bound to
      // it.
      InvocationClient client = InvocationEndPointFactory.getClient();

      // false means either a normal or an administrative user may log in through this method.
      LoginContext lc = login(user, password, false);
      RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(lc.getSubject());

      logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as user " + user + " (" + userPrincipal.getId().toString() + ")");
      DomainControllerForUserTearOff domainControllerTearOff = DomainControllerForUserTearOff.create(lc, domainController, client);

      // Runs after the tear-off exists because the FIPS test asks the tear-off itself whether it
      // is in FIPS mode.
      checkFIPSValidDomain(domainControllerTearOff, client);

      return domainControllerTearOff;
    } finally {
      if (password != null) {
        password.clear();
      }
    }

  }

  /**
   * Same flow as loginAsUser, except that admin rights are required and the result is an admin
   * tear-off. The first admin login of a domain can grant those rights through bootstrapping.
   */
  @Override
  public DomainControllerForAdmin loginAsAdmin(String user, SensitiveCharSequence password) throws RXException {
    try {
      InvocationClient client = InvocationEndPointFactory.getClient();

      LoginContext lc = login(user, password, true);
      RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(lc.getSubject());

      logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as administrative user " + user + " (" + userPrincipal.getId().toString() + ")");
      DomainControllerForAdminTearOff domainControllerTearOff = DomainControllerForAdminTearOff.create(lc, domainController, client);

      checkFIPSValidDomain(domainControllerTearOff, client);

      return domainControllerTearOff;
    } finally {
      if (password != null) {
        password.clear();
      }
    }
  }

  /**
   * The caller must present exactly one X.509 certificate over TLS, that certificate must yield a
   * node principal, and the principal's ID must be a node of this domain.
   */
  @Override
  public DomainControllerForNode loginAsNode() throws RXException {

    InvocationClient client = InvocationEndPointFactory.getClient();

    Certificate[] certificates;
    try {
      certificates = client.getRemoteCertificates();
    }
    catch (SSLPeerUnverifiedException ignore) {
      // getRemoteCertificates throws this when the peer presented no verified certificate.
      logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it did not authenticate itself using TLS");
      throw new RXException(new DomainAuthenticationError());
    }

    // A chain of any other length, such as a certificate plus its issuer, is refused, and so is a
    // single certificate that is not X.509.
    if ((certificates.length != 1) || !(certificates[0] instanceof X509Certificate)) {
      logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it did not authenticate itself with the proper certificate chain");
      throw new RXException(new DomainAuthenticationError());
    }

    X509Certificate certificate = (X509Certificate) certificates[0];

    RxNodePrincipal nodePrincipal;
    try {
      nodePrincipal = NodeIdentity.getNodePrincipal(certificate);
    }
    catch (RXException e) {
      logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it authenticated itself with an invalid node certificate");
      throw new RXException(new DomainAuthenticationError());
    }

    Node node;
    try {
      // An unknown node ID and an RXException thrown by connected() both end in the catch below
      // and produce the same DomainAuthenticationError.
      node = domainController.getNodes().getNode(nodePrincipal.getId());
      if (node == null) {
        throw new RXException(new NodeNotADomainMemberError());
      }
      // The node is marked connected only after its membership has been confirmed.
      node.connected();
    }
    catch (RXException e) {
      logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because its principal (" + nodePrincipal + ") is not in the list of allowed nodes");
      throw new RXException(new DomainAuthenticationError());
    }

    logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as node " + node.getHostAndPort());
    DomainControllerForNode result = DomainControllerForNodeTearOff.create(domainController, node, client);

    // The tear-off is stored on the node only after every check above has passed.
    node.setNodeService(result);

    return result;
  }

  /**
   * Refuses the login only when the tear-off reports FIPS mode and the domain key is not FIPS
   * compliant; every other combination passes. An InvocationException from isFIPS is turned into
   * an RXException tied to the client.
   */
  private void checkFIPSValidDomain(RemoteDomainForUser domainControllerTearOff, InvocationClient client) throws RXException  {
    try {
      if (domainControllerTearOff.isFIPS() && !isDomainFipsCompliant)
      {
        logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress()
                + " because domain is set for FIPS mode, but has a public key of insufficient length");
        throw new RXException(new DomainAuthenticationError());
      }
    } catch (InvocationException e) {
      throw RXException.create(e, client);
    }

  }

  /**
   * Used by loginAsUser and loginAsAdmin. Any RXException from authenticateUser, such as a missing
   * internal user or denied admin rights, is replaced by a plain DomainAuthenticationError, so the
   * remote caller cannot tell which check failed.
   */
  @NotNull
  private LoginContext login(String user, CharSequence password, boolean requireAdminRights) throws RXException {

    LoginContext lc;
    try {
      lc = authenticateUser(user, password, requireAdminRights);
    }
    catch (RXException ignore) {
      throw new RXException(new DomainAuthenticationError());
    }
    finally {
      // Runs on success and on failure. Only a SensitiveCharSequence is cleared; any other
      // CharSequence is left as it is.
      if (password instanceof SensitiveCharSequence) {
        ((SensitiveCharSequence) password).clear();
      }
    }

    return lc;
  }

  /**
   * Checks that a user can be authenticated with the specified password
   * and sets principals for the user in user's Subject if authenticated.
   *
   * @param userName An identifier for the user.  It may be a user name or
   * a string representation of the UUID identifying the user.
   * @param password The password to be used
   * @param requireAdminRights If true then the user must have administrative rights.  If false, then
   * either a normal user or an administrative user may be authenticated.
   *
   * @return a LoginContext containing a subject for the authenticated user.
   *
   * @throws com.meldavex.rx.messages.domain.DomainAuthenticationError If the user can not be authenticated.
   */
  @NotNull
  public LoginContext authenticateUser(String userName, CharSequence password, boolean requireAdminRights) throws RXException {

    logger.debug("Attempting to authenticate: {}", userName);

    // Credentials are checked against the configured auth system first, so a bad password throws
    // before any repository access.
    LoginContext lc = authenticationManager.authenticate(userName, password);

    Subject subject = lc.getSubject();

    // The recovery principal skips the repository lookup and group authorization. It is accepted
    // only for admin logins, and a successful admin login with it turns recovery mode off.
    if (subject.getPrincipals(RxPrincipal.class).contains(RxUserPrincipal.RECOVERY_USER_PRINCIPAL)) {
      if (!requireAdminRights) {
        logger.info("Rejecting login for authenticated user " + userName + ". Only logins from the administrative console are allowed in recovery mode.");
        throw new RXException(new DomainAuthenticationError());
      }
      authenticationManager.setRecoveryModeEnabled(false);
    }
    else {
      // Any other user gets an internal user and group principals from authorizeUser, which also
      // enforces admin rights.
      authorizeUser(userName, requireAdminRights, subject);
    }

    return lc;
  }

  /**
   * Repository changes are collected in commands and executed in a single call near the end:
   * adding or undeleting the user, bootstrapping the admin group, and the status update. A
   * rejection thrown before that call therefore leaves the repository unchanged, including a user
   * that would have been added automatically.
   */
  private void authorizeUser(String userName, boolean requireAdminRights, Subject subject) throws RXException {

    // Declared outside the try block so that the finally block can release it.
    RepositorySessionTearOff repositorySession = null;
    try {
      // remove possible domain name from ActiveDirectory name and apply correct principal.
      if( authenticationManager.getCurrentAuthType() == AuthSystemType.Windows && userName.contains("\\") ) {
        // With Windows authentication, a name containing a domain prefix is split into at most two
        // parts, and the second part becomes the name used for the lookup and for the principal.
        String[] parts = userName.split("\\Q\\\\E",2);
        userName = parts[1];
      }

      // query repository for associated internal user using supplied username, add or undelete if allowed to do so.
      List<RepositoryCommand> commands = new ArrayList<RepositoryCommand>();

      RepositorySessionFactoryForSystem repositorySessionFactory = RepositorySessionFactoryForSystem.create(domainController.getRepositorySessionFactory());
      repositorySession = repositorySessionFactory.getRepositorySession(false, true, null);

      // May append an add or change command; the returned settings supply the user ID even before
      // a new user is stored.
      UserSettings userSettings = getUserSettings(userName, repositorySession, commands);

      RxUserPrincipal userPrincipal = new RxUserNamedPrincipal(userSettings.getId(), userName);

      // Membership is read before the batch is executed, so a user made admin by bootstrapping is
      // missing from this set until bootstrap adds the admin group to it.
      Set<RxGroupPrincipal> groupPrincipals = domainController.getGroups().getUserMembership(userPrincipal);
      // Only admin logins by users outside the admin group reach bootstrap, which either grants
      // admin rights or throws.
      if (requireAdminRights &&
        !groupPrincipals.contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL)) {

        // Bootstrap the domain by adding admin user to administrator group if no admin users
        // exist, otherwise throw exception so user is not allowed to login as administrator.
        bootstrapDomainOrDenyNonAdminUser((UserManager) domainController.getUsers(), domainController.getGroups(), userName,
                                          repositorySession, commands, userSettings, groupPrincipals);
      }

      // Appended last, so the status update stamped with the repository's current time follows any
      // add or undelete of the same user in the batch.
      commands.add(new UpdateUserStatusCommand(userSettings.getId(), repositorySession.getCurrentTimeMS()));
      repositorySession.execute(commands);

      // Principals are placed on the Subject only after execute has returned, so a failed batch
      // leaves them off.
      SubjectForUser.addRxPrincipals(subject, userPrincipal, groupPrincipals);
    }
    finally {
      InvocationCloser.release(repositorySession);
    }
  }

  /**
   * Looks the user up by name. A missing user or a deleted user is accepted only when auto-add is
   * on: a missing one gets new settings and an AddObjectCommand, and a deleted one is undeleted
   * with a ChangeObjectCommand. With auto-add off, both cases throw InternalUserNotFoundError.
   */
  private UserSettings getUserSettings(String userName, RepositorySessionTearOff repositorySession,
                                       List<RepositoryCommand> commands) throws RXException {
    UserSettings userSettings;
    userSettings = repositorySession.query(new UserNameQuery(userName));
    if (userSettings == null) {
      if (!this.authenticationManager.isAutoAddUsers()) {
        logger.info("No corresponding Reflection X user for authenticated user " + userName);
        throw new RXException(new InternalUserNotFoundError(userName));
      }
      userSettings = UserSettings.create(userName);
      commands.add(new AddObjectCommand(userSettings));
      logger.info("Adding Reflection X user for authenticated user " + userName);
    } else if (userSettings.isDeleted()) {
      if (!this.authenticationManager.isAutoAddUsers()) {
        logger.info("No corresponding Reflection X user for authenticated user " + userName);
        throw new RXException(new InternalUserNotFoundError(userName));
      }
      userSettings.setDeleted(false);
      commands.add(new ChangeObjectCommand(userSettings));
      logger.info("Undeleting Reflection X user for authenticated user " + userName);
    }
    return userSettings;
  }

  /**
   * Checks to see if domain needs bootstrapping by adding the new admin user to
   * the administrators group if there are no admin users, otherwise throws an exception
   * so the user is not allowed to login as administrator.
   */
  protected static void bootstrapDomainOrDenyNonAdminUser(UserManager userManager, Groups groups, String userName, RepositorySessionTearOff repositorySession, List<RepositoryCommand> commands,
    UserSettings userSettings,
    Set<RxGroupPrincipal> groupPrincipals) throws RXException {

    DomainBootstrapSettings domainBootstrapSettings = repositorySession.getObject(DomainBootstrapSettings.class, DomainBootstrapElement.DEFAULT_UUID);
    assert (domainBootstrapSettings != null);

    // Until the first administrator has been recorded, this admin login may bootstrap the domain.
    // After that, any user outside the admin group is denied.
    if (!domainBootstrapSettings.getElement().isAdminUserCreated()) {

      // Scan users to make sure there are no admin users.  If there are, dump heap if in
      // debug mode.  This code is based on EV 337116.
      Iterator<User> iterator = userManager.getUserIterator();
      // Compares the flag with actual membership. If any existing user is already an admin, the
      // inconsistency is logged and the request is denied instead of bootstrapped.
      while (iterator.hasNext()) {
        User user = iterator.next();
        Set<RxGroupPrincipal> userMembership = groups.getUserMembership(user.getPrincipal());
        if (userMembership.contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL)) {
          logger.warn("bootstrapDomain() is processing a request for user {}; domainBootstrapSettings " +
                        "indicates there is no admin user, but {} is already an admin user; there are {} total " +
                        "users registered (EV 337116)", userName, user.getName(),
                      userManager.getUserCount());

          // The heap dump is written only when the logger level is DEBUG or more verbose.
          if (logger.getLevel().isLessSpecificThan(Level.DEBUG)) {
            File dumpFile = new File(LogConfig.getArtifactsDirectory(true),
                                     "dumpBug337116");
            HeapDumper.dumpHeap(dumpFile.getAbsolutePath());
          }

          // Throws, so the scan stops at the first admin it finds.
          rejectAdminRightsFor(userName);
        }
      }

      logger.info("Bootstrapping domain by adding user {} to the administrators group.", userName);
      RxGroupSettings adminGroupSettings = repositorySession.getObject(RxGroupSettings.class, RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL.getId());
      assert (adminGroupSettings != null);
      // The group change and the flag change below are only queued; they take effect when
      // authorizeUser executes the batch.
      adminGroupSettings.getElement().addMember(new RxUserPrincipal(userSettings.getElement().getId()));
      commands.add(new ChangeObjectCommand(adminGroupSettings));
      // Added to the caller's set so that this login's Subject gets the admin group right away.
      groupPrincipals.add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);

      domainBootstrapSettings.getElement().setAdminUserCreated(true);
      commands.add(new ChangeObjectCommand(domainBootstrapSettings));
    }
    else {
      rejectAdminRightsFor(userName);
    }

  }

  /**
   * Throws PermissionDeniedError; for remote callers, login() turns it into
   * DomainAuthenticationError.
   */
  private static void rejectAdminRightsFor(String userName) throws RXException {
    logger.info("User requesting admin rights is not part of the administrators group: {}", userName);
    throw new RXException(new PermissionDeniedError());
  }

}
