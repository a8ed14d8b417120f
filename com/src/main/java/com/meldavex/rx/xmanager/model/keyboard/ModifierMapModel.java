/*
 * Models an X modifier map as eight rows, one per modifier kind, each holding up to four keysyms.
 * The rows are created once, kept in final fields and listed in modifierTable in ModifierType
 * declaration order. A single listener registered on every row recomputes nKeycodesPerModifier as
 * the largest row size whenever any row fires a property change. That setter in turn notifies this
 * model's own listeners only when the maximum actually moves.
 */
package com.meldavex.rx.xmanager.model.keyboard;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;

public class ModifierMapModel extends AbstractBean {
    public static final Property<ModifierMapModel, Integer> N_KEYCODES_PER_MODIFIER = Property.get(ModifierMapModel.class, Integer.class, "nKeycodesPerModifier");
    public static final Property<ModifierMapModel, MutableList<ModifierMapRow>> MODIFIER_TABLE =  Property.get(ModifierMapModel.class, MutableList.class, "modifierTable");

    /**
     * Starts at 0, which matches eight empty rows. Recalculation keeps it in step, so a value set
     * directly through the public setter lasts only until the next row change.
     */
    private int nKeycodesPerModifier;
    @NotNull private final ModifierMapRow shiftModifiers = new ModifierMapRow(ModifierType.SHIFT);
    @NotNull private final ModifierMapRow shiftLockModifiers = new ModifierMapRow(ModifierType.SHIFT_LOCK);
    @NotNull private final ModifierMapRow controlModifiers = new ModifierMapRow(ModifierType.CONTROL);
    @NotNull private final ModifierMapRow altModifiers = new ModifierMapRow(ModifierType.ALT);
    @NotNull private final ModifierMapRow modeSwitchModifiers = new ModifierMapRow(ModifierType.MODE_SWITCH);
    @NotNull private final ModifierMapRow mod3Modifiers = new ModifierMapRow(ModifierType.MOD3);
    @NotNull private final ModifierMapRow mod4Modifiers = new ModifierMapRow(ModifierType.MOD4);
    @NotNull private final ModifierMapRow mod5Modifiers = new ModifierMapRow(ModifierType.MOD5);
    /**
     * Holds the eight row objects added in the constructor. Recalculation reads the rows through
     * getModifierRow and the fields, not through this list, so the computed maximum does not
     * depend on the list's contents.
     */
    @NotNull private final MutableList<ModifierMapRow> modifierTable =  new MutableArrayList<ModifierMapRow>(8, "modifierMapModel.modifierTable");

    public ModifierMapModel() {
        modifierTable.add(shiftModifiers);
        modifierTable.add(shiftLockModifiers);
        modifierTable.add(controlModifiers);
        modifierTable.add(altModifiers);
        modifierTable.add(modeSwitchModifiers);
        modifierTable.add(mod3Modifiers);
        modifierTable.add(mod4Modifiers);
        modifierTable.add(mod5Modifiers);

        // One shared listener is enough because it ignores the event details and recomputes from
        // all rows each time.
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                recalculateKeycodesPerModifier();
            }
        };
        shiftModifiers.addPropertyChangeListener(listener);
        shiftLockModifiers.addPropertyChangeListener(listener);
        controlModifiers.addPropertyChangeListener(listener);
        altModifiers.addPropertyChangeListener(listener);
        modeSwitchModifiers.addPropertyChangeListener(listener);
        mod3Modifiers.addPropertyChangeListener(listener);
        mod4Modifiers.addPropertyChangeListener(listener);
        mod5Modifiers.addPropertyChangeListener(listener);
    }

    public final int getnKeycodesPerModifier() {
        return nKeycodesPerModifier;
    }

    public final void setnKeycodesPerModifier(final int nKeycodesPerModifier) {
        if (this.nKeycodesPerModifier != nKeycodesPerModifier) {
            int temp = this.nKeycodesPerModifier;
            this.nKeycodesPerModifier = nKeycodesPerModifier;
            firePropertyChange(N_KEYCODES_PER_MODIFIER, temp, this.nKeycodesPerModifier);
        }
    }

    public final ModifierMapRow getModifierRow(@NotNull final ModifierType type) {
        switch(type) {
            case SHIFT:
                return shiftModifiers;
            case SHIFT_LOCK:
                return shiftLockModifiers;
            case CONTROL:
                return controlModifiers;
            case ALT:
                return altModifiers;
            case MODE_SWITCH:
                return modeSwitchModifiers;
            case MOD3:
                return mod3Modifiers;
            case MOD4:
                return mod4Modifiers;
            case MOD5:
                return mod5Modifiers;
            // Unreachable with the eight current constants; it is hit only if ModifierType gains a
            // constant without a matching row here.
            default:
                throw new RuntimeException("unknown modifier type:" + type);
        }
    }

    @NotNull
    public final MutableList<ModifierMapRow> getModifierTable() {
        return modifierTable;
    }

    private void recalculateKeycodesPerModifier() {
        int maxKeySyms = 0;

        for (ModifierType type : ModifierType.values()) {
            // For example, a Shift row with two keysyms, a Control row with one and the rest empty
            // gives 2. Clearing one Shift keysym drops the maximum to 1 and fires
            // N_KEYCODES_PER_MODIFIER.
            maxKeySyms = Math.max(maxKeySyms, getModifierRow(type).size());
        }
        setnKeycodesPerModifier(maxKeySyms);
    }
}
