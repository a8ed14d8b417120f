/*
 * Models an OK/Cancel prompt for a PIN held as a SensitiveCharSequence copy, which starts null, so
 * getPin returns null until setPin is called.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

public class PinPrompt extends UserPrompt {
    @SkipPropertyCheck(checkGetter = true, checkSetter = false, checkField = true)
    public static final Property<PinPrompt, CharSequence> PIN =
                Property.get(PinPrompt.class, CharSequence.class, "pin");

    private SensitiveCharSequence pin;

    public PinPrompt() {
        super(PromptResult.OK, PromptResult.CANCEL);
    }

    public final @Nullable CharSequence getPin() {
        return pin;
    }

    public final void setPin(CharSequence pin) {
        SensitiveCharSequence model = null;
        if (pin != null) {
            model = new SensitiveCharSequence(pin);
        }
        // An unchanged value fires nothing and clears the unused new copy; a changed one fires
        // with the old copy and clears it afterwards.
        if (!equals(this.pin, model)) {
            SensitiveCharSequence temp = this.pin;
            this.pin = model;
            firePropertyChange(PIN, temp, this.pin);
            if (temp != null) {
                temp.clear();
            }
        } else if (model != null) {
            model.clear();
        }
    }
    
    /**
     * Clears the held copy but keeps the reference, so getPin still returns that same object.
     */
    @Override
    public void clear() {
        if (pin != null) {
            pin.clear();
        }
    }
}
