package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryObjectCommand;
import com.meldavex.rx.identifiable.repository.event.ObjectAddedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectChangedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectRemovedEvent;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.identifiable.repository.query.RepositoryQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.AbstractServer;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationCommunicationsException;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.util.CompletedFuture;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a simple way for a client to subscribe to a repository session and apply a command-based
 * mechanism to update a bean and submit changes to the repository.  By utilizing this class, the
 * client is relieved of having to apply and roll back events triggered by it's own command
 * synchronization with the repository. 
 */
public class BeanEditor implements DomainTimeToLocalTime {
	
	private static final Logger logger = LogManager.getLogger();

	private final RepositorySessionFactoryForSubject repositorySessionFactory;
	@NotNull
	private final Lock lock = new ReentrantLock();
	private IRepositorySession repositorySession;
	private BeanEditorRepositoryListener repositoryListener;
	private final LinkedList<EditorTransaction> transactions = new LinkedList<>();
	private final Map<UUID, Identifiable> objectsInRepository = new HashMap<>();
	private long domainTimeSkew;
	private long lastDomainTimeSkewUpdate;
	/**
	 * The interval is 300,000 ms.
	 */
	private static final long domainTimeSkewUpdateInterval = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
	private ExecutorService executor;
	private boolean dirty = false;

	public BeanEditor(RepositorySessionFactoryForSubject repositorySessionFactory) {
		this.repositorySessionFactory = repositorySessionFactory;
	}

	public long convertDomainTimeToLocalTime(long domainTime) {
		lock.lock();
		try {
			// Skew is server time minus client time, so subtracting it maps domain time onto this
			// clock. With a skew of 500, domain time 2,000,500 becomes local 2,000,000. Until the
			// first skew update, the skew is 0 and domain time passes through unchanged.
			return domainTime - domainTimeSkew;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Executes a task in the repository executor thread to subscribe to the repository.  If the task
	 * completes in exception, then the repository will <em>not</em> be disconnected automatically;
	 * You must call disconnect() yourself.
	 * 
	 * @return a Future that has completed when the connection attempt has completed
	 * 
	 * @throws IllegalStateException if already connected
	 */
	public Future<Void> connect() throws IllegalStateException {
		lock.lock();
		try {
			// A non-null executor is what "connected" means here. It is set before the connect
			// task has run, so later calls can queue work while the session is still null.
			if (executor != null) {
				throw new IllegalStateException("Already connected");
			}
			
			// One core thread and one maximum thread make every submitted task run one at a time,
			// in submission order. ExecutableCallable relies on this to find its transaction at
			// the head of the queue.
			executor = ThreadPoolExecutorFactory.build(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					new NamedThreadFactory("BeanEditor", true), true);

			return executor.submit(new Callable<Void>() {
				@Nullable
				public Void call() throws RXException {
					try {
						InvocationEndPoint endPoint = InvocationEndPointFactory.getClientForService(repositorySessionFactory);
						BeanEditorRepositoryListener listener = new BeanEditorRepositoryListener(endPoint);
						// The listener is created and stored before the session is requested,
						// because the session is opened with it. Events arriving during connect
						// find a null session and skip the skew refresh.
						setRepositoryListener(listener);
						IRepositorySession session = repositorySessionFactory.getRepositorySession(false, true, listener);
						setRepositorySession(session);
						return null;
					} catch (InvocationException e) {
						throw RXException.create(e, repositorySessionFactory);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Shuts down the executor and will attempt to close the repository session, if any.  A
	 * Future is returned to allow clients to wait for the disconnect operation to complete.
	 */
	public Future<Void> disconnect() throws IllegalStateException {
		lock.lock();
		try {
			if (executor != null) {
				// The disconnect task is queued behind any pending work, so already queued
				// transactions still run against the open session before it is released.
				Future<Void> future = executor.submit(new Callable<Void>() {
					@Nullable
					public Void call() {
						IRepositorySession session = getRepositorySession();
						if (session != null) {
							InvocationCloser.release(session);
							setRepositorySession(null);
						}
						BeanEditorRepositoryListener listener = getRepositoryListener();
						if (listener != null) {
							setRepositoryListener(null);
							listener.shutdown();
						}
						return null;
					}
				});
				executor.shutdown();
				// The executor is cleared at once, so calls made while disconnect is still running
				// fail with "Not connected". shutdown() still lets queued tasks finish.
				executor = null;
				return future;
			} else {
				return new CompletedFuture<>(null);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Adds categories to the interest set of this editor's session.
	 * 
	 * @param categories the new set of categories in which to register interest
	 * @return a Future that completes when the call completes remotely 
	 */
	public Future<Void> addCategoryInterest(final Set<? extends Class<? extends Identifiable>> categories) {
		lock.lock();
		try {
			if (executor == null) {
				throw new IllegalStateException("Not connected");
			}
			return executor.submit(new Callable<Void>() {
				@Nullable
				public Void call() throws RXException {
					IRepositorySession session = getRepositorySession();
					try {
						if (session == null) {
							throw new IllegalStateException("Not connected");
						}
						session.addCategoryInterest(categories);
						return null;
					} catch (InvocationException e) {
						throw RXException.create(e, session);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes categories from the interest set of this editor's session.
	 * 
	 * @param categories the new set of categories in which to unregister interest
	 * @return a Future that completes when the call completes remotely 
	 */
	public Future<Void> removeCategoryInterest(final Set<? extends Class<? extends Identifiable>> categories) {
		lock.lock();
		try {
			if (executor == null) {
				throw new IllegalStateException("Not connected");
			}
			return executor.submit(new Callable<Void>() {
				@Nullable
				public Void call() throws RXException {
					IRepositorySession session = getRepositorySession();
					try {
						if (session == null) {
							throw new IllegalStateException("Not connected");
						}
						session.removeCategoryInterest(categories);
						return null;
					} catch (InvocationException e) {
						throw RXException.create(e, session);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Submits a command to the repository using the executor thread.
	 * 
	 * @param command the command to submit
	 * @return a Future that will signal completion of the command
	 * 
	 * @throws IllegalStateException if not connected 
	 */
	public Future<Void> execute(RepositoryCommand command) {
		return execute(Collections.singletonList(command));
	}

	/**
	 * Submits a collection of commands to the repository using the executor thread.  Each command will
	 * be executed in order. 
	 * 
	 * @param commands the commands to submit
	 * @return a Future that will signal completion of all of the command
	 * 
	 * @throws IllegalStateException if not connected 
	 */
	public Future<Void> execute(List<? extends RepositoryCommand> commands) {
		lock.lock();
		try {
			if (executor == null) {
				// Commands are cleared here as well, so every command handed to execute is cleared
				// whether or not it ran.
				for (RepositoryCommand command : commands) {
					command.clear();
				}
				throw new IllegalStateException("Not connected");
			}
			
			for (RepositoryCommand command : commands) {
				// Each command is checked against the transactions already queued and the known
				// objects, not against other commands in the same batch. A failing command throws
				// before anything in the batch is queued.
				boolean valid = validateCommand(command);
				if (!valid) {
					throw new IllegalStateException("Invalid command: " + command);
				}
			}
			EditorTransaction transaction = new EditorTransaction(commands);
			// The transaction is appended and submitted under the same lock, so queue order always
			// matches executor order.
			transactions.add(transaction);
			logger.debug("Queued transaction: {}", transaction);
			
			// An empty batch is still queued and submitted but does not mark the editor dirty.
			if (commands.size() > 0) {
				setDirty(true);
			}
	
			return executor.submit(new ExecutableCallable(transaction, commands));
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Submits a query to the repository using the executor thread. 
	 * 
	 * @param query the query to submit
	 * @return a Future that will return the result of the query
	 * @param <ResultType> based on the RepositoryQuery
	 * 
	 * @throws IllegalStateException if not connected 
	 */
	public <ResultType> Future<ResultType> query(final RepositoryQuery<ResultType> query) {
		lock.lock();
		try {
			if (executor == null) {
				throw new IllegalStateException("Not connected");
			}
			return executor.submit(new Callable<ResultType>() {
				public ResultType call() throws RXException {
					IRepositorySession session = getRepositorySession();
					try {
						return session.query(query);
					} catch (InvocationException e) {
						throw RXException.create(e, session);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Submits a synchronization ("ping") command to the repository using the executor thread. 
	 * 
	 * @return a Future that signals that the synchronization call is complete
	 * 
	 * @throws IllegalStateException if not connected 
	 */
	public Future<Void> synchronize() {
		lock.lock();
		try {
			if (executor == null) {
				throw new IllegalStateException("Not connected");
			}
			return executor.submit(new Callable<Void>() {
				@Nullable
				public Void call() throws RXException {
					IRepositorySession session = getRepositorySession();
					try {
						session.synchronize();
						return null;
					} catch (InvocationException e) {
						throw RXException.create(e, session);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	private void setDomainTimeSkew(long domainTimeSkew) {
		lock.lock();
		try {
			this.domainTimeSkew = domainTimeSkew;
			lastDomainTimeSkewUpdate = Time.milliTime();
		} finally {
			lock.unlock();
		}
	}

	private boolean isDomainTimeSkewStale() {
		lock.lock();
		try {
			return lastDomainTimeSkewUpdate < (Time.milliTime() - domainTimeSkewUpdateInterval);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Rolls back a transaction and any dependent transactions.
	 * 
	 * @param transaction the transaction to roll back
	 */
	protected void rollbackTransaction(EditorTransaction transaction) {
		// Rollback events are keyed by object id, so an object touched by several rolled-back
		// transactions yields one event.
		Map<UUID, RepositoryEvent> eventsById = new HashMap<>();
		lock.lock();
		try {
			List<EditorTransaction> rollbacks = new ArrayList<>();
			rollbacks.add(transaction);
			// Every transaction queued after this one counts as dependent, whether or not it
			// touches the same objects.
			rollbacks.addAll(getDependentTransactions(transaction));
			for (EditorTransaction rollback : rollbacks) {
				EditorTransaction.State state = rollback.getState();
				if (state == EditorTransaction.State.PENDING) {
					logger.debug("Rolling back editor transaction: {}", transaction);
					// Only pending transactions contribute rollback events. Rolled-back ones are
					// skipped without a message.
					rollback.addRollbackEvents(eventsById, objectsInRepository);
				} else if (state == EditorTransaction.State.COMMITTED) {
					logger.warn("Attempt to rollback already committed editor transaction: " + transaction);
				}
			}
		} finally {
			lock.unlock();
		}

		// Events are applied after the lock is released, unless the caller already holds it, as
		// handleEvents does.
		processEvents(eventsById.values());
	}

	/**
	 * Processes the given events sent in response to some transaction, either internal or external.  The
	 * events will be applied to a map of objects that parallels changes in the local repository.  The
	 * map will be checked for possible conflicts with existing transactions, and any conflicting transactions
	 * will be canceled, and a full set of rollback events compiled.  Finally, this method will call 
	 * {@link #processEvents(Collection)} to allow the callee to apply the given events appropriately to the
	 * view/model.
	 * 
	 * @param events all events that originated from some transaction
	 */
	protected void handleEvents(Collection<RepositoryEvent> events) {
		lock.lock();
		try {
			// The object map is updated before conflicts are checked, so rollback events are built
			// from the state the incoming events produced.
			updateObjectMap(events);
			EditorTransaction conflict = getFirstConflictingTransaction(events);
			if (conflict != null) {
				// Only the first conflicting transaction is named, but every later transaction is
				// rolled back with it as a dependent. Its rollback events are processed here,
				// still under the lock, before the incoming events.
				rollbackTransaction(conflict);
			}
		} finally {
			lock.unlock();
		}
		processEvents(events);
	}

	/**
	 * Applies the given events to the client's model. 
	 * 
	 * @param events all events to apply to the model
	 */
	protected void processEvents(Collection<RepositoryEvent> events) {
		// Do nothing
	}

	private IRepositorySession getRepositorySession() {
		lock.lock();
		try {
			return repositorySession;
		} finally {
			lock.unlock();
		}
	}

	private void setRepositorySession(@Nullable IRepositorySession repositorySession) {
		lock.lock();
		try {
			this.repositorySession = repositorySession;
		} finally {
			lock.unlock();
		}
	}

	private BeanEditorRepositoryListener getRepositoryListener() {
		lock.lock();
		try {
			return repositoryListener;
		} finally {
			lock.unlock();
		}
	}

	private void setRepositoryListener(@Nullable BeanEditorRepositoryListener repositorySession) {
		lock.lock();
		try {
			this.repositoryListener = repositorySession;
		} finally {
			lock.unlock();
		}
	}

	private boolean validateCommand(RepositoryCommand command) {
		if (command instanceof RepositoryObjectCommand) {
			RepositoryObjectCommand objectCommand = (RepositoryObjectCommand)command;
			RepositoryCommand prevCommand = null;
			// Newest transactions are searched first and the search stops at the first one holding
			// a command for this id, so the latest queued command decides validity.
			for (Iterator<EditorTransaction> iterator = transactions.descendingIterator(); iterator.hasNext() && prevCommand == null;) {
				EditorTransaction transaction = iterator.next();
				prevCommand = transaction.getCommand(objectCommand.getId());
			}
			// After a queued add, a second add is invalid. After a queued remove, a change or
			// remove is invalid, but a new add is allowed.
			if (prevCommand != null) {
				if (objectCommand instanceof AddObjectCommand) {
					return !(prevCommand instanceof AddObjectCommand);
				} else if (objectCommand instanceof ChangeObjectCommand) {
					return !(prevCommand instanceof RemoveObjectCommand);
				} else if (objectCommand instanceof RemoveObjectCommand) {
					return !(prevCommand instanceof RemoveObjectCommand);
				}
			} else {
				// With nothing queued for the id, validity depends on whether the repository
				// currently holds the object.
				if (objectCommand instanceof AddObjectCommand) {
					return !objectsInRepository.containsKey(objectCommand.getId());
				} else if (objectCommand instanceof ChangeObjectCommand) {
					return objectsInRepository.containsKey(objectCommand.getId());
				} else if (objectCommand instanceof RemoveObjectCommand) {
					return objectsInRepository.containsKey(objectCommand.getId());
				}
			}
		}
		// Commands that are not object commands are always accepted.
		return true;
	}

	/**
	 * Updates the map of objects for this client, which is used to validate subsequent commands
	 */
	private void updateObjectMap(Collection<RepositoryEvent> events) {
		for (RepositoryEvent event : events) {
			if (event instanceof ObjectAddedEvent) {
				// Added and changed objects are both stored as the latest known copy.
				objectsInRepository.put(event.getObject().getId(), event.getObject());
			} else if (event instanceof ObjectChangedEvent) {
				objectsInRepository.put(event.getObject().getId(), event.getObject());
				// Queued change commands for the same id take the version the repository just
				// assigned, so they are not sent with an older version.
				updateVersionsIfSelfInduced(event);
			} else if (event instanceof ObjectRemovedEvent) {
				objectsInRepository.remove(event.getId());
			}
		}
	}

	/**
	 * Updates the objects of queued change commands to match the version assigned by the remote
	 * repository for a self-induced change
	 */
	private void updateVersionsIfSelfInduced(RepositoryEvent event) {
		if (event.isSelfInduced() && !transactions.isEmpty()) {
			if (event.getObject() instanceof Versioned) {
				int version = ((Versioned)event.getObject()).getVersion();
				for (EditorTransaction transaction : transactions) {
					RepositoryCommand command = transaction.getCommand(event.getId());
					if (command instanceof ChangeObjectCommand) {
						Identifiable object  = ((ChangeObjectCommand)command).getObject();
						if (object instanceof Versioned) {
							((Versioned)object).setVersion(version);
						} else {
							logger.warn("Mismatching categories (" + event + ", " + command + ") for the same id: " + event.getId());
						}
					}
				}
			}
		}
	}

	@Nullable
	private EditorTransaction getFirstConflictingTransaction(Collection<RepositoryEvent> events) {
		for (EditorTransaction transaction : transactions) {
			if (transaction.isConflict(events)) {
				return transaction;
			}
		}
		return null;
	}
	
	/**
	 * This returns the transactions after the given one in queue order, or an empty list if it is
	 * not queued.
	 */
	private List<EditorTransaction> getDependentTransactions(EditorTransaction transaction) {
		List<EditorTransaction> dependents = null;
		for (EditorTransaction tx : transactions) {
			if (dependents == null) {
				if (tx == transaction) {
					dependents = new ArrayList<>();
				}
				continue;
			}
			dependents.add(tx);
		}
		return dependents != null ? dependents : Collections.<EditorTransaction>emptyList();
	}

	private class BeanEditorRepositoryListener extends AbstractServer implements IRepositoryListener {
		private BeanEditorRepositoryListener(InvocationEndPoint endPoint) {
			super(endPoint);
			export();
		}

		public void objectsUpdated(List<RepositoryEvent> events) {
			try {
				// Check if the last domain time skew was calculated more than five minutes ago
				if (BeanEditor.this.isDomainTimeSkewStale()) {
					IRepositorySession session = getRepositorySession();
					if (session != null) {
						long currentTime = System.currentTimeMillis();
						// With a server time of 1,000,500 and a client time of 1,000,000, the skew
						// is 500. Latency of the getCurrentTimeMS call is included in the result.
						long skewTime = session.getCurrentTimeMS() - currentTime; // server time - client time
						BeanEditor.this.setDomainTimeSkew(skewTime);
					}
				}

				BeanEditor.this.handleEvents(events);
			} catch (InvocationCommunicationsException e) {
				if (logger.isDebugEnabled()) {
					LogUtil.debug(logger, "Failed to process repository events due to a communications failure: ", Level.TRACE, e);
				}
			} catch (InvocationException e) {
				logger.error("Unexpected InvocationException while processing repository events.", e);
			} catch (Throwable t) {
				logger.error("Unexpected exception while handling repository events.", t);
			}
		}
	}

	private class ExecutableCallable implements Callable<Void> {
		private final EditorTransaction transaction;
		private final List<? extends RepositoryCommand> commands;

		private ExecutableCallable(EditorTransaction transaction, List<? extends RepositoryCommand> commands) {
			this.commands = commands;
			this.transaction = transaction;
		}

		public Void call() throws RXException {
			boolean success = false;
			IRepositorySession session = getRepositorySession();
			try {
				EditorTransaction.State state;
				lock.lock();
				try {
					// A transaction out of order only produces a warning. Execution still goes
					// ahead.
					if (transactions.isEmpty() || transactions.get(0) != transaction) {
						logger.warn("Editor transaction is not at the head of the queue: " + transaction);
					}
					state = transaction.getState();
				} finally {
					lock.unlock();
				}

				// The remote call runs without the lock, so incoming events can be handled
				// meanwhile.
				success = executeCommands(session, state);
			} catch (InvocationException e) {
				throw RXException.create(e, session);
			} finally {
				// A failed call or a transaction that is not pending triggers a rollback, which
				// also covers all later transactions. Only pending ones produce events, so
				// repeating a rollback adds nothing.
				if (!success) {
					rollbackTransaction(transaction);
				}
				lock.lock();
				try {
					if (success) {
						// A transaction becomes COMMITTED only after the remote execute returned
						// normally.
						updateState();
					}
					if (transactions.isEmpty() || transactions.get(0) != transaction) {
						logger.warn("Editor transaction is not at the head of the queue: " + transaction);
					}
					// The transaction leaves the queue whatever the outcome.
					transactions.remove(transaction);
				} finally {
					lock.unlock();
				}
				
				for (RepositoryCommand command : commands) {
					command.clear();
				}
			}
			return null;
		}

		private boolean executeCommands(IRepositorySession session, EditorTransaction.State state) throws InvocationException, RXException {
			boolean success = false;
			if (state == EditorTransaction.State.PENDING) {
				logger.debug("Executing editor transaction: {}", transaction);

				if (!commands.isEmpty()) {
					session.execute(commands);
				}

				success = true;
			} else if (state == EditorTransaction.State.ROLLED_BACK) {
				logger.debug("Skipping execution of already rolled back editor transaction: {}", transaction);
			} else if (state == EditorTransaction.State.COMMITTED) {
				logger.warn("Attempt to execute already committed editor transaction: " + transaction);
			}
			return success;
		}

		private void updateState() {
			EditorTransaction.State state = transaction.getState();
			if (state == EditorTransaction.State.PENDING) {
				transaction.setState(EditorTransaction.State.COMMITTED);
			} else if (state == EditorTransaction.State.COMMITTED) {
				logger.warn("Editor transaction already committed: " + transaction);
			} else if (state == EditorTransaction.State.ROLLED_BACK) {
				logger.warn("Editor transaction already rolled back: " + transaction);
			}
		}
	}

	/**
	 * The flag is set when a non-empty batch is queued and is never cleared here. Callers reset it
	 * with setDirty.
	 */
	public boolean isDirty() {
		lock.lock();
		try {
			return dirty;
		} finally {
			lock.unlock();
		}
	}

	public void setDirty(boolean dirty) {
		lock.lock();
		try {
			this.dirty = dirty;
		} finally {
			lock.unlock();
		}
	}
}
