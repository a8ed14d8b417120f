/*
 * Wraps a HostNodeForUser with a reference count that starts at 1. addReference increments the
 * count, and release forwards to the delegate only when the count reaches zero. isClosed reports
 * whether the invocation client behind this object is closed.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;

import org.jetbrains.annotations.NotNull;

public class SharedHostNodeForUser extends HostNodeForUserDecorator {

  @NotNull
  public static SharedHostNodeForUser getInstance(HostNodeForUser nodeForUser) throws RXException {
    return new SharedHostNodeForUser(nodeForUser);
  }

  private int references = 1;

  public SharedHostNodeForUser(HostNodeForUser delegate) {
    super(delegate);
  }

  public boolean isClosed() {
    InvocationClient client = InvocationEndPointFactory.getClientForService(this);
    return client.isClosed();
  }

  public synchronized void addReference() throws IllegalStateException {
    // A count of zero means the delegate has already been released, so new references are refused.
    if (references == 0) {
      throw new IllegalStateException("SharedPeerDomainForGuest already released");
    }
    references++;
  }

  @Override
  public synchronized void release() throws InvocationException {
    references--;
    // For example, after one addReference the count is 2. The first release leaves 1, and the
    // second reaches 0 and releases the delegate.
    if (references == 0) {
      super.release();
    }
  }
}
