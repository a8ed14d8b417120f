/*
 * Static helpers that put a user principal and its groups into a JAAS Subject and later read that
 * user back. Reading back requires exactly one RxUserPrincipal in the Subject.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;

import java.util.Collection;
import java.util.Set;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public class SubjectForUser {

    /**
     * The principals are added to the Subject's Set, so adding an equal principal again has no
     * effect. A null groups collection adds only the user.
     */
    public static void addRxPrincipals(final Subject subject, final RxUserPrincipal user, final @Nullable Collection<RxGroupPrincipal> groups) {
        subject.getPrincipals().add(user);
        if (groups != null) {
            for (RxGroupPrincipal group : groups) {
                subject.getPrincipals().add(group);
            }
        }
    }

    /**
     * Zero or several RxUserPrincipals are both rejected with IllegalArgumentException, so calling
     * addRxPrincipals with two different users on one Subject makes this fail.
     */
    public static RxUserPrincipal getUserPrincipal(final Subject subject) throws IllegalArgumentException {
        final Set<RxUserPrincipal> userPrincipals = subject.getPrincipals(RxUserPrincipal.class);

        if (userPrincipals.size() == 0) {
            throw new IllegalArgumentException("Subject does not contain a RxUserPrincipal principal");
        }

        if (userPrincipals.size() > 1) {
            throw new IllegalArgumentException("Subject contains more than one RxUserPrincipal principal");
        }

        return userPrincipals.iterator().next();
    }

    private SubjectForUser() {
        // Prevent instantiation of utility class
    }
}
