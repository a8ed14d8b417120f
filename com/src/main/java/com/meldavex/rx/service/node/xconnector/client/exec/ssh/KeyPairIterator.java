package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;

import org.jetbrains.annotations.Nullable;

/**
 * Callers keep calling getNext until it returns null. Because this is a Service, calls can also
 * fail with InvocationException.
 */
public interface KeyPairIterator extends Service {
  /**
   * Gets the next keyPair in the list.
   *
   * @return Null if there are no more key pairs to try.
   */
  @Nullable
  KeyPair getNext() throws RXException, InvocationException;
}
