package com.meldavex.rx.xmanager.model.hostkey;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

import java.security.PublicKey;

/**
 * Describes a prompt for verifying a host's public key.
 *
 */
public class VerifyHostKeyPrompt extends UserPrompt {
    /**
     * The {@link Property} which describes the hostname to which the host identity verification applies.
     */
    public static final Property<VerifyHostKeyPrompt, String> HOST =
        Property.get(VerifyHostKeyPrompt.class, String.class, "host");

    /**
     * The {@link Property} which describes the public key to verify.
     */
    public static final Property<VerifyHostKeyPrompt, PublicKey> PUBLIC_KEY =
        Property.get(VerifyHostKeyPrompt.class, PublicKey.class, "publicKey");

    /**
     * The {@link Property} which describes whether the public key is different than the stored public key.
     */
    public static final Property<VerifyHostKeyPrompt, Boolean> PUBLIC_KEY_CHANGED =
        Property.get(VerifyHostKeyPrompt.class, Boolean.class, "publicKeyChanged");

    /**
     * The {@link Property} which describes whether the user has selected to always trust the host.
     */
    public static final Property<VerifyHostKeyPrompt, Boolean> ALWAYS_TRUST =
        Property.get(VerifyHostKeyPrompt.class, Boolean.class, "alwaysTrust");

    /**
     * Everything except alwaysTrust is fixed at construction, so only ALWAYS_TRUST can fire change
     * events.
     */
    private final String host;
    private final PublicKey publicKey;
    private final boolean publicKeyChanged;
    private final boolean rwebUserMode;

    private boolean alwaysTrust;

    /**
     * @param host for the current host identity verification
     * @param publicKey of the current session target host
     * @param publicKeyChanged indicates that the public key is different than the stored public key
     * @param rwebUserMode indicates if the application is running in RWeb user mode
     */
    public VerifyHostKeyPrompt(final String host, final PublicKey publicKey, final boolean publicKeyChanged, final boolean rwebUserMode) {
        // Only OK and Cancel are offered. Whether to always trust the host is carried separately
        // by alwaysTrust.
        super(new PromptResult[]{PromptResult.OK, PromptResult.CANCEL});

        // Each new prompt starts with always trust unchecked, whatever an earlier prompt chose.
        this.alwaysTrust = false;
        this.host = host;
        this.publicKey = publicKey;
        this.publicKeyChanged = publicKeyChanged;
        this.rwebUserMode = rwebUserMode;
    }

    /**
     * Gets the {@link #HOST}.
     * @return the host name
     */
    public final String getHost() {
        return host;
    }

    /**
     * Gets the {@link #PUBLIC_KEY}.
     * @return the key to verify
     */
    public final PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Gets the {@link #PUBLIC_KEY_CHANGED}.
     * @return {@code true} if the public key is different than the stored public key
     */
    public final boolean isPublicKeyChanged() {
        return publicKeyChanged;
    }

    /**
     * Gets the {@link #ALWAYS_TRUST}.
     * @return {@code true} if the user has selected to always trust the host
     */
    public final boolean isAlwaysTrust() {
        return alwaysTrust;
    }

    /**
     * Sets the {@link #ALWAYS_TRUST}.
     * @param alwaysTrust {@code true} if the user has selected to always trust the host
     */
    public final void setAlwaysTrust(final boolean alwaysTrust) {
        if(this.alwaysTrust != alwaysTrust) {
            final boolean temp = this.alwaysTrust;
            this.alwaysTrust = alwaysTrust;
            firePropertyChange(ALWAYS_TRUST, temp, this.alwaysTrust);
        }
    }

    /**
     * Determines if the application is running in RWeb user mode.
     * @return {@code true} if in RWeb user mode
     */
    public boolean isRwebUserMode() {
        // Unlike the other values, this one has no Property constant, so it cannot be bound by
        // name.
        return rwebUserMode;
    }
}
