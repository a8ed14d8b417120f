/*
 * Gives one already logged-in user a remotely exported view of a domain controller, built from a
 * JAAS LoginContext. create reads the user principal from the context's Subject, caches its name
 * and exports the tear-off. The query methods then answer from those cached values or forward to
 * the controller. The LoginContext and InvocationClient are kept so that unexporting can log the
 * client's departure and log the user out, after the base class has released the user's repository
 * sessions.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.DomainController;
import com.meldavex.rx.service.nio.InvocationHost;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SubjectForUser;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class DomainControllerForUserTearOff extends DomainForSubjectTearOff<DomainController> implements DomainControllerForUser
{
    private static final Logger logger = LogManager.getLogger();

    private final LoginContext loginContext;
    private final RxUserPrincipal userPrincipal;
    private final String userName;
    private final InvocationClient client;

    /**
     * The context must already be logged in, because the user principal is read from its Subject.
     * Export happens only after the constructor has stored every field, so remote calls cannot
     * reach a half-built object.
     */
    @NotNull
    public static DomainControllerForUserTearOff create(@NotNull final LoginContext loginContext, final DomainController domain, final InvocationClient client)
    {
        Subject subject = loginContext.getSubject();

        RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);

        String userName = userPrincipal.getUserName();

        DomainControllerForUserTearOff domainForUser =
                new DomainControllerForUserTearOff(loginContext, domain, userPrincipal, userName, client);
        domainForUser.export();

        return domainForUser;
    }

    private DomainControllerForUserTearOff(final LoginContext loginContext, final DomainController domain, final RxUserPrincipal userPrincipal, final String userName, final InvocationClient client)
    {
        // The base class gets the same Subject that create read the principal from, so the
        // sessions and the cached identity describe one user.
        super(loginContext.getSubject(), domain);

        this.loginContext = loginContext;
        this.userPrincipal = userPrincipal;
        this.userName = userName;
        this.client = client;
    }

    @Override
    public UUID getUserId() throws InvocationException
    {
        return userPrincipal.getId();
    }

    @Override
    public String getUserName() throws InvocationException
    {
        return userName;
    }


    @Override
    public Subject getSubject() throws InvocationException
    {
        return subject;
    }

    @Override
    public boolean isFIPS() throws InvocationException
    {
        return RXSecurity.isFipsMode();
    }

    @Override
    public RootCertificate getRootCertificate()
    {
        return domain.getRootCertificate();
    }

    /**
     * Asks the controller's certificate generator for a certificate over the caller's public key.
     * The certificate is bound to the cached user name and principal and to the host string
     * returned by InvocationHost.get().
     */
    @Override
    public X509Certificate generateUserCertificate(final PublicKey publicKey) throws RXException
    {
        String host = InvocationHost.get();
        return domain.getUserCertificateGenerator().generate(userName, host, userPrincipal, publicKey);
    }

    @Override
    public NodeLocation getBestNodeForSession() throws InvocationException, RXException
    {
        // The choice of node is left entirely to the controller's node registry.
        return domain.getNodes().getBestNodeForSession();
    }

    @Override
    protected void unexported()
    {
        // Base cleanup runs first, which releases the repository sessions opened through this
        // tear-off before the user is logged out.
        super.unexported();
        try
        {
            logger.info("Client " + client.getCanonicalRemoteAddress() +
                        " logged out as user " + userName + " (" + userPrincipal.getId().toString() + ")");
            loginContext.logout();
        }
        catch (LoginException e)
        {
            logger.warn("Logout of user " + userName + " failed!", e);
        }
    }
}
