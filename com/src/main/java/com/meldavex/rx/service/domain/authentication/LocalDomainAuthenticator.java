/*
 * Logs a user into a domain in-process by user id. It builds the security Subject directly from
 * the domain's user and group records instead of going through a LoginContext.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.UserNotFoundError;
import com.meldavex.rx.service.domain.Domain;
import com.meldavex.rx.service.domain.user.User;
import com.meldavex.rx.service.security.SubjectForUser;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

public class LocalDomainAuthenticator
{
    private final Domain domain;

    @NotNull
    public static LocalDomainAuthenticator create(Domain domain)
    {
        return new LocalDomainAuthenticator(domain);
    }

    public LocalDomainAuthenticator(Domain domain)
    {
        this.domain = domain;
    }

    public DomainForUser loginAsUser(UUID userId) throws RXException
    {
        User user = this.domain.getUsers().getUser(userId);
        // An unknown id fails with UserNotFoundError before any Subject is built.
        if (user == null)
        {
            throw new RXException(new UserNotFoundError());
        }

        Subject subject = new Subject();

        RxUserPrincipal principal = new RxUserNamedPrincipal(userId, user.getName());

        // The fresh Subject receives the user principal plus the groups the domain lists for it,
        // and is then wrapped in an exported tear-off.
        SubjectForUser.addRxPrincipals(subject, principal, this.domain.getGroups().getUserMembership(principal));

        return LocalDomainForUserTearOff.create(subject, this.domain);
    }
}
