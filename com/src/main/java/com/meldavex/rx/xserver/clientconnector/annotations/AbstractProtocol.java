package com.meldavex.rx.xserver.clientconnector.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * interface for common elements of the protocol data structures.  Classes using this annotation should
 * only have static methods and/or constants and no instance fields or methods.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface AbstractProtocol {

}
