package com.meldavex.rx.xmanager.model.transfer;

/**
 * Transfer state of an object
 *
 */
public enum ObjectTransferState {
    /**
     * The object should not be included in a transfer operation
     */
    EXCLUDED,
    /**
     * The object should be included in a transfer operation
     */
    INCLUDED,
    /**
     * The object is included because another object refers to it
     */
    INCLUDED_BY_REFERENCE;
}
