/*
 * Serves one authenticated administrative user's remote calls against a DomainController. create
 * takes the user principal and name from the LoginContext's subject, builds the instance with that
 * subject and exports it. Each remote method then does one of three things: it answers from state
 * captured at creation, reads this process's FIPS flag, or forwards to the domain. addNode and
 * removeNode each open a repository session for the subject and release it in a finally block.
 * When the export ends, the base class handling runs first, then the logout is logged and the
 * LoginContext is logged out.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.NodeElement;
import com.meldavex.rx.identifiable.definition.NodeSettings;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.DomainController;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.nio.InvocationHost;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SubjectForUser;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A tear-off that implements the remote interface for the domain controller.
 * <p>
 * Used for an authenticated administrative user.
 */
class DomainControllerForAdminTearOff extends DomainForSubjectTearOff<DomainController> implements DomainControllerForAdmin {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Kept only so unexported can log the user out when the export ends.
     */
    private final LoginContext loginContext;
    private final RxUserPrincipal userPrincipal;
    private final String userName;
    /**
     * Used only to name the remote address in the logout log line.
     */
    private final InvocationClient client;



    /**
     * Create an instance of this class and export it as a service to support remote calls.
     */
    public static DomainControllerForAdminTearOff create(LoginContext loginContext, DomainController domain, InvocationClient client) {

        // The principal comes from the same subject that is passed to the base class, so the id,
        // the name and the certificate principal all describe the logged-in user.
        final RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(loginContext.getSubject());
        final String userName = userPrincipal.getUserName();

        final DomainControllerForAdminTearOff domainForAdmin = new DomainControllerForAdminTearOff(loginContext, domain, userPrincipal, userName, client);

        // The instance is exported before it is returned, so the caller gets an instance that
        // already accepts remote calls.
        domainForAdmin.export();

        return domainForAdmin;
    }



    private DomainControllerForAdminTearOff(LoginContext loginContext, DomainController domain, RxUserPrincipal userPrincipal, String userName, InvocationClient client) {
        super(loginContext.getSubject(), domain);
        this.loginContext = loginContext;
        this.userPrincipal = userPrincipal;
        this.userName = userName;
        this.client = client;
    }




    @Override
    public UUID getUserId() throws InvocationException {
        return userPrincipal.getId();
    }


    @Override
    public String getUserName() throws InvocationException {
        return userName;
    }


    @Override
    public Subject getSubject() throws InvocationException {
        // Returns the subject held by the base class, which is the one taken from the LoginContext
        // at creation.
        return subject;
    }


    @Override
    public boolean isFIPS() throws InvocationException {
        // Reports the FIPS mode of this process, not a setting of the user.
        return RXSecurity.isFipsMode();
    }




    @Override
    public RootCertificate getRootCertificate() {
        return domain.getRootCertificate();
    }


    @Override
    public X509Certificate generateUserCertificate(PublicKey publicKey) throws RXException {
        // InvocationHost.get gives the host of the remote call in progress, so the certificate is
        // bound to the address the request came from, together with the cached user name and
        // principal.
        final String host = InvocationHost.get();
        return domain.getUserCertificateGenerator().generate(userName, host, userPrincipal, publicKey);
    }



    @Override
    public NodeLocation getBestNodeForSession() throws InvocationException, RXException {
        return domain.getNodes().getBestNodeForSession();
    }



    @Override
    public List<AuthSystemType> getSupportedAuthTypes() throws InvocationException {
        return domain.getSupportedAuthTypes();
    }



    @Override
    public void testAuthentication(String user, SensitiveCharSequence password) throws RXException, InvocationException {
        // The password is cleared in finally whether authentication succeeds or throws; a null
        // password is simply not cleared.
        try {
            domain.testAuthentication(user, password);
        }
        finally {
            if (password != null) {
                password.clear();
            }
        }
    }





    @Override
    public X509Certificate addNode(PublicKey publicKey, DomainNodeListeningAddress nodeListeningAddress, @Nullable HostAndPort[] alternateNodeAddresses) throws RXException {

        // The session is opened with this admin's subject, and every exit path below reaches the
        // finally that releases it.
        final RepositorySessionTearOff repository = domain.getRepositorySessionFactory().create(subject, false, false, null);

        try {

            final String host;

            if (nodeListeningAddress.isAnyLocalAddress()) {
                //
                // Replace reported local host address with reported client host address.
                //
                host = InvocationHost.get();
            }
            else {
                //
                // Use reported local host address.
                //
                host = nodeListeningAddress.getHost();
            }

            // The same host:port string serves as the node's name, its stored address and the
            // certificate's host, so all three stay in step.
            final String hostAndPort = host + ":" + nodeListeningAddress.getPort();

            final NodeElement nodeElement = NodeElement.create();
            nodeElement.setName(hostAndPort);
            nodeElement.setHostAndPort(hostAndPort);

            // Alternate addresses are optional; when the array is null they are not set at all.
            if (alternateNodeAddresses != null) {
                nodeElement.setAlternateAddresses(HostAndPort.toString(alternateNodeAddresses));
            }

            final NodeSettings nodeSettings = NodeSettings.create(nodeElement);
            // The node principal is keyed by the new element's id, which is the id that removeNode
            // takes to delete the node.
            final RxNodePrincipal nodeNodePrincipal = new RxNodePrincipal(nodeElement.getId());

            // The certificate is generated before the node is stored. If the repository command
            // then throws, the exception propagates and the certificate is never returned.
            final X509Certificate cert = domain.getNodeCertificateGenerator().generate(hostAndPort, nodeNodePrincipal, publicKey);

            //
            // Add the new node to the repository.
            //
            repository.execute(Collections.singletonList(new AddObjectCommand(nodeSettings)));

            return cert;
        }

        finally {
            repository.release();
        }
    }



    @Override
    public void removeNode(UUID id) throws RXException {

        // Follows the same session pattern as addNode: the session is opened for the admin subject
        // and released in finally, even when the removal fails.
        final RepositorySessionTearOff repository = domain.getRepositorySessionFactory().create(subject, false, false, null);

        try {
            //
            // Remove the node from the domain.
            //
            final RemoveObjectCommand removeNodePersistedCommand = new RemoveObjectCommand(id, NodeSettings.class);
            repository.execute(Collections.singletonList(removeNodePersistedCommand));
        }
        finally {
            repository.release();
        }
    }



    @Override
    protected void unexported() {

        // The base handling runs first. A LoginException from logout is only logged as a warning,
        // so unexporting never fails because of it.
        super.unexported();

        try {
            logger.info("Client " + client.getCanonicalRemoteAddress() + " logged out as administrative user " + userName);
            loginContext.logout();
        }
        catch (LoginException e) {
            logger.warn("Logout of user " + userName + " failed!", e);
        }
    }
}
