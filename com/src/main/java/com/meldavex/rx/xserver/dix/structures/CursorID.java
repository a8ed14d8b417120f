/*
 * XID subtype whose toStringName label is "CUR".
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class CursorID extends XID {
    public CursorID(int id) {
        super(id);
    }

    @Override
    @NotNull
    public String toStringName() {
        return "CUR";
    }
}
