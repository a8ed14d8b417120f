/*
 * Sends connection events to each listener in the order getListeners returns them. Each fire
 * method loops synchronously, so an exception from one listener stops delivery to the listeners
 * after it.
 */
package com.meldavex.rx.session;

class ConnectionListenerList extends AbstractListenerList<ConnectionListener> {

   void fireClientAccepted(int clientIndex) {
      for (ConnectionListener listener : getListeners()) {
         listener.clientAccepted(clientIndex);
      }
   }

   void fireClientRejected(String reason) {
      for (ConnectionListener listener : getListeners()) {
         listener.clientRejected(reason);
      }
   }

   void fireClientClosed(int clientIndex) {
      for (ConnectionListener listener : getListeners()) {
         listener.clientClosed(clientIndex);
      }
   }

}
