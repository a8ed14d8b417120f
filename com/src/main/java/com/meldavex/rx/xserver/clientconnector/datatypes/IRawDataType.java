package com.meldavex.rx.xserver.clientconnector.datatypes;

import java.io.Serializable;

/**
 * Marks a protocol data type whose instances are immutable values of type T, compared by value.
 *
 * @param <T> the implementing type
 */
public interface IRawDataType<T extends IRawDataType<T>> extends Serializable {
}
