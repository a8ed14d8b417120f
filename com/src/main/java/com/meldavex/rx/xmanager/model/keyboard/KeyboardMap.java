/*
 * A keyboard layout model that holds the key mappings used outside typing, the keysyms to type,
 * macros, reserved keycodes and one modifier map. It exposes them both as bindable properties and
 * through the KeymapDefinition getters. Every collection field is final and handed out directly,
 * so callers edit it in place rather than replacing it. The one exception is getTypingDefinitions,
 * which returns a copy. Equality and hashing combine the superclass state with all four
 * collections and the modifier map.
 */
package com.meldavex.rx.xmanager.model.keyboard;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.set.MutableHashSet;
import com.meldavex.rx.bind.model.set.MutableSet;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.KeymapDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class KeyboardMap extends AbstractIdentifiableModel implements KeymapDefinition {
    public static final UUID DEFAULT_UUID = UUID.fromString("5751f152-2931-4000-a3fe-3b606aa042ae");

    /**
     * Each descriptor's name string matches a field and getter name below, and the raw
     * MutableList.class or MutableSet.class token carries no element type, so the declared generic
     * type is the only place it is stated.
     */
    public static final Property<KeyboardMap, MutableList<MappedKeyEntry>> MAPPED_KEYS = Property.get(KeyboardMap.class, MutableList.class, "mappedKeys");
    public static final Property<KeyboardMap, MutableSet<XKeySym>> INCLUDED_X_KEYSYMS = Property.get(KeyboardMap.class, MutableSet.class, "includedXKeySyms");
    public static final Property<KeyboardMap, MutableList<MacroEntry>> KEYBOARD_MACROS = Property.get(KeyboardMap.class, MutableList.class, "keyboardMacros");
    public static final Property<KeyboardMap, MutableList<Integer>> RESERVED_KEYCODES = Property.get(KeyboardMap.class, MutableList.class, "reservedKeycodes");

    /**
     * The name here matches getModifierMapModel, although getModifierMap returns the same object.
     */
    public static final Property<KeyboardMap, ModifierMapModel> MODIFIER_MAP = Property.get(KeyboardMap.class, ModifierMapModel.class, "modifierMapModel");

    @NotNull
    private final MutableList<MappedKeyEntry> mappedKeys = new MutableIdentityArrayList<MappedKeyEntry>("KeyboardMap.mappedKeys");

    @NotNull
    private final MutableSet<XKeySym> includedXKeySyms = new MutableHashSet<XKeySym>("KeyboardMap.includedXKeySyms");

    @NotNull
    private final MutableList<MacroEntry> keyboardMacros = new MutableIdentityArrayList<MacroEntry>("KeyboardMap.keyboardMacros");

    @NotNull
    private final MutableList<Integer> reservedKeycodes = new MutableIdentityArrayList<Integer>("KeyboardMap.reservedKeycodes");

    @NotNull
    private final ModifierMapModel modifierMapModel;

    /**
     * Each map starts with empty collections and its own new ModifierMapModel, so two maps created
     * with the same id can still differ in equals once their contents are edited.
     */
    public KeyboardMap(final UUID id) {
        super(id, "");
        modifierMapModel = new ModifierMapModel();
    }

    @NotNull
    public final MutableList<MappedKeyEntry> getMappedKeys() {
        return mappedKeys;
    }

    @NotNull
    public final MutableSet<XKeySym> getIncludedXKeySyms() {
        return includedXKeySyms;
    }

    @Override
    @NotNull
    public final MutableList<MacroEntry> getKeyboardMacros() {
        return keyboardMacros;
    }

    @Override
    @NotNull
    public final MutableList<Integer> getReservedKeycodes() {
        return reservedKeycodes;
    }

    @NotNull
    public final ModifierMapModel getModifierMapModel() {
        return modifierMapModel;
    }

    @Override
    public final ModifierMapModel getModifierMap() {
        return modifierMapModel;
    }

    @Override
    public String toString() {
        // Shows the name kept by the superclass, so a map whose name was never set prints the
        // value passed in the constructor.
        return getName();
    }

    @Override
    public List<MappedKeyEntry> getNonTypingDefinitions() {
        // Returns the live list, so edits made through this result change the model, unlike
        // getTypingDefinitions.
        return mappedKeys;
    }

    @Override
    public Set<XKeySym> getTypingDefinitions() {
        // The result is a fresh HashSet, so callers may change it without touching
        // includedXKeySyms, and later edits to the model do not appear in it.
        return new HashSet<XKeySym>(includedXKeySyms);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means an instance of a subclass never equals a plain KeyboardMap,
        // which keeps the comparison symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if(!super.equals(obj)) {
            return false;
        }

        final KeyboardMap that = (KeyboardMap) obj;
        if(!includedXKeySyms.equals(that.includedXKeySyms)) {
            return false;
        }
        if(!keyboardMacros.equals(that.keyboardMacros)) {
            return false;
        }
        if(!mappedKeys.equals(that.mappedKeys)) {
            return false;
        }
        if(!reservedKeycodes.equals(that.reservedKeycodes)) {
            return false;
        }
        if(!modifierMapModel.equals(that.modifierMapModel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields that equals compares, each step multiplying by 31, so equal
        // maps get equal hashes as long as each collection's hashCode agrees with its equals.
        int result = super.hashCode();
        result = 31 * result + mappedKeys.hashCode();
        result = 31 * result + includedXKeySyms.hashCode();
        result = 31 * result + keyboardMacros.hashCode();
        result = 31 * result + reservedKeycodes.hashCode();
        result = 31 * result + modifierMapModel.hashCode();
        return result;
    }
}
