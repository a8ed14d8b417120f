package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

/**
 * Class that represents key row entry of keyboard mapping as they might present at design time. This class basically a simple
 * structure that includes {@link VirtualKeyAndLocation} and information whether containing key is reserved or not.
 */
public class KeyOrReservedRowEntry {

    /**
     * The key may be null for an empty row position; the reserved flag is stored independently of
     * it, so a row with no key can still be marked reserved.
     */
    private final VirtualKeyAndLocation key;
    private final boolean reserved;

    /**
     * Creates new instance of the row entry.
     * @param key actual key contained in row, can be null.
     * @param reserved whether associated key (if any) is reserved or not.
     */
    public KeyOrReservedRowEntry(VirtualKeyAndLocation key, boolean reserved) {
        this.key = key;
        this.reserved = reserved;
    }

    /**
     * Returns key contained in this row entry. Can return null if no key is associated with this row position.
     * @return key in this row entry.
     */
    public VirtualKeyAndLocation getKey() {
        return key;
    }

    /**
     * Returns whether associated key contained in the row is reserved or not.
     * @return whether a key is reserved.
     */
    public boolean isReserved() {
        return reserved;
    }

}
