package com.meldavex.rx.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import org.jetbrains.annotations.Nullable;

/**
 * Requester of FIPS Mode
 */
public class FipsMode
{
    /**
     * Null while unlocked; otherwise holds the mode this instance has locked. Being non-null is
     * what keeps a second lock from registering the same instance twice.
     */
    @Nullable
    private Boolean fipsMode;

    public FipsMode()
    {
        this.fipsMode = null;
    }

    /**
     * Lock the application in FIPS mode ON or OFF.  Each successful lock requires a matching unlock call once
     * the application no longer needs that mode.
     *
     * @param enableFIPS - TRUE to set FIPS mode, FALSE to disable FIPS mode
     * @throws RXException                - if mode could not be set
     * @throws IllegalStateException      - if this FipsMode has already been locked
     */
    public final void lock(boolean enableFIPS) throws RXException
    {
        if (fipsMode != null) {
            throw new IllegalStateException("Fips mode already locked");
        }

        if (!RXSecurity.lockFipsMode(enableFIPS, this)) {
            throw new RXException(new RXInternalError());
        }

        // Set only after RXSecurity accepted the lock, so a refused or failed lock leaves this
        // instance unlocked and reusable.
        fipsMode = enableFIPS;
    }

    /**
     * Unlock this FIPS Mode setting.  Must be called once for each successful lock.  Once this FipsMode
     * has been successfully unlocked, it can be reused.
     */
    public final void unlock()
    {
        // An unlock on an unlocked instance does nothing, so an extra unlock cannot release
        // another holder's lock.
        if (fipsMode != null) {
            fipsMode = null;
            RXSecurity.unlockFipsMode(this);
        }
    }
}
