package com.meldavex.rx.xserver.dix.grab.passive;

import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.grab.keybutton.EnterFocusCode;
import com.meldavex.rx.xserver.dix.grab.keybutton.IKeyButtonCodes;
import com.meldavex.rx.xserver.dix.grab.keybutton.MultipleButtons;
import com.meldavex.rx.xserver.dix.grab.keybutton.MultipleKeys;
import com.meldavex.rx.xserver.dix.grab.keybutton.SingleButton;
import com.meldavex.rx.xserver.dix.grab.keybutton.SingleKey;
import com.meldavex.rx.xserver.dix.grab.modifiers.IModifiers;
import com.meldavex.rx.xserver.dix.grab.modifiers.MultipleModifierCombinations;
import com.meldavex.rx.xserver.dix.grab.modifiers.SingleModifierCombination;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The <code>PassiveTrigger</code> object is responsible for tracking
 * exactly what "conditions" causes a passive grab to be triggered.
 */
public class PassiveTrigger implements Serializable {
    @NotNull public final IModifiers modifiers;
    @NotNull public final IKeyButtonCodes keyButton;

    @NotNull
    public static PassiveTrigger keyFactory(Set<ModifierKeyOrButton> pModifiers, @Nullable KeyCode code) {
        IModifiers modifierSet = modifierSetFactory(pModifiers);
        // A null key code means any key.
        IKeyButtonCodes codeSet = code==null ? new MultipleKeys() : new SingleKey(code);
        return new PassiveTrigger(modifierSet, codeSet);
    }

    public static PassiveTrigger buttonFactory(Set<ModifierKeyOrButton> pModifiers, int code) {
        IModifiers modifierSet = modifierSetFactory(pModifiers);
        // Button 0 means any button.
        IKeyButtonCodes codeSet = code==0 ? new MultipleButtons() : new SingleButton(code);
        return new PassiveTrigger(modifierSet, codeSet);
    }

    public static PassiveTrigger enterFocusFactory(Set<ModifierKeyOrButton> pModifiers, int code) {
        IModifiers modifierSet = modifierSetFactory(pModifiers);
        // An enter/focus trigger always has exactly one code.
        return new PassiveTrigger(modifierSet, new EnterFocusCode(code));
    }

    private static IModifiers modifierSetFactory(Set<ModifierKeyOrButton> pModifiers) {
        // Only a set equal to AnySet means every combination; any other set, including an empty
        // one, is a single combination.
        return pModifiers.equals(ModifierKeyOrButton.AnySet) ?
            new MultipleModifierCombinations() :
            new SingleModifierCombination(pModifiers);
    }

    public PassiveTrigger(@NotNull IModifiers pModifiers, @NotNull IKeyButtonCodes pKey) {
        modifiers=pModifiers;
        keyButton=pKey;
    }

    /**
     * Checks whether both the modifiers and the key/button codes of this trigger overlap those of the other.
     *
     * @param other The other grab to compare this trigger with.
     * @return True if the triggers overlap, otherwise false.
     */
    public boolean isOverlaps(PassiveTrigger other) {
        // Both parts must overlap: the same key under two different single modifier combinations
        // does not overlap.
        return modifiers.isOverlaps(other.modifiers) && keyButton.isOverlaps(other.keyButton);
    }

    
    /**
     * Calculates if this trigger supersedes the other trigger, i.e. both its modifiers and its
     * key/button codes supersede those of the other.
     * For example, a grab on a keycode + any modifier supersedes a grab on the same keycode with a single
     * modifier combination.
     *
     * @param other The other grab to compare this trigger with.
     * @return True if this trigger supersedes the other, otherwise false.
     */
    public boolean isSupersedes(PassiveTrigger other) {
        // Both parts must supersede; covering more keys but fewer modifier combinations is not
        // enough.
        return modifiers.isSupersedes(other.modifiers) && keyButton.isSupercedes(other.keyButton);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PassiveTrigger that = (PassiveTrigger) o;

        // Equality is structural over both parts, matching hashCode.
        return keyButton.equals(that.keyButton) && modifiers.equals(that.modifiers);
    }

    @Override
    public int hashCode() {
        int result = modifiers.hashCode();
        result = 31 * result + keyButton.hashCode();
        return result;
    }
}
