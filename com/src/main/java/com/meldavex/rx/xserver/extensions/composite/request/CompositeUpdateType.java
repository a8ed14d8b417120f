/*
 * The two update modes a redirect can use, compared by identity in redirect references.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

public enum CompositeUpdateType {
    Automatic,
    Manual
}
