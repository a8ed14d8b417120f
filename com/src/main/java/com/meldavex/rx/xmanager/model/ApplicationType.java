/*
 * Lists the application modes and groups them through membership tests on small EnumSets.
 */
package com.meldavex.rx.xmanager.model;

import java.util.EnumSet;

public enum ApplicationType {
    X_MANAGER_STANDALONE,
    X_MANAGER_STANDALONE_RWEB_USER_MODE,
    X_MANAGER_STANDALONE_RWEB_EDIT_MODE,
    X_MANAGER_DOMAINS,
    X_ADMIN;

    public boolean isAdmin() {
        return EnumSet.of(X_ADMIN).contains(this);
    }

    public boolean isXManager() {
        // X_ADMIN is the only constant that is not an XManager mode.
        return EnumSet.of(X_MANAGER_STANDALONE, X_MANAGER_STANDALONE_RWEB_USER_MODE, X_MANAGER_STANDALONE_RWEB_EDIT_MODE, X_MANAGER_DOMAINS).contains(this);
    }

    public boolean isStandaloneMode() {
        return EnumSet.of(X_MANAGER_STANDALONE, X_MANAGER_STANDALONE_RWEB_USER_MODE, X_MANAGER_STANDALONE_RWEB_EDIT_MODE).contains(this);
    }

    public boolean isDomainMode() {
        // Domain mode covers both X_MANAGER_DOMAINS and X_ADMIN, so it is not the opposite of
        // isStandaloneMode.
        return EnumSet.of(X_MANAGER_DOMAINS, X_ADMIN).contains(this);
    }

    public boolean isRwebMode() {
        // Both RWeb modes are also standalone modes.
        return EnumSet.of(X_MANAGER_STANDALONE_RWEB_USER_MODE,
                X_MANAGER_STANDALONE_RWEB_EDIT_MODE).contains(this);
    }

    public boolean isRwebUserMode() {
        return EnumSet.of(X_MANAGER_STANDALONE_RWEB_USER_MODE).contains(this);
    }

    public boolean isRwebEditMode() {
        return EnumSet.of(X_MANAGER_STANDALONE_RWEB_EDIT_MODE).contains(this);
    }
}
