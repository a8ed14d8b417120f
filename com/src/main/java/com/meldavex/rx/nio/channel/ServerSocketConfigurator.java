/*
 * Extends socket setup to listening ServerSockets as well.
 */
package com.meldavex.rx.nio.channel;

import java.net.ServerSocket;
import java.net.SocketException;

public interface ServerSocketConfigurator extends SocketConfigurator {
  void configure(ServerSocket socket) throws SocketException;
}
