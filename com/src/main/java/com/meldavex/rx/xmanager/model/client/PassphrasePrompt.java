/*
 * Models an OK/Cancel prompt that carries a fixed key pair name and a passphrase held as a
 * SensitiveCharSequence copy of whatever was supplied. setPassphrase wraps the new value and fires
 * a change only when it differs from the current one. It then clears whichever copy is no longer
 * held, while clear() clears the held copy without dropping the reference.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

/**
 * Prompt for a passphrase used to unlock a locked user key.
 */
public class PassphrasePrompt extends UserPrompt {
    public static final Property<PassphrasePrompt, String> KEY_PAIR_NAME =
                Property.get(PassphrasePrompt.class, String.class, "keyPairName");
    @SkipPropertyCheck(checkGetter = true, checkSetter = false, checkField = true)
    public static final Property<PassphrasePrompt, CharSequence> PASSPHRASE =
                Property.get(PassphrasePrompt.class, CharSequence.class, "passphrase");


    private final String keyPairName;
    private SensitiveCharSequence passphrase;

    public PassphrasePrompt(String keyPairName, CharSequence passphrase) {
        super(PromptResult.OK, PromptResult.CANCEL);
        this.keyPairName = keyPairName;
        this.passphrase = new SensitiveCharSequence(passphrase);
    }

    public final String getKeyPairName() {
        return keyPairName;
    }

    /**
     * Returns null once setPassphrase(null) has been called.
     */
    public final @Nullable CharSequence getPassphrase() {
        return passphrase;
    }

    public final void setPassphrase(CharSequence passphrase) {
        SensitiveCharSequence model = null;
        if (passphrase != null) {
            model = new SensitiveCharSequence(passphrase);
        }
        // The old copy is cleared only after the event has fired, so listeners receive it before
        // it is cleared; when the values are equal, the new copy is discarded and cleared instead.
        if (!equals(this.passphrase, model)) {
            SensitiveCharSequence temp = this.passphrase;
            this.passphrase = model;
            firePropertyChange(PASSPHRASE, temp, this.passphrase);
            if (temp != null) {
                temp.clear();
            }
        } else if (model != null) {
            model.clear();
        }
    }

    @Override
    public void clear() {
        if (this.passphrase != null) {
            this.passphrase.clear();
        }
    }
}
