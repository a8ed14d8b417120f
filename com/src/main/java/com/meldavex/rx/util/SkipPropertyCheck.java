package com.meldavex.rx.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify that this field should skip property checks, by default
 * checks of fields are skipped, but getters and setters are checked
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface SkipPropertyCheck
{
    /**
     * Allow tool to skip property check
     * @return true if we should not do property check, false if we should
     */
    boolean checkProperty() default true;

    /**
     * Is the default visibility being in a custom read/write property class
     * if false we must only be accessed from within the class in developer files
     * @return true the check suppression is allowed in custom classes, false otherwise
     */
    boolean checkPropertyDeclaredClass() default true;

    /**
     * Allow tool to skip property check on the field if it is being relied upon in tests
     * @return true if we should not do property check, false if we should
     */
    boolean checkField() default false;

    /**
     * Allow tool to skip property check on the getter if it is being relied upon in tests
     * @return true if we should not do property check, false if we should
     */
    boolean checkGetter() default false;

    /**
     * Allow tool to skip property check on the setter if it is being relied upon in tests
     * @return true if we should not do property check, false if we should
     */
    boolean checkSetter() default false;
}
