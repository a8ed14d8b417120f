package com.meldavex.rx.awtboot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field which is intentionally left out of an object's equals/hashCode.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface OmitFromEqualsAndHashCode
    {
    }
