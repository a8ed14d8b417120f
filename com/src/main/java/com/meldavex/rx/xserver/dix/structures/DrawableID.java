/*
 * XID subtype whose toStringName label is "DRW".
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class DrawableID extends XID {
    public DrawableID(int id) {
        super(id);
    }

    @Override
    @NotNull
    public String toStringName() {
        return "DRW";
    }
}
