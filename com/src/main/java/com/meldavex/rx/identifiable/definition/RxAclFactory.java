package com.meldavex.rx.identifiable.definition;

/**
 * Factory interface for creating ACLs.
 */
public interface RxAclFactory {
    /**
     * Implementations choose the owner and the starting entries, as the RxAclElement factories do.
     */
    RxAclElement create();
}
