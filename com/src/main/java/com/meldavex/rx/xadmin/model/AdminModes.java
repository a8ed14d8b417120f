/*
 * Enumerates the four administration modes as fixed enum constants.
 */
package com.meldavex.rx.xadmin.model;

public enum AdminModes {
    DOMAIN_COMPOSITION, USER_ACCOUNTS, LOAD_AND_DISTRIBUTION, SHARED_DEFINITIONS
}
