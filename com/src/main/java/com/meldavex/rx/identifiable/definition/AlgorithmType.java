package com.meldavex.rx.identifiable.definition;

/**
 * Interface implement by the different algorithm types.
 */
public interface AlgorithmType<Type extends Enum> {
    /** Indicates if this type is approved for FIPS */
    boolean isFips();

    /** Returns the actual value of this algorithm type. */
    Type getEnumValue();

    /** Returns the user facing name for this algorithm type. */
    String getName();
}
