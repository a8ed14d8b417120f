/*
 * Declares a type-level annotation that is kept in class files but not at runtime, holding three
 * boolean settings.
 */
package com.meldavex.rx.awtboot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface EqualsAndHashCodeDetectorPragma {
    boolean skipEquals() default true;
    boolean skipHashCode() default true;
    /**
     * Defaults to false, unlike the two skip flags above.
     */
    boolean allowMixedTypeComparisons() default false;
}
