/*
 * XID subtype whose toStringName label is "BAR".
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class BarrierID extends XID {
    public BarrierID(int id) {
        super(id);
    }

    @Override
    @NotNull
    public String toStringName() {
        return "BAR";
    }
}
