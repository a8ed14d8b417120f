/*
 * Lifecycle stages of a client connector, from initial setup to shutdown.
 */
package com.meldavex.rx.session;

public enum ClientConnectorState {
   INITIAL,
   STARTING,
   RUNNING,
   RESETTING,
   SHUTDOWN
}
