package com.meldavex.rx.xserver.clientconnector.datatypes;

import java.io.Serializable;

/**
 * A protocol item whose size on the wire depends on its contents. Readers use the size to step
 * through a list of such items.
 */
public interface IRawVariableLength extends Serializable {
    /**
     * @return the size of the item on the wire in bytes, padding included
     */
    int sizeInBytes();
}
