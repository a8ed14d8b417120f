/*
 * Exposes one RepositorySession to remote callers by forwarding each interface call to it. The
 * tear-off is exported as soon as it is built, and it closes the session once it is unexported.
 * The interest methods pass their sets straight to the session, which throws IllegalStateException
 * if it was built without a listener. Command execution is serialized per tear-off, and commands
 * are cleared after every run. The current time comes from this server's clock.
 */
package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.query.RepositoryQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.AbstractTearOff;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * This is the server-side tear-off for
 * {@link RepositorySession}.
 */
public final class RepositorySessionTearOff extends AbstractTearOff
                                              implements IRepositorySession
{
  /**
   * Underlying repository session
   */
  private final RepositorySession session;

  /**
   * Constructs a {@code RepositorySessionTearOff} with the specified
   * parameters.
   *
   * @param session
   *             associated repository session
   */
  public RepositorySessionTearOff(final RepositorySession session)
  {
    this.session = session;
    // The session field is assigned before exporting, so any remote call that arrives after export
    // finds it set.
    export();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addCategoryInterest(final Set<? extends Class<? extends Identifiable>> categories) throws RXException
  {
    session.addCategoryInterest(categories);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeCategoryInterest(final Set<? extends Class<? extends Identifiable>> categories) throws RXException
  {
    session.removeCategoryInterest(categories);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <Type extends Identifiable> void addObjectInterest(final Class<Type> category,
                                                       final Set<UUID> ids) throws RXException
  {
    session.addIdInterest(category,ids);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <Type extends Identifiable> void removeObjectInterest(final Class<Type> category,
                                                          final Set<UUID> ids) throws RXException
  {
    session.removeIdInterest(category,ids);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nullable <Type extends Identifiable> Type getObject(final Class<Type> category,
                                                              final UUID id) throws RXException
  {
    return session.getObject(category,id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <Type> Type query(final RepositoryQuery<Type> query) throws RXException
  {
    return session.query(query);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void execute(final List<? extends RepositoryCommand> commands) throws RXException
  {
    try
    {
      session.execute(commands);
    }
    finally
    {
      // This runs in finally, so each command is cleared whether execution succeeds or throws
      // RXException.
      for (final RepositoryCommand command : commands)
        command.clear();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getCurrentTimeMS()
  {
    // Gives clients the server's wall-clock time rather than a time kept by the session.
    return System.currentTimeMillis();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void synchronize() throws RXException
  {
    // An empty command list still takes and releases the repository write lock. If the session has
    // a listener, it also waits for the resulting notification, so the call returns only after
    // earlier work under that lock is done.
    session.execute(Collections.emptyList());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void unexported()
  {
    super.unexported();
    // The session ignores repeated close calls. Closing drops its subscriptions and, if
    // configured, removes the objects it added.
    session.close();
  }
}
