package com.meldavex.rx.launcher;

/**
 * Credentials that carry no data.
 *
 */
public class EmptyCredentials implements DomainCredentials {
}
