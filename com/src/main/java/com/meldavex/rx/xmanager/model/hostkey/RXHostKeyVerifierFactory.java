/*
 * Declares a single-method factory that builds a host key verifier around a supplied user
 * prompter.
 */
package com.meldavex.rx.xmanager.model.hostkey;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.xmanager.worker.RXHostKeyVerifier;

/**
 * Creates {@link RXHostKeyVerifier} instances.
 *
 */
public interface RXHostKeyVerifierFactory {
    /**
     * TrustedHostsModel's implementation picks the verifier by its untrusted-host action, and only
     * the prompting verifier receives this prompter.
     */
    public RXHostKeyVerifier create(UserPrompter userPrompter);
}
