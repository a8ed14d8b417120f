/*
 * Callbacks for a client accepted by index, rejected with an error, or closed.
 */
package com.meldavex.rx.session;

public interface ConnectionListener {
   void clientAccepted(int clientIndex);

   void clientRejected(String error);

   void clientClosed(int clientIndex);
}
