package com.meldavex.rx.launcher;

/**
 * Interface for username+domain portal credentials for
 * launching a console and/or session.
 *
 */
public interface DomainCredentials {
}
