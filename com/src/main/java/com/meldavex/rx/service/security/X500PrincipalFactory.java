/*
 * Turns an RxPrincipal into an X.500 principal whose distinguished name is a single CN attribute
 * holding the principal's identity string. getInstance returns a new stateless factory on each
 * call.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxPrincipal;

import javax.security.auth.x500.X500Principal;

import org.jetbrains.annotations.NotNull;

/**
 * Creates X500Principals
 */
public class X500PrincipalFactory {

    @NotNull
    public static X500PrincipalFactory getInstance() {
        return new X500PrincipalFactory();
    }

    private X500PrincipalFactory() {
    }

    /**
     * Create an x500 principal from an identity
     */
    public X500Principal create(RxPrincipal principal) {
        return new X500Principal("CN=" + principal.getIdentityString());
    }
}
