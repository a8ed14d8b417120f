package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.query.RepositoryQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A session with an Identifiable repository.<br><br>
 * <p/>
 * The session allows the client to:
 * <ul>
 * <li>Query the contents of the repository</li>
 * <li>Add, update and remove repository entries</li>
 * <li>Register for notification about changes to repository entries</li>
 * </ul>
 *
 */
public interface IRepositorySession extends TearOff {

  /**
   * Express an interest in objects in the specified category.  Any time objects in that category are added or changed
   * the client will be notified.
   *
   * @param categories Specifies the category of objects to be monitored.
   */
  void addCategoryInterest(Set<? extends Class<? extends Identifiable>> categories) throws InvocationException, RXException;

  /**
   * De-express an interest in objects in the specified category. The client will no longer be notified when changes to
   * objects in the specified category.
   */
  void removeCategoryInterest(Set<? extends Class<? extends Identifiable>> categories) throws InvocationException, RXException;

  /**
   * Express an interest in specific object(s).  Any time one of the specified object(s) is added or changed the client
   * will be notified.
   */
  <Type extends Identifiable> void addObjectInterest(Class<Type> type, Set<UUID> ids) throws InvocationException, RXException;

  /**
   * De-express an interest in specific object(s).  The client will no longer be notified whenever one of the specified
   * object(s) is added or changed.
   */
  <Type extends Identifiable> void removeObjectInterest(Class<Type> type, Set<UUID> ids) throws InvocationException, RXException;

  /**
   * Loads the object with the specified id
   */
  @Nullable
  <Type extends Identifiable> Type getObject(Class<Type> type, UUID id) throws InvocationException, RXException;

  /**
   * Query a collection of objects contained in the repository
   */
  <Type> Type query(RepositoryQuery<Type> query) throws InvocationException, RXException;

  /**
   * Run a list of commands against the repository
   */
  void execute(List<? extends RepositoryCommand> commands) throws InvocationException, RXException;

  /**
   * Declares only InvocationException, unlike the repository operations.
   */
  long getCurrentTimeMS() throws InvocationException;

  /**
   * Declares RXException as well as InvocationException, like the repository operations.
   */
  void synchronize() throws InvocationException, RXException;
}
