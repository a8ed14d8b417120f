package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;

/**
 * Remote interface a logged-in node uses to open repository sessions and to learn the domain's
 * FIPS setting.
 */
public interface DomainControllerForNode extends RepositorySessionFactoryForSubject, TearOff {

    /**
     * Determine whether the domain has fips mode set.
     */
    boolean isFIPS() throws InvocationException;
}
