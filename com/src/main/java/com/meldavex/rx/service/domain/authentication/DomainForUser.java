package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;

import java.util.UUID;

import javax.security.auth.Subject;

/**
 * DomainForUser represents a RX domain for a specific user.
 */
public interface DomainForUser extends RepositorySessionFactoryForSubject, TearOff
{
    /**
     * Returns the UUID of the user connected to the domain.
     *
     * @return The UUID of the user connected to the domain.
     */
    UUID getUserId() throws InvocationException;

    /**
     * Returns the username for the logged in user.
     *
     * @return A string representing the username for the logged in user.
     */
    String getUserName() throws InvocationException;

    /**
     * Returns the subject for the logged in user.
     *
     * @return The subject for the logged in user.
     */
    Subject getSubject() throws InvocationException;
}
