/*
 * Gives a guest a restricted view of a PeerToPeerDomain. create reads the user principal and name
 * from the Subject, builds the wrapper and exports it. The stored principal, name, node and client
 * then back every call. Identity and certificate calls answer from those fields or from the
 * wrapped domain, and session lookups go through the node's session manager. Session creation is
 * refused and connector lookup yields null. When the wrapper is unexported, the base class runs
 * first and then the client's remote address is logged with the guest principal.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.PeerToPeerDomain;
import com.meldavex.rx.service.nio.InvocationHost;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xsession.DomainAwareSession;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.service.node.xsession.SessionForUserTearOff;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of PeerDomainForGuest.
 * This wraps up a PeerToPeerDomain to deny access to all non-guest functionality and
 * allow only guest specific functionality.
 */

public class PeerDomainForGuestTearOff extends DomainForSubjectTearOff<PeerToPeerDomain>
		implements PeerDomainForGuest {

	private static final Logger logger = LogManager.getLogger();

	private final Node node;
	private final RxUserPrincipal userPrincipal;
	private final String userName;

	/**
	 * Kept only to report the remote address when the guest logs out.
	 */
	private final InvocationClient client;

	public static PeerDomainForGuestTearOff create(
			Subject subject, @NotNull PeerToPeerDomain domain, Node node, InvocationClient client)
	{
		// The principal is read once so the constructor receives principal and name already
		// resolved, and getUserName then answers from the cached name.
		final RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
		final String userName = userPrincipal.getUserName();

		final PeerDomainForGuestTearOff domainForUser = new PeerDomainForGuestTearOff(
				subject, domain, node, userPrincipal, userName, client);

		// export is called only once the constructor has set every field, and the same exported
		// object is what the caller receives.
		domainForUser.export();

		return domainForUser;
	}

	public PeerDomainForGuestTearOff(
			Subject subject,
			PeerToPeerDomain service,
			Node node, RxUserPrincipal userPrincipal,
			String userName, InvocationClient client)
	{
		super(subject, service);
		this.node = node;
		this.userPrincipal = userPrincipal;
		this.userName = userName;
		this.client = client;
	}

	@Override
	public boolean isFIPS() throws InvocationException {
		// Answers from the process-wide RXSecurity setting, not from the wrapped domain.
		return RXSecurity.isFipsMode();
	}

	@Override
	public UUID getUserId() {
		return userPrincipal.getId();
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public Subject getSubject() {
		return subject;
	}

	@Override
	public RootCertificate getRootCertificate() {
		return domain.getRootCertificate();
	}

	@Override
	public X509Certificate generateUserCertificate(PublicKey publicKey) throws RXException {
		// The host comes from InvocationHost for the current call and goes into the certificate
		// together with this guest's own name and principal, so the identity in the certificate is
		// not taken from the caller's arguments.
		final String host = InvocationHost.get();
		return domain.getUserCertificateGenerator().generate(userName, host, userPrincipal, publicKey);
	}

	@Override
	public SessionForUser createSession(
			@NotNull UUID sessionInstanceId,
			@NotNull XSessionElement sessionElement,
			@NotNull XDMCPConfigElement xdmcpConfigElement,
			@NotNull ColorSchemeElement colorSchemeElement,
			@NotNull KeyboardMapElement keyboardMapElement,
			@NotNull List<FontCollectionElement> fontCollectionElements,
			@NotNull SystemMetrics systemMetrics
	) throws RXException {
		// Guests may never start sessions: every argument is ignored and the call always fails
		// with PermissionDeniedError.
		throw new RXException(new PermissionDeniedError());
	}

	@Override
	@Nullable
	public SessionForUser getSession(UUID sessionId) {
		// The lookup is by session id alone through the node. A found session is wrapped with this
		// guest's subject, principal and name, and an unknown id gives null rather than an error.
		final SessionManager sessionManager = node.getSessionManager();
		DomainAwareSession session = sessionManager.get(sessionId);
		if (session != null) {
			return SessionForUserTearOff.create(subject, userPrincipal, userName, session);
		}
		return null;
	}

	@Override
	@Nullable
	public ClientConnectorForUser getClientConnector(UUID id) {
		// Guests get no client connectors; any id yields null.
		return null;
	}

	@Override
	@Nullable
	public NodeLocation getLocation() {
		return node.getLocation();
	}

	@Override
	public UUID getLocationId() {
		return node.getLocationId();
	}

	@Override
	public UUID getSessionId() throws RXException {
		// Delegates with the guest's id, so the wrapped domain decides which session id is
		// returned for this guest.
		return domain.getSessionId(userPrincipal.getId());
	}

	@Override
	protected void unexported() {
		// Base class cleanup runs before the log line, so the message is written after the wrapper
		// has been unexported.
		super.unexported();
		logger.info("Client " + client.getCanonicalRemoteAddress()
		            + " logged out as guest " + userPrincipal);
	}
}
