/*
 * Gives an authenticated user a narrowed view of a PeerToPeerDomain. create reads the user
 * principal and name from the Subject and wraps the domain with them, without exporting the
 * result. Identity calls answer from the stored principal, name and subject. Session sharing,
 * unsharing and repository session factory lookups pass straight through to the wrapped domain.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.PeerToPeerDomain;
import com.meldavex.rx.service.security.SubjectForUser;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of PeerDomainForUser that wraps up a PeerToPeerDomain to limit access only to
 * this user's sessions and certain domain specific functionality.
 */
public class PeerDomainForUserTearOff extends DomainForSubjectTearOff<PeerToPeerDomain>
		implements LocalPeerDomainForUser {

	private final RxUserPrincipal userPrincipal;
	private final String userName;

	@NotNull
	public static PeerDomainForUserTearOff create(
			Subject subject, PeerToPeerDomain domain)
	{
		// The name is resolved once at creation and cached for getUserName.
		final RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
		final String userName = userPrincipal.getUserName();

		return new PeerDomainForUserTearOff(subject, domain, userPrincipal, userName);
	}

	public PeerDomainForUserTearOff(
			Subject subject,
			PeerToPeerDomain service,
			RxUserPrincipal userPrincipal,
			String userName)
	{
		super(subject, service);
		this.userPrincipal = userPrincipal;
		this.userName = userName;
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
	public void shareSession(UUID sessionId) throws RXException {
		// The id is passed to the domain unchanged, as are the arguments of unshareSession and the
		// repository lookup below.
		domain.shareSession(sessionId);
	}

	@Override
	public void unshareSession(UUID sessionId) throws RXException {
		domain.unshareSession(sessionId);
	}

	@Override
	public LocalRepositorySessionFactoryForSubject getRepositorySessionFactoryForNode(
			RxNodePrincipal node)
	{
		return domain.getRepositorySessionFactoryForNode(node);
	}
}
