package com.meldavex.rx.service.security;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies serial numbers for certificates that RootIdentityFactory generates.
 */
interface SerialNumberGenerator {
    @NotNull BigInteger generate();
}
