package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.DomainAuthenticationError;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.ServiceAddress;
import com.meldavex.rx.service.domain.PeerToPeerDomain;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.service.state.StatefulReference;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Concrete implementation of {@link PeerDomainAuthenticator}.
 */
public class PeerDomainAuthenticatorService extends AuthenticatorService implements PeerDomainAuthenticator {

    /**
     * Shared by every instance of this class.
     */
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    private final StatefulReference<InvocationServer> endPointRef;

    /**
     * The domain this authenticator authenticates with.
     */
    @NotNull
    private final PeerToPeerDomain domain;

    /**
     * Node handed to the guest tear offs.
     */
    private final Node node;

    /**
     * Guests that loginAsGuest will accept. Matching uses equality with a principal built from the
     * guest id and PeerDomainAddress.GUEST_USER_NAME, so an added guest only matches if it equals
     * such a principal.
     */
    @NotNull
    private final Set<RxUserPrincipal> guests = new HashSet<RxUserPrincipal>();


    /**
     * Create an instance of this {@link com.meldavex.rx.service.state.Stateful}.
     *
     * @param endPointFactory The factory which will create the end point.
     * @param serviceId The listening instance id for this service.
     * @param domain The domain this authenticator authenticates with.
     * @param node Node handed to the guest tear offs.
     * @return A new instance of this state.
     */
    public static PeerDomainAuthenticatorService create(@NotNull EndPointFactory<InvocationServer> endPointFactory, int serviceId, @NotNull PeerToPeerDomain domain, Node node) {

        EndPointManager<InvocationServer> endPointManager = EndPointManager.create(endPointFactory);
        return new PeerDomainAuthenticatorService(endPointManager, serviceId, domain, node);
    }

    private PeerDomainAuthenticatorService(@NotNull EndPointManager<InvocationServer> endPointManager, int serviceId, @NotNull PeerToPeerDomain domain, Node node) {
        super(logger, endPointManager, serviceId);

        endPointRef = endPointManager;
        this.domain = domain;
        this.node = node;

        // The same manager is also kept in endPointRef, which getAddress reads to find the
        // listening server.
        addStateful(endPointManager);
    }

    /**
     * @return Get the {@link PeerDomainAddress} that can be used by other connections to connect to this domain as
     * the given guest.
     * @param guestId The instance ID of the guest user.
     * @throws RXException Thrown if an error occurs working out the address of the domain.
     */
    public PeerDomainAddress getAddress(UUID guestId) throws RXException {

        //Get the address in a suitable format.
        InvocationServer server = endPointRef.get();
        // Only the host of the bound address is replaced, using what LocalHost resolves for it.
        // Scheme, port, path and parameters are copied unchanged.
        NioChannelAddress localServerAddress = server.getLocalAddress();

        //Resolve the address using the local host.
        InetAddress localAddress = LocalHost.getInstance().getAddress(localServerAddress.getInetAddress());
        NioAddress address = NioAddress.getInstance(
                localServerAddress.getScheme(),
                localAddress.getHostAddress(),
                localServerAddress.getPort(),
                localServerAddress.getPath(),
                localServerAddress.getParameters());

        //Create an address object to return.
        ServiceAddress serviceAddress = ServiceAddress.getInstance(address, getServiceId());

        // The guest id travels inside the address. The connecting side passes it back to
        // loginAsGuest, which accepts it only while that guest is in the guests set.
        return PeerDomainAddress.getInstance(serviceAddress, guestId);
    }

    /**
     * Must happen before the guest logs in. Adding an equal principal twice leaves one entry.
     */
    public void addGuest(RxUserPrincipal guest) {
        guests.add(guest);
    }

    /**
     * Affects later loginAsGuest calls only. Tear offs already handed out are not tracked here.
     */
    public void removeGuest(RxUserPrincipal guest) {
        guests.remove(guest);
    }

    @NotNull
    public Collection<RxUserPrincipal> getGuests() {

        // A read-only view backed by the live set, not a snapshot, so later add or remove calls
        // show through it.
        Collection<RxUserPrincipal> collection = Collections.unmodifiableCollection(guests);

        return collection;
    }

    @Override
    public PeerDomainForGuest loginAsGuest(UUID guestId) throws RXException {

        // Rebuilt from the id alone, so the name part is always GUEST_USER_NAME whatever the
        // caller intended.
        RxUserPrincipal guest = new RxUserNamedPrincipal(guestId, PeerDomainAddress.GUEST_USER_NAME);
        if(guests.contains(guest) == false) {

            //Only a guest in our list can log in.
            throw new RXException(new DomainAuthenticationError());
        }

        //Get the RMI client for the calling client.
        InvocationClient client = InvocationEndPointFactory.getClient();

        logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as guest " + guest);

        // The guest gets its own principal and only the EVERYONE group, with no other group
        // membership.
        Subject subject = new Subject();
        SubjectForUser.addRxPrincipals(subject, guest, Collections.singleton(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL));

        //Create the tear off which will use the client's remote resources as required.
        PeerDomainForGuest peerDomainForGuest = PeerDomainForGuestTearOff.create(subject, domain, node, client);

        return peerDomainForGuest;
    }
}
