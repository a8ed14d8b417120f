package com.meldavex.rx.xserver.dix.resource;

import java.io.Serializable;

/**
 * A resource type: its name, its data type and the resource classes it belongs to.
 */
public interface IResourceType extends Serializable {
    IResourceDataType getResourceDataType();

    String getResourceTypeName();

    /**
     * A type may be added to several classes; belongsToClass tests membership.
     */
    void addResourceClass(ResourceClass rClass);

    boolean belongsToClass(ResourceClass rClass);
}
