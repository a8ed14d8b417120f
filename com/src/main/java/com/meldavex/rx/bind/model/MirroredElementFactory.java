/*
 * Builds one destination element from each source element it is given.
 */
package com.meldavex.rx.bind.model;

public interface MirroredElementFactory<SourceType, DestinationType> {
    public DestinationType create(SourceType source);

}
