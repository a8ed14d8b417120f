/*
 * Marks an X type that is an array and exposes the X type of its elements.
 */
package com.meldavex.rx.xprotocol.apt.type;

public interface XArrayType<ComponentType extends XType> extends XType {

    public ComponentType getComponentType();
}
