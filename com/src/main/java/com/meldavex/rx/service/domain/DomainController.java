/*
 * Assembles the domain controller from its parts: the repository layers, a remote repository
 * client, the user, group and node managers, a subscription manager, an invocation endpoint and an
 * authenticator service. Each part is registered as a stateful child in a fixed order, so that it
 * starts after the parts it relies on. The Domain accessors return these same internal instances
 * rather than copies, so every caller shares their state. The ServiceControl methods pass a
 * DomainElement to the node and authentication managers, build the address clients can reach from
 * the endpoint's bound address, and run a throwaway login to check credentials.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainAuthenticationManager;
import com.meldavex.rx.service.domain.authentication.DomainControllerAuthenticatorService;
import com.meldavex.rx.service.domain.authentication.RecoveryModeManager;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.node.NodeManager;
import com.meldavex.rx.service.domain.node.Nodes;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.authentication.NodeForDomainFactory;
import com.meldavex.rx.service.security.NodeCertificateGenerator;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.UserCertificateGenerator;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DomainController extends StatefulObject implements Domain,ServiceControl
{
// Fields.
   private static final Logger logger = LogManager.getLogger();
   /**
    * Supplies the root certificate on each call to getRootCertificate and seeds both certificate
    * generators in the constructor.
    */
   private final RootIdentity rootIdentity;
   private final NodeCertificateGenerator nodeCertificateGenerator;
   private final UserCertificateGenerator userCertificateGenerator;
   /**
    * Wraps the repository factory, and the session manager is built on top of it. The session
    * manager also serves directly as the RepositorySessionFactory handed to callers.
    */
   private final RepositoryManager repositoryManager;
   private final RepositorySessionManager repositorySessionManager;
   /**
    * Passed to the subscription manager and to RemoteRepositoryClientManager. testAuthentication
    * synchronizes it before each login check.
    */
   private final RemoteRepositoryClient repositoryClient;
   @NotNull
   private final UserManager userManager;
   private final GroupManager groupManager;
   private final NodeManager nodeManager;
   /**
    * Receives this controller and all three managers, so subscriptions work through the same
    * instances the Domain accessors return.
    */
   private final DomainControllerSubscriptionManager subscriptionManager;
   /**
    * Creates the InvocationServer through the given factory. getAddress reads the bound local
    * address from the server this manager holds.
    */
   private final EndPointManager<InvocationServer> endPointManager;
   /**
    * The constructor wires it to the authenticator service. configure and getSupportedAuthTypes
    * delegate to it.
    */
   private final DomainAuthenticationManager authenticationManager;
   private final DomainControllerAuthenticatorService domainAuthenticator;
   /**
    * Built with the ContextData copy constructor, so the field holds an object even when the
    * constructor argument is null.
    */
   @NotNull
   private final ContextData contextData;

/**
 * Initialize a new DomainController.
 *
 * @param endPointFactory - factory used to create the EndPoint invocation server from
 * @param serviceId - the service ID of the domain authenticator
 * @param rootIdentity - the root identity of the domain
 * @param isDomainFipsCompliant - if the domain is FIPS compliant
 * @param nodeForDomainFactory - factory used to connect to the nodes of the domain
 * @param repositoryFactory - the data repositoryFactory
 * @param recoveryModeManager - the recovery mode manager to be used by the
 *                              DomainAuthenticationManager
 * @param contextData - the context data to associate with this DomainController
 */
   DomainController(EndPointFactory<InvocationServer> endPointFactory
                    , int serviceId
                    , RootIdentity rootIdentity
                    , boolean isDomainFipsCompliant
                    , NodeForDomainFactory nodeForDomainFactory
                    , RepositoryFactory repositoryFactory
                    , RecoveryModeManager recoveryModeManager
                    , @Nullable ContextData contextData)
   {
      super(logger);

      this.rootIdentity = rootIdentity;
      // Copies the nullable argument rather than storing it, which keeps the @NotNull contract on
      // the field.
      this.contextData = new ContextData(contextData);
      this.nodeCertificateGenerator = NodeCertificateGenerator.getInstance(rootIdentity);
      this.userCertificateGenerator = UserCertificateGenerator.getInstance(rootIdentity);

      this.repositoryManager = RepositoryManager.create(repositoryFactory);
      this.repositorySessionManager = RepositorySessionManager.create(repositoryManager);
      this.repositoryClient = RemoteRepositoryClient.create();

      this.userManager = new UserManager();
      this.groupManager = new GroupManager();
      this.nodeManager = new NodeManager();

      this.subscriptionManager
         = DomainControllerSubscriptionManager.create(repositoryClient
                                                      , this
                                                      , userManager
                                                      , groupManager
                                                      , nodeManager);

      this.endPointManager = EndPointManager.create(endPointFactory);
      // Repository sessions for authentication come from a system-subject factory over the session
      // manager, not from the session manager directly.
      this.authenticationManager
         = new DomainAuthenticationManager(RepositorySessionFactoryForSystem.create(repositorySessionManager)
                                           , recoveryModeManager);

      // Registers with the endpoint manager under serviceId. getAddress later reads the same id
      // back to build the ServiceAddress.
      this.domainAuthenticator = DomainControllerAuthenticatorService.create(endPointManager
                                                                             , serviceId
                                                                             , authenticationManager
                                                                             , isDomainFipsCompliant
                                                                             , this);

      // The order in which components should be started is important. Dependencies between them are implied rather than
      // explicitly declared.
      addStateful(repositoryManager);
      addStateful(repositorySessionManager);
      // FipsModeManager is built on the session manager, so it is added after it.
      addStateful(new FipsModeManager(repositorySessionManager));
      addStateful(repositoryClient);
      // Links the session manager to the remote client, so it comes after both of them.
      addStateful(new RemoteRepositoryClientManager(repositorySessionManager, repositoryClient));
      addStateful(subscriptionManager);
      // The endpoint comes before the authenticator because the authenticator was created against
      // endPointManager.
      addStateful(endPointManager);
      addStateful(domainAuthenticator);

      // This is just a notifier, it should always be added last
      addStateful(new DomainControllerStartedBroadcaster(nodeManager, nodeForDomainFactory));
   }

// Implementation of the Domain interface.

   /*** {@inheritDoc} */
   @Override
   public RepositorySessionFactory getRepositorySessionFactory()
   {
      // Returns the session manager itself as the factory, with no wrapper around it.
      return repositorySessionManager;
   }
   /*** {@inheritDoc} */
   @Override
   public Users getUsers()
   {
      return userManager;
   }
   /*** {@inheritDoc} */
   @Override
   public Groups getGroups()
   {
      return groupManager;
   }

   /*** {@inheritDoc} */
   public Nodes getNodes()
   {
      return nodeManager;
   }

   /*** {@inheritDoc} */
   public RootCertificate getRootCertificate()
   {
      // Reads the certificate from the root identity on every call instead of caching it in a
      // field.
      return rootIdentity.getRootCertificate();
   }
   /*** {@inheritDoc} */
   public NodeCertificateGenerator getNodeCertificateGenerator()
   {
      return nodeCertificateGenerator;
   }
   /*** {@inheritDoc} */
   public UserCertificateGenerator getUserCertificateGenerator()
   {
      return userCertificateGenerator;
   }

   /*** {@inheritDoc} */
   public List<AuthSystemType> getSupportedAuthTypes()
   {
      return authenticationManager.getSupportedAuthTypes();
   }

// Implementation of the ServiceControl interface.

   /*** {@inheritDoc} */
   public void configure(DomainElement element)
   {
      // Both managers read the same element. Nodes are configured before authentication.
      nodeManager.configure(element);
      authenticationManager.configure(element);
   }
   /*** {@inheritDoc} */
   public DomainAddress getAddress()
         throws RXException
   {
      // Relies on the endpoint already holding a server with a local address. The assert is
      // checked only when JVM assertions are enabled.
      NioChannelAddress serverAddress = endPointManager.get().getLocalAddress();
      assert (serverAddress != null);

      // The bound address goes through LocalHost, and the resulting host address replaces it.
      // Scheme, port, path and parameters are copied unchanged, so a server on port 7000 still
      // yields port 7000.
      InetAddress localAddress = LocalHost.getInstance().getAddress(serverAddress.getInetAddress());
      NioChannelAddress address
         = NioChannelAddress.getInstance(serverAddress.getScheme()
                                         , new InetSocketAddress(localAddress, serverAddress.getPort())
                                         , serverAddress.getPath()
                                         , serverAddress.getParameters());

      // The endpoint address is paired with the authenticator's service id, so clients reach that
      // service specifically. For example, service id 12 on port 7000 gives a DomainAddress over
      // that channel address with id 12.
      int serviceId = domainAuthenticator.getServiceId();
      ServiceAddress serviceAddress = ServiceAddress.getInstance(address, serviceId);
      return DomainAddress.getInstance(serviceAddress);
   }
   /*** {@inheritDoc} */
   public void testAuthentication(String user, CharSequence password)
         throws RXException
   {
      // Brings the repository client up to date before the login is attempted.
      repositoryClient.synchronize();

      // A failed login surfaces as the RXException thrown from authenticateUser. A successful one
      // returns a context that is logged out straight away, so the test keeps no session.
      LoginContext lc = domainAuthenticator.authenticateUser(user, password, false);
      try
      {
         // A failed logout is ignored, so a credential check that succeeded still returns
         // normally.
         lc.logout();
      }
      catch(LoginException e)
      {
         // Ignore failure
      }
   }
}
