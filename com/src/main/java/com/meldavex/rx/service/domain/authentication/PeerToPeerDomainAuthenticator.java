/*
 * Controls the lifetime of a PeerDomainAuthenticatorService for guests, and builds user views for
 * admin logins. The service is created and started on the first addGuest. It is shut down when
 * removeGuest leaves it with no guests, and also in beforeShutdown. All three paths run under this
 * object's lock, which guards the shared authenticatorService field. loginAsAdmin needs no
 * service: it looks up the user, builds a Subject with the user principal and group memberships,
 * and returns a PeerDomainForUserTearOff.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.UserNotFoundError;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.domain.PeerToPeerDomain;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.domain.user.User;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;

import java.util.UUID;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class PeerToPeerDomainAuthenticator extends StatefulObject {
	private static final Logger logger = LogManager.getLogger();

	private final EndPointFactory<InvocationServer> invocationServerFactory;
	private final int serviceId;
	private final PeerToPeerDomain domain;
	private final LocalNode node;

	/**
	 * Null until the first addGuest and again after the service is shut down; only touched from
	 * synchronized methods or private helpers they call.
	 */
	@Nullable
	private PeerDomainAuthenticatorService authenticatorService;

	public static PeerToPeerDomainAuthenticator create(
			EndPointFactory<InvocationServer> invocationServerFactory,
			int serviceId,
			PeerToPeerDomain domain, LocalNode node)
	{
		return new PeerToPeerDomainAuthenticator(invocationServerFactory, serviceId, domain, node);
	}

	private PeerToPeerDomainAuthenticator(
			EndPointFactory<InvocationServer> invocationServerFactory,
			int serviceId, PeerToPeerDomain domain, LocalNode node)
	{
		super(logger);
		this.invocationServerFactory = invocationServerFactory;
		this.serviceId = serviceId;
		this.domain = domain;
		this.node = node;
	}

	@Override
	protected synchronized void beforeShutdown() {
		if (authenticatorService != null) {
			authenticatorService.shutdown();
			authenticatorService = null;
		}
	}

	public LocalPeerDomainForUser loginAsAdmin(UUID userId) throws RXException {
		// An unknown id fails with UserNotFoundError before any Subject is built.
		User user = domain.getUsers().getUser(userId);
		
		if (user == null) {
			throw new RXException(new UserNotFoundError());
		}
		
		Subject subject = new Subject();
		RxUserPrincipal principal = new RxUserNamedPrincipal(userId, user.getName());
		// Group memberships are looked up for the new principal, so the Subject carries both the
		// user and its groups.
		SubjectForUser.addRxPrincipals(subject, principal, domain.getGroups().getUserMembership(principal));

		return PeerDomainForUserTearOff.create(subject, domain);
	}

	public synchronized PeerDomainAddress addGuest(RxUserPrincipal guest) throws RXException {
		startAuthenticatorServiceIfNoGuests();
		// After the start step authenticatorService is non-null, so the guest is registered on the
		// running service and its address is then looked up by the guest's id.
		authenticatorService.addGuest(guest);
		return authenticatorService.getAddress(guest.getId());
	}

	public synchronized void removeGuest(RxUserPrincipal guest) {
		if (authenticatorService != null) {
			authenticatorService.removeGuest(guest);
			// The service is shut down only when this removal left it with no guests; while other
			// guests remain it keeps running.
			stopAuthenticatorServiceIfNoGuests();
		}
	}

	private void startAuthenticatorServiceIfNoGuests() throws RXException {
		if (authenticatorService == null) {
			// If ensureRunning throws, nothing is created and the field stays null.
			ensureRunning();
			final PeerDomainAuthenticatorService service = PeerDomainAuthenticatorService.create(
					invocationServerFactory, serviceId, domain, node);
			service.start();
			// The field is set only after start returns, so a start that throws leaves it null and
			// the next addGuest tries again.
			authenticatorService = service;
		}
	}

	private void stopAuthenticatorServiceIfNoGuests() {
		if (authenticatorService != null && authenticatorService.getGuests().isEmpty()) {
			authenticatorService.shutdown();
			authenticatorService = null;
		}
	}
}
