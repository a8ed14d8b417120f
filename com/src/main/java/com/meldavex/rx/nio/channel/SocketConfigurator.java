/*
 * Sets options on a Socket, failing with SocketException.
 */
package com.meldavex.rx.nio.channel;

import java.net.Socket;
import java.net.SocketException;

public interface SocketConfigurator {
  void configure(Socket socket) throws SocketException;
}
