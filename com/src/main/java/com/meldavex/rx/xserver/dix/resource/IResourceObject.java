package com.meldavex.rx.xserver.dix.resource;

/**
 * A marker interface for objects that are held as resource values.
 */
public interface IResourceObject {
}
