/*
 * Exposes a domain to one user identified by a ready-made Subject, with no login context to end.
 * create reads the user principal from the Subject, caches its id and name, and exports the
 * tear-off. The accessors return those cached values and the Subject, while repository sessions
 * come from the base class.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.service.domain.Domain;
import com.meldavex.rx.service.security.SubjectForUser;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

class LocalDomainForUserTearOff extends DomainForSubjectTearOff<Domain> implements DomainForUser
{
    private final UUID userId;
    private final String userName;

    public static LocalDomainForUserTearOff create(Subject subject, @NotNull final Domain domain)
    {
        RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
        UUID userId = userPrincipal.getId();
        String userName = userPrincipal.getUserName();

        LocalDomainForUserTearOff domainForUser =
                new LocalDomainForUserTearOff(subject, domain, userId, userName);
        domainForUser.export();

        return domainForUser;
    }

    /**
     * The constructor does not export; only create does that, after construction has finished.
     */
    protected LocalDomainForUserTearOff(final Subject subject, final Domain domain, final UUID userId, final String userName)
    {
        super(subject, domain);

        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public UUID getUserId()
    {
        return this.userId;
    }

    @Override
    public String getUserName()
    {
        return this.userName;
    }

    @Override
    public Subject getSubject()
    {
        return this.subject;
    }
}
