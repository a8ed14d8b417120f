package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;

import java.util.List;

/**
 * Interface that must be implemented on the client side to listen for updates to repository contents.<br><br>
 * <p/>
 * When the client invokes {@link com.meldavex.rx.identifiable.repository.IRepositorySession#addCategoryInterest(java.util.Set)}
 * or {@link com.meldavex.rx.identifiable.repository.IRepositorySession#addObjectInterest(Class, java.util.Set)} the server will
 * begin to update the client on new or changed objects.
 *
 */
public interface IRepositoryListener extends Service {

  /**
   * Called from the notifier task on the manager's executor; the list may merge several
   * notifications and is never empty.
   */
  void objectsUpdated(List<RepositoryEvent> events) throws InvocationException;

}
