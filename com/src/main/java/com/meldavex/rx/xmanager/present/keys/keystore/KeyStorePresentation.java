/*
 * Common base type for key store presentations, declaring no members.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

public class KeyStorePresentation {
}
