package com.meldavex.rx.rmi2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies an interface as a service interface.  This identifies a service interface for the purpose of RMI.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceInterface
{
   /**
    * Whether the service interface can be called from a remote client.
    */
   boolean remotable() default true;
}
