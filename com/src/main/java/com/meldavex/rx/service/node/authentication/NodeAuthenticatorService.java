/*
 * Turns the TLS client certificate of an incoming invocation into a node facade. loginAsUser maps
 * the certificate to an Rx user, builds a Subject with the user's principals and group
 * memberships, and returns a NodeForUserTearOff. loginAsDomain checks the certificate as the
 * domain's and returns a NodeForDomainTearOff. Both paths start in getClientCertificate, and every
 * rejection is logged with the remote address but reaches the caller only as a bare
 * NodeAuthenticationError. No password is involved; identity comes only from the certificate.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeAuthenticationError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.DomainConnectionManager;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.service.security.UserIdentity;
import com.meldavex.rx.service.state.StatefulReference;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node implementation of the Authenticator service.
 * This class registers an authenticator under a service number, as expected by the login manager.
 * Once authenticated the users may get reference to the {@link NodeForUser} service.
 */
public class NodeAuthenticatorService extends AuthenticatorService
                                      implements NodeAuthenticator
    {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Used to look up the user's group membership and handed to each user tear-off.
     */
    private final Node node;
    /**
     * May be null; passed unchanged to each domain tear-off, whose connectToDomain then only logs.
     */
    private final DomainConnectionManager domainConnectionManager;

    @NotNull
    public static NodeAuthenticatorService create(StatefulReference<? extends InvocationEndPoint> endPointRef,
                                                  int serviceId,
                                                  Node node,
                                                  @Nullable DomainConnectionManager domainConnectionManager)
        {
        return new NodeAuthenticatorService(endPointRef, serviceId, node, domainConnectionManager);
        }

    private NodeAuthenticatorService(StatefulReference<? extends InvocationEndPoint> endPointRef,
                                     int serviceId,
                                     Node node,
                                     @Nullable DomainConnectionManager domainConnectionManager)
        {
        // The logger, endpoint reference and service id are handed to AuthenticatorService.
        super(logger, endPointRef, serviceId);
        this.node = node;
        this.domainConnectionManager = domainConnectionManager;
        }

    @Override
    public NodeForUser loginAsUser() throws RXException
        {
        // Obtains the calling client from InvocationEndPointFactory and delegates to the protected
        // overload, which can also be called with an explicit client.
        InvocationClient client = InvocationEndPointFactory.getClient();
        return loginAsUser(client);
        }

    protected NodeForUser loginAsUser(InvocationClient client) throws RXException
        {
        // Get the authenticated identity of the user
        X509Certificate certificate = getClientCertificate(client);
        
        RxUserPrincipal user;
        try
            {
            // Fails when the certificate does not map to a valid user; the cause is dropped, so
            // the caller learns nothing beyond NodeAuthenticationError.
            user = UserIdentity.getUserPrincipal(certificate);
            }
        catch (RXException ignore)
            {
            logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it authenticated itself with an invalid user certificate");
            throw new RXException(new NodeAuthenticationError());
            }
        logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as user " + user.getUserName() + " (" + user.getId() + ")");

        // Create the subject and add Rx Principals
        Subject subject = new Subject();
        // The Subject gets the user plus the memberships the node's groups report for that user at
        // this moment of login.
        SubjectForUser.addRxPrincipals(subject, user, node.getGroups().getUserMembership(user));
        // Each successful login yields a separate tear-off built from this subject, the node and
        // the client.
        return NodeForUserTearOff.create(subject, node, client);
        }

    @Override
    public NodeForDomain loginAsDomain() throws InvocationException, RXException
        {
        InvocationClient client = InvocationEndPointFactory.getClient();
        return loginAsDomain(client);
        }

    protected NodeForDomain loginAsDomain(InvocationClient client) throws RXException
        {
        // Get the authenticated identity of the domain
        X509Certificate certificate = getClientCertificate(client);
        try
            {
            // Only the exception matters here: the returned principal is discarded, so the call
            // serves purely as a validity check on the certificate.
            DomainIdentity.getDomainPrincipal(certificate);
            }
        catch (RXException ignore)
            {
            logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it authenticated itself with an invalid domain certificate");
            throw new RXException(new NodeAuthenticationError());
            }
        logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as the domain controller");
        // Unlike the user path, no Subject is built; the tear-off gets only the connection manager
        // and the client.
        return NodeForDomainTearOff.create(domainConnectionManager, client);
        }

    /**
     * Requires a TLS connection with a certificate chain whose first entry is an X509Certificate,
     * and returns that first entry.
     */
    private X509Certificate getClientCertificate(InvocationClient client) throws RXException
        {
        // Get the certificate the client authenticated itself with
        Certificate[] certificates;
        try
            {
            certificates = client.getRemoteCertificates();
            }
        catch (SSLPeerUnverifiedException ignore)
            {
            // Reached when the peer presented no verified certificate, for example a connection
            // without TLS client authentication.
            logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it did not authenticate itself using TLS");
            throw new RXException(new NodeAuthenticationError());
            }
        // The length check comes first because an empty chain would make certificates[0] throw an
        // index error; a non-X.509 first entry is rejected as well.
        if (certificates.length <= 0 || !(certificates[0] instanceof X509Certificate))
            {
            logger.warn("Rejected connection from " + client.getCanonicalRemoteAddress() + " because it did not authenticate itself with the proper certificate chain");
            throw new RXException(new NodeAuthenticationError());
            }
        return (X509Certificate) certificates[0];
        }
    }
