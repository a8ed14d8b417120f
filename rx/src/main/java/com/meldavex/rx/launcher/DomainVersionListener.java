package com.meldavex.rx.launcher;

import org.jetbrains.annotations.Nullable;

/**
 * This gets figured out after logging in to the domain and before receiving a logon.
 *
 */
public interface DomainVersionListener {

    /**
     * version may be null.
     */
    public boolean notifyVersionMismatch(DomainCredentials credentials, @Nullable String version);

    public void notifyVersionMatch();
}
