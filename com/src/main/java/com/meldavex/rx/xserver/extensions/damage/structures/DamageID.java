/*
 * Identifier type for damage objects, giving "DAMAGE" as its name when converted to a string name.
 */
package com.meldavex.rx.xserver.extensions.damage.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class DamageID extends XID {
    public DamageID(int value) {
        super(value);
    }

    @Override
    @NotNull
    public String toStringName() {
        return "DAMAGE";
    }
}
