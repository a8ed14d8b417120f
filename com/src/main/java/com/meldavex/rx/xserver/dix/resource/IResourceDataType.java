package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.structures.XID;

/**
 * The data type of a resource manages the data pointed to by the resource and includes
 * the delete function for the resource.
 */
public interface IResourceDataType {
    /**
     * Releases what the resource's value holds when the resource is deleted.
     */
    void delete(Resource resource, XID id);
}
