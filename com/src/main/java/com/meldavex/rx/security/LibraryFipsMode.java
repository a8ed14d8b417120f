package com.meldavex.rx.security;

/**
 * Defines levels of FIPS Mode requests that can be made to {@link RXSecurity#init(LibraryFipsMode)}.
 */
public enum LibraryFipsMode
{
    /**
     * The library is not being used in FIPS mode.
     */
    FIPS_Not_Requested,

    /**
     * FIPS mode is used if the JRE allows unlimited strength cryptography.
     */
    FIPS_Requested,

    /**
     * The library is required to be run in FIPS mode.
     */
    FIPS_Required,
    /**
     * No security initialization requested.
     */
    No_Security_Init,
}
