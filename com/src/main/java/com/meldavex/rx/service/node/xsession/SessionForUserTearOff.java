/*
 * Gives one requesting user a per-user, exported view of a DomainAwareSession and checks that
 * user's rights before delegating each call. Most operations require the requester's Subject to
 * contain the session owner's principal, which create fixes once from session.getOwner(). join is
 * open to any caller. leave needs the requester to own the X server, and shutdown also admits the
 * admin group. Where a caller-supplied component factory has to be wrapped, an InvocationException
 * is converted to an RXException, so every method keeps the local interface's RXException-only
 * signatures.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.messages.session.ServerNotFoundError;
import com.meldavex.rx.messages.session.SessionShutdownByAdminMsg;
import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.session.SessionUser;
import com.meldavex.rx.session.factory.ClientConnectorComponentFactory;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.session.factory.XServerComponentFactory;
import com.meldavex.rx.session.factory.XServerFactory;

import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link com.meldavex.rx.rmi2.TearOff} implementation that delegates to a {@link DomainAwareSession}
 * instance.
 */
public class SessionForUserTearOff extends AbstractTearOff implements LocalSessionForUser
{
    /**
     * The principals of this Subject are checked for the owner principal and the admin group. The
     * requester's own identity is taken from userPrincipal instead.
     */
    private final Subject subject;
    /**
     * This is the requester's identity. It is sent to the session as the joining user and compared
     * with a server's owner in leave.
     */
    private final RxUserPrincipal userPrincipal;
    private final String userName;
    private final DomainAwareSession session;

    /**
     * This is a snapshot of the owner taken at creation, and every owner check compares against it
     * rather than asking the session again. A match depends on how RxUserPrincipal defines
     * equality.
     */
    private final RxPrincipal sessionOwnerPrincipal;


    /**
     * Factory method.
     *
     * @param   subject                         requesting {@link Subject}
     * @param   subjectPrincipal                requesting {@link RxUserPrincipal}
     * @param   subjectName                     requesting user's login name
     * @param   session                         {@link DomainAwareSession} to which the remotes will dispatch
     *
     * @return  the new remote, configured and exported.
     */
    public static SessionForUserTearOff create( Subject subject,
                                        RxUserPrincipal subjectPrincipal,
                                        final String subjectName,
                                        @NotNull final DomainAwareSession session )
    {
        // The constructor is private, so this is the only way to obtain an instance. The owner
        // principal is built here from the owner's id alone.
        final SessionForUserTearOff sessionForUser = new SessionForUserTearOff(subject, subjectPrincipal, subjectName,
                                                                            session,
                                                                            new RxUserPrincipal( session.getOwner().getId() ) );
        // The tear-off is exported before it is returned, so callers always receive one that is
        // already exported.
        sessionForUser.export();
        return sessionForUser;
    }



    private SessionForUserTearOff(final Subject subject,
                                  final RxUserPrincipal userPrincipal,
                                  final String subjectName,
                                  DomainAwareSession session,
                                  final RxPrincipal sessionOwnerPrincipal )
    {
        this.subject = subject;
        this.userPrincipal = userPrincipal;
        this.userName = subjectName;
        this.session = session;
        this.sessionOwnerPrincipal = sessionOwnerPrincipal;
    }


    @Override
    public UUID getId()
    {
        return session.getId();
    }

    @Override
    public SessionLocation getLocation()
    {
        return session.getLocation();
    }

    @Override
    public void start() throws RXException
    {
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }
        session.start();

    }

    @Override
    public UUID joinStartTakeXDMCP(@Nullable final String traceFileName,
                       final @Nullable UUID serverID,
                             final NodeLocation componentFactoryLocation,
                             final X509Certificate componentFactoryCertificate,
                             final X509Certificate componentFactoryRootCertificate,
                       final XServerComponentFactory componentFactory)
            throws RXException {
        // The owner check runs before any factory is built, so a caller that is not the owner
        // causes no XServerFactory lookup.
        if ( !subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }

        final XServerFactory serverFactory;
        try
        {
            serverFactory = XServerFactory.getInstance(componentFactoryLocation,
                    componentFactoryCertificate,
                    componentFactoryRootCertificate,
                    componentFactory,
                    session.getForwarderServerChannelFactory());
        }
        catch ( InvocationException e )
        {
            // This keeps the method within its RXException-only signature and passes the component
            // factory along with the failure.
            throw RXException.create( e, componentFactory );
        }

        // serverID may be null and is passed through unchanged. The requester's id and name, not
        // the owner's, go to the session.
        return session.joinStartXDMCP(traceFileName,
                userPrincipal.getId(),
                userName,
                serverID,
                serverFactory );

    }


    @Override
    public void reset() throws RXException
    {
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }
        session.reset();

    }


    @Override
    public UUID join( final XServerComponentFactory componentFactory ) throws RXException
    {
        // The joining X server gets a factory without a factory location or certificates.
        final XServerFactory serverFactory;
        try
        {
            // No owner check is made here, so any holder of this tear-off can add an X server
            // under its own identity.
            serverFactory = XServerFactory.getInstance( (NodeLocation) null,
                                                        null,
                                                        null,
                                                        componentFactory,
                                                        session.getForwarderServerChannelFactory() );
        }
        catch ( InvocationException e )
        {
            throw RXException.create( e, componentFactory );
        }
        final SessionUser user = new SessionUser(userPrincipal.getId(),
                                                 userName);


        return session.join(user, serverFactory);
    }

    @Override
    public void leave( final UUID serverId ) throws RXException
    {
        // A null result means the session knows no such server. That is reported as
        // ServerNotFoundError before any permission check runs.
        final SessionUser user = session.getServerOwner( serverId );
        if ( user == null )
        {
            throw new RXException( new ServerNotFoundError() );
        }
        // Only the user who joined the server may remove it. Being the session owner alone is not
        // enough.
        if ( ! user.getId().equals( userPrincipal.getId() ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }

        session.leave( serverId );
    }

    @Override
    public void shutdown() throws RXException
    {
        // The reason stays null for the owner. For example, a Subject that holds both the owner
        // and the admin principal takes the owner path and gives no reason.
        RXMsg reason = null;

        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            // make sure this is an admin group user
            if ( subject.getPrincipals().contains( RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL ) )
            {
                // An admin who is not the owner may shut the session down, and the session is told
                // why through this message.
                reason = new SessionShutdownByAdminMsg();
            }
            else
            {
                throw new RXException( new PermissionDeniedError() );
            }
        }

        session.shutdown(reason);

    }

    @Override
    public void changeControllingXServer( final UUID serverId ) throws RXException
    {
        // No principal check is made before this call, so any holder of this tear-off can reach
        // it.
        session.setControllingXServer( serverId );
    }

    @Override
    public void startTrace( final String traceFileName ) throws RXException
    {
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }

        session.startTrace( traceFileName );
    }

    @Override
    public void stopTrace() throws RXException
    {
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }

        session.stopTrace();
    }

    @Override
    public void logState() throws RXException
    {
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }

        session.logState();
    }

    @Override
    public void startXDMCP() throws RXException
    {
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }

        session.startXDMCP();
    }

    /**
     * This simply delegates to the session, with no wrapping or conversion of its result.
     */
    @Override
    public ClientConnectorLocation getClientConnectorLocation( String hostName ) throws RXException
    {
        // no ownership check for this lookup
        return session.getClientConnectorLocation( hostName );
    }

    @Override
    public ClientConnectorLocation getClientConnectorLocation( final ClientConnectorComponentFactory componentFactory )
            throws RXException
    {
        // The owner check comes before the factory is wrapped, so a refused caller triggers no
        // ClientConnectorFactory lookup.
        if ( ! subject.getPrincipals().contains( sessionOwnerPrincipal ) )
        {
            throw new RXException( new PermissionDeniedError() );
        }


        // Get a ClientConnectorFactory instance for the ClientConnectorComponentFactory instance.
        final ClientConnectorFactory clientConnectorFactory;
        try
        {
            // The connector factory is tied to the session's forwarder channel factory, the same
            // one used for X server factories in join.
            clientConnectorFactory = ClientConnectorFactory.getInstance( componentFactory,
                                                                         session.getForwarderServerChannelFactory() );
        }
        catch ( InvocationException e )
        {
            throw RXException.create( e, componentFactory );
        }

        return session.getClientConnectorLocation( clientConnectorFactory );
    }
}
