/*
 * Keeps a local mirror of repository objects and sends their changes to per-id and per-category
 * subscriptions, over a remote session that is opened and closed on one single-threaded scheduled
 * executor. connect runs ConnectToRepository on that thread: it gets a session, registers every
 * current interest, then installs a listener that has been buffering pushed events, which fills
 * the objects map through update. subscribe and unsubscribe change the local maps under the
 * client's monitor and queue net interest changes in pending collections.
 * UpdateRepositorySubscriptions drains those on the repository thread, removals before additions.
 * disconnect detaches session, listener and publications under the lock, then withdraws interests
 * and releases them outside it.
 */
package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.event.ObjectAddedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectChangedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectRemovedEvent;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.AbstractServer;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationCommunicationsException;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDescription;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.executor.ExecutorServiceFactory;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;
import com.meldavex.rx.util.IdentityArrayList;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A client connection to the domain repository.
 */
public class RemoteRepositoryClient extends StatefulObject implements RepositoryClient{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Builds the general pool returned by getExecutor. Each factory instance takes the next value
	 * of a static counter, so the second factory built in this process names its threads
	 * RepositoryClientThreadPool-2.
	 */
	private static class RepositoryThreadPoolFactory implements ExecutorServiceFactory<ExecutorService>{
		private static final AtomicInteger factoryId = new AtomicInteger(0);
		private final NamedThreadFactory threadFactory = new NamedThreadFactory("RepositoryClientThreadPool-" + factoryId.incrementAndGet(), false);

		@Override public ExecutorService start(){
			return ThreadPoolExecutorFactory.buildQueueSensitive(1, 5, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, false, 250);
		}
	}
	
	/**
	 * Builds the single-threaded scheduled executor on which connect, disconnect, synchronize,
	 * subscription updates and domain time refresh all run, so those steps never overlap. The core
	 * thread may time out after 5 seconds idle, so an idle client holds no thread.
	 */
	private static class RepositoryExecutorFactory implements ExecutorServiceFactory<ScheduledExecutorService>{
		private static final AtomicInteger factoryId = new AtomicInteger(0);
		private final NamedThreadFactory threadFactory = new NamedThreadFactory("RepositoryClientThread-" + factoryId.incrementAndGet(), false);

		@Override public ScheduledExecutorService start(){
			ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, threadFactory);
			executor.setKeepAliveTime(5, TimeUnit.SECONDS);
			executor.allowCoreThreadTimeOut(true);
			return executor;
		}
	}

	
	/**
	 * Each client gets its own pair of factories and managers, and the constructor passes both
	 * managers to addStateful.
	 */
	public static RemoteRepositoryClient create(){
		ExecutorServiceManager<ExecutorService> threadPoolManager = new ExecutorServiceManager<>(new RepositoryThreadPoolFactory());
		ExecutorServiceManager<ScheduledExecutorService> repositoryThreadManager = new ExecutorServiceManager<>(new RepositoryExecutorFactory());

		return new RemoteRepositoryClient(threadPoolManager, repositoryThreadManager);
	}

	/**
	 * Source of the pool handed out by getExecutor.
	 */
	private final ExecutorServiceManager<ExecutorService> executorRef;
	/**
	 * Source of the single repository thread; every remote session call in this class except those
	 * inside publications is submitted here.
	 */
	private final ExecutorServiceManager<ScheduledExecutorService> repositoryThreadRef;

	/**
	 * Null while disconnected. The private subscribe and unsubscribe helpers queue pending
	 * interest changes only while this is non-null, because connectImpl registers everything from
	 * the maps anyway.
	 */
	@Nullable private IRepositorySession session;
	/**
	 * Listener for the current session. It is set and cleared together with session.
	 */
	private MyRepositoryListener listener;

	/**
	 * One DomainTime is shared by every publication. It is refreshed right after connecting and
	 * then every 10 minutes.
	 */
	private final DomainTime domainTime = new DomainTime();
	/**
	 * Handle of the periodic refresh, cancelled by disconnectImpl.
	 */
	private ScheduledFuture refreshDomainTimeFuture;

	private final List<PublicationImpl> publications = new IdentityArrayList<>();

	/**
	 * Category to id to subscribers. An id or category key stays only while its list is non-empty,
	 * because unsubscribe drops empty lists and maps, so key presence means remote interest is
	 * wanted.
	 */
	private final Map<Class<? extends Identifiable>,Map<UUID,IdentityArrayList<SubscriptionImpl>>> subscriptionsByIdByCategory = new HashMap<>();
	/**
	 * Category to whole-category subscribers, with the same rule that a key exists only while its
	 * list has entries.
	 */
	private final Map<Class<? extends Identifiable>,IdentityArrayList<SubscriptionImpl>> subscriptionsByCategory = new HashMap<>();
	/**
	 * Local mirror of repository objects by id. It is written only by the two update methods,
	 * under the monitor.
	 */
	private final Map<UUID,Identifiable> objects = new HashMap<>();

	/**
	 * True from the moment an update task is queued until that task starts. This stops bursts of
	 * subscribe calls from queuing many tasks.
	 */
	private boolean subscriptionUpdateScheduled;
	/**
	 * The four pending collections hold net interest changes not yet sent. Null means nothing is
	 * pending. disconnectImpl discards them because a reconnect re-sends full interest from the
	 * subscription maps.
	 */
	private Map<Class<? extends Identifiable>,Set<UUID>> pendingIdAdditionsByCategory;
	private Map<Class<? extends Identifiable>,Set<UUID>> pendingIdRemovalsByCategory;
	private Set<Class<? extends Identifiable>> pendingCategoryAdditions;
	private Set<Class<? extends Identifiable>> pendingCategoryRemovals;

	private RemoteRepositoryClient(ExecutorServiceManager<ExecutorService> executorRef, ExecutorServiceManager<ScheduledExecutorService> repositoryThreadRef) {
		super(logger);
		this.executorRef = executorRef;
		this.repositoryThreadRef = repositoryThreadRef;

		addStateful(executorRef);
		addStateful(repositoryThreadRef);
	}

	/**
	 * Throws NotRunningException when the manager cannot supply the pool.
	 */
	ExecutorService getExecutor() throws NotRunningException{
		return executorRef.get();
	}

	/**
	 * Disconnects before shutdown. disconnect submits its work to the repository thread; if that
	 * thread refuses it, the failure is only logged.
	 */
	@Override protected void beforeShutdown() {
		disconnect();
	}

	/**
	 * Blocks until the connect task has finished. It then waits for a no-op: the repository thread
	 * runs one task at a time, so the no-op completes only after any subscription update queued
	 * during connecting. After that it flushes every subscription so the initial add events reach
	 * their sinks.
	 */
	public void connect(RepositorySessionFactoryForSubject factory) throws RXException{
		try{
			ScheduledExecutorService repositoryThread = repositoryThreadRef.get();
			Future<Void> connectFuture = repositoryThread.submit(new ConnectToRepository(factory));
			RXFuture.getResult(connectFuture);
			
			Future<Void> noOpFuture = repositoryThread.submit(new NoOp(), null);
			RXFuture.getResult(noOpFuture);
			
			for(SubscriptionImpl subscription:getSubscriptions()){
				subscription.flushEvents();
			}
		}catch(RejectedExecutionException e){
			throw new NotRunningException(e);
		}
	}
	
	/**
	 * On any failure disconnectImpl undoes the partial setup, clearing session and shutting the
	 * listener. This is needed so that a later connect does not fail on the session != null check.
	 */
	private class ConnectToRepository implements Callable<Void>{
		private final RepositorySessionFactoryForSubject factory;

		private ConnectToRepository(RepositorySessionFactoryForSubject factory) {
			this.factory = factory;
		}

		@Override public Void call() throws RXException {
			try{
				connectImpl(factory);
			}catch(RXException | RuntimeException | Error e){
				disconnectImpl();
				throw e;
			}
			return null;
		}
	}
	
	/**
	 * Used by connect only as a barrier on the repository thread.
	 */
	private static class NoOp implements Runnable{
		@Override public void run(){}
	}
	
	/**
	 * Snapshot of the interest keys, copied under the monitor so the remote add or remove calls
	 * can run without holding it. The id sets are copied because the live keySet views would
	 * change under later subscribes.
	 */
	private class SubscriptionData{
		protected final Map<Class<? extends Identifiable>,Set<UUID>> copyOfIDSubscriptions = new HashMap<>();
		protected final Set<Class<? extends Identifiable>> copyOfCategorySubscriptions = new HashSet<>();
		
		protected SubscriptionData() {
			synchronized(RemoteRepositoryClient.this){
				for(Map.Entry<Class<? extends Identifiable>,Map<UUID,IdentityArrayList<SubscriptionImpl>>> entry:subscriptionsByIdByCategory.entrySet()){
					Set<UUID> ids = new HashSet<>();
					ids.addAll(entry.getValue().keySet());
					copyOfIDSubscriptions.put(entry.getKey(),ids);
				}
				copyOfCategorySubscriptions.addAll(subscriptionsByCategory.keySet());
			}
		}
	}

	/**
	 * Running is checked and a second session is rejected under the lock. The remote calls that
	 * follow are made outside the lock.
	 */
	private void connectImpl(RepositorySessionFactoryForSubject factory) throws RXException {
		synchronized(this){
			ensureRunning();

			if(session != null) throw new RXException(new RXInternalError());
		}
		InvocationEndPoint endPoint = InvocationEndPointFactory.getClientForService(factory);
		// The listener is created, and exported by its constructor, before the session is
		// requested, so events pushed at once by the server are buffered rather than lost.
		MyRepositoryListener listener = new MyRepositoryListener(endPoint);
		IRepositorySession session;
		try{
			session = factory.getRepositorySession(true, false, listener);
		}catch(InvocationException e){
			// The listener was already exported, so it is shut down here when the session cannot
			// be obtained.
			listener.shutdown();
			throw RXException.create(e, factory);
		}

		SubscriptionData subscriptionData;
		// Setting session and taking the interest snapshot inside one lock means any subscription
		// is either in the snapshot or, if made afterwards, sees a non-null session and queues a
		// pending change. In both cases it reaches the server exactly once.
		synchronized(this){
			logger.debug("Connected to domain repository");
			this.session = session;
			this.listener = listener;

			try{
				ScheduledExecutorService repositoryThread = repositoryThreadRef.get();
				// Initial delay 0 gives a refresh as soon as this connect task ends, then every 10
				// minutes.
				refreshDomainTimeFuture = repositoryThread.scheduleAtFixedRate(new RefreshDomainTime(), 0, 10, TimeUnit.MINUTES);
			}catch(RejectedExecutionException e){
				logger.warn("Failed to schedule periodic domain time updates due to RejectedExecutionException: ", e);
			}

			subscriptionData = new SubscriptionData();

			for(PublicationImpl publication:publications){
				publication.setRepositorySession(session);
			}
		}
		
		// If registration fails, the RXException propagates and ConnectToRepository tears the
		// connection down again.
		try{
			for(Map.Entry<Class<? extends Identifiable>,Set<UUID>> entry:subscriptionData.copyOfIDSubscriptions.entrySet()){
				session.addObjectInterest(entry.getKey(), entry.getValue());
			}
			
			session.addCategoryInterest(subscriptionData.copyOfCategorySubscriptions);
		}catch(InvocationException e){
			throw RXException.create(e, session);
		}

		// Done last, so the buffered snapshot is replayed into the mirror only once interest is
		// fully registered.
		listener.install();
	}

	/**
	 * Blocks until teardown ran on the repository thread. It never throws: failures are logged, at
	 * warn only for RXException.
	 */
	public void disconnect(){
		try{
			ScheduledExecutorService repositoryThread = repositoryThreadRef.get();
			Future<Void> future = repositoryThread.submit(new DisconnectFromRepository(), (Void)null);
			RXFuture.getResult(future);
		}catch(NotRunningException e){
			logger.debug("Repository disconnect resulted in NotRunningException", e);
		}catch(RejectedExecutionException e){
			logger.debug("Repository disconnect resulted in RejectedExecutionException", e);
		}catch(RXException e){
			logger.warn("Repository disconnect resulted in RXException", e);
		}
	}
	
	private class DisconnectFromRepository implements Runnable{
		@Override public void run(){
			disconnectImpl();
		}
	}

	/**
	 * Shared state is detached under the lock first, so concurrent subscribers see session null
	 * and stop queuing. The remote calls then run on the detached references. cancel(false) lets a
	 * refresh already running finish.
	 */
	private void disconnectImpl(){
		IRepositorySession session;
		MyRepositoryListener listener;

		synchronized(this){
			logger.debug("Disconnecting from domain repository");

			session = this.session;
			this.session = null;

			listener = this.listener;
			this.listener = null;

			for(PublicationImpl publication:publications){
				publication.setRepositorySession(null);
			}

			pendingIdAdditionsByCategory = null;
			pendingIdRemovalsByCategory = null;
			pendingCategoryAdditions = null;
			pendingCategoryRemovals = null;

			if(refreshDomainTimeFuture != null){
				refreshDomainTimeFuture.cancel(false);
				refreshDomainTimeFuture = null;
			}
		}

		// The first synchronize flushes outstanding notifications before the listener stops
		// accepting them. Interests are then withdrawn and flushed again. Failures are logged, and
		// release and shutdown still follow.
		if(session != null){
			try{
				session.synchronize();
				if(listener != null) listener.stopListening();
				
				// A fresh snapshot is taken here because subscriptions may have changed since
				// connect.
				SubscriptionData subscriptionData = new SubscriptionData();
				for(Map.Entry<Class<? extends Identifiable>,Set<UUID>> entry:subscriptionData.copyOfIDSubscriptions.entrySet()){
					session.removeObjectInterest(entry.getKey(), entry.getValue());
				}
				session.removeCategoryInterest(subscriptionData.copyOfCategorySubscriptions);

				session.synchronize();
			}catch(InvocationCommunicationsException e){
				logger.debug("Received an error attempting to flush repository notifications", e);
			}catch(InvocationException | RXException e){
				logger.warn("Received an error attempting to flush repository notifications", e);
			}

			logger.trace("Closing RepositorySession {}",session);
		}

		InvocationCloser.release(session);

		if(listener != null){
			logger.trace("Closing the Listener service {}",listener);
			listener.shutdown();
		}
	}

	/**
	 * Blocks until the repository thread has run a session synchronize. Because that thread is
	 * sequential, this also waits for any subscription update queued earlier.
	 */
	public void synchronize(){
		try{
			ScheduledExecutorService repositoryThread = repositoryThreadRef.get();
			Future<Void> future = repositoryThread.submit(new Synchronize(), (Void)null);
			RXFuture.getResult(future);
		}catch (NotRunningException e) {
			logger.debug("Repository synchronization resulted in NotRunningException", e);
		}catch (RejectedExecutionException e) {
			logger.debug("Repository synchronization resulted in RejectedExecutionException", e);
		}catch (RXException e) {
			logger.warn("Repository synchronization resulted in RXException", e);
		}
	}

	/**
	 * The session is read under the monitor and called outside it, so a slow remote call never
	 * blocks subscribers.
	 */
	private class Synchronize implements Runnable{
		@Override public void run(){
			IRepositorySession session;
			synchronized(RemoteRepositoryClient.this){
				session = RemoteRepositoryClient.this.session;
			}

			if(session != null){
				try{
					session.synchronize();
				}catch(InvocationCommunicationsException e){
					if(logger.isDebugEnabled()){
						LogUtil.debug(logger, "Failed to synchronize repository via "+ ServiceDescription.get(session)+" due to a communications error: ", Level.TRACE, e);
					}
				}catch(InvocationException e){
					logger.error("Failed to synchronize repository via "+ ServiceDescription.get(session)+" due to an unexpected InvocationException: ", e);
				}catch(RXException e){
					logger.error("Failed to synchronize repository via "+ ServiceDescription.get(session)+" due to an unexpected RXException: ", e);
				}
			}else{
				logger.debug("Skipping synchronize() due to lack of a connection");
			}
		}
	}

	private class RefreshDomainTime implements Runnable{
		@Override public void run(){
			refreshDomainTime();
		}
	}

	/**
	 * Same pattern as Synchronize: copy session under the lock, then call out. Communication
	 * errors are logged only at debug level.
	 */
	private void refreshDomainTime(){
		IRepositorySession session;
		synchronized(this){
			session = this.session;
		}

		if(session != null){
			try{
				domainTime.refresh(session);
			}catch(InvocationCommunicationsException e){
				if(logger.isDebugEnabled()){
					LogUtil.debug(logger, "Failed to refresh domain time via "+ ServiceDescription.get(session)+" due to a communications error: ", Level.TRACE, e);
				}
			}catch(InvocationException e){
				logger.error("Failed to refresh domain time via "+ ServiceDescription.get(session)+" due to an unexpected InvocationException: ", e);
			}
		}
	}

	/**
	 * Publishes with period 0 seconds. The publication is tracked and given the current session,
	 * which may be null, only while running. Otherwise it is returned untracked and gets no
	 * session from connect or disconnect.
	 */
	@NotNull @Override public Publication publish(UUID id, BeanSource source){
		PublicationImpl publication = new PublicationImpl(this, source, 0, TimeUnit.SECONDS, domainTime);

		synchronized(this){
			if(isRunning()){
				publication.setRepositorySession(session);
				publications.add(publication);
			}
		}

		return publication;
	}
	
	/**
	 * Same as the other publish, but with the caller's period passed to PublicationImpl.
	 */
	@Override public Publication publish(UUID id, BeanSource source, long period, TimeUnit periodTimeUnit){
		PublicationImpl publication = new PublicationImpl(this, source, period, periodTimeUnit, domainTime);

		synchronized(this){
			if(isRunning()){
				publication.setRepositorySession(session);
				publications.add(publication);
			}
		}

		return publication;
	}
	
	/**
	 * Stops connect and disconnect from pushing session changes into this publication.
	 */
	synchronized void unpublish(PublicationImpl publication){
		publications.remove(publication);
	}

	/**
	 * Only the first subscriber for a category and id pair requests remote interest. Later ones
	 * just join the list. If the object is already mirrored, the new subscription gets an
	 * ObjectAddedEvent at once, so it does not wait for a change.
	 */
	@Override public <Type extends Identifiable> Subscription subscribe(Class<Type> category, UUID id, BeanSink<Type> sink){
		SubscriptionImpl subscription = new IdSubscription<>(this, sink, category, id);
		synchronized(this){
			if(isRunning()){
				Map<UUID, IdentityArrayList<SubscriptionImpl>> subscriptionsById = subscriptionsByIdByCategory.get(category);
				if(subscriptionsById == null){
					subscriptionsById = new HashMap<>();
					subscriptionsByIdByCategory.put(category, subscriptionsById);
				}
				IdentityArrayList<SubscriptionImpl> subscriptions = subscriptionsById.get(id);
				if(subscriptions == null){
					subscriptions = new IdentityArrayList<>(1);
					subscriptionsById.put(id, subscriptions);
					subscribe(category, id);
				}
				subscriptions.add(subscription);

				Identifiable object = objects.get(id);
				if(object != null) subscription.addEvent(new ObjectAddedEvent(object, false));
			}
		}
		return subscription;
	}
	<Type extends Identifiable> void unsubscribe(IdSubscription<Type> subscription){
		Class<Type> category = subscription.getCategory();
		UUID id = subscription.getId();
		synchronized(this){
			Map<UUID, IdentityArrayList<SubscriptionImpl>> subscriptionsById = subscriptionsByIdByCategory.get(category);
			if(subscriptionsById != null){
				List<SubscriptionImpl> subscriptions = subscriptionsById.get(id);
				if(subscriptions != null){
					boolean removed = subscriptions.remove(subscription);
					if(removed && subscriptions.isEmpty()){
						subscriptionsById.remove(id);
						if(subscriptionsById.isEmpty()) subscriptionsByIdByCategory.remove(category);
						unsubscribe(category, id);
					}
				}
			}
		}
	}

	/**
	 * The first subscriber for a category requests remote interest. Every mirrored object of that
	 * category is replayed as an added event, which scans the whole objects map.
	 */
	@Override public <Type extends Identifiable> Subscription subscribe(Class<Type> category, BeanSink<Type> sink){
		SubscriptionImpl subscription = new CategorySubscription<>(this, sink, category);
		synchronized(this){
			if(isRunning()){
				IdentityArrayList<SubscriptionImpl> subscriptions = subscriptionsByCategory.get(category);
				if(subscriptions == null){
					subscriptions = new IdentityArrayList<>(1);
					subscriptionsByCategory.put(category, subscriptions);
					subscribe(category);
				}
				subscriptions.add(subscription);

				for(Identifiable object:objects.values()){
					if(object.getCategory().equals(category)){
						subscription.addEvent(new ObjectAddedEvent(object, false));
					}
				}
			}
		}
		return subscription;
	}
	<Type extends Identifiable> void unsubscribe(CategorySubscription<Type> subscription){
		Class<Type> category = subscription.getCategory();
		synchronized(this){
			List<SubscriptionImpl> subscriptions = subscriptionsByCategory.get(category);
			if(subscriptions != null){
				boolean removed = subscriptions.remove(subscription);
				if(removed && subscriptions.isEmpty()){
					subscriptionsByCategory.remove(category);
					unsubscribe(category);
				}
			}
		}
	}

	/**
	 * A pending removal and addition of the same id cancel out. For example, unsubscribing then
	 * resubscribing id X before the update task runs removes X from the removals, and nothing is
	 * queued or sent, since the server still holds the interest.
	 */
	private synchronized void subscribe(Class<? extends Identifiable> category, UUID id){
		if(session != null){
			Set<UUID> pendingIdRemovals = pendingIdRemovalsByCategory != null ?
					pendingIdRemovalsByCategory.get(category) :
					null;
			
			if(pendingIdRemovals == null || !pendingIdRemovals.remove(id)){
				if(pendingIdAdditionsByCategory == null) pendingIdAdditionsByCategory = new HashMap<>();
				Set<UUID> pendingIdAdditions = pendingIdAdditionsByCategory.get(category);
				if(pendingIdAdditions == null){
					pendingIdAdditions = new HashSet<>();
					pendingIdAdditionsByCategory.put(category, pendingIdAdditions);
				}
				pendingIdAdditions.add(id);

				scheduleSubscriptionUpdate();
			}
		}
	}
	/**
	 * Mirror of the id subscribe helper: dropping an id that is still a pending addition just
	 * cancels that addition.
	 */
	private synchronized void unsubscribe(Class<? extends Identifiable> category, UUID id){
		if(session != null){
			Set<UUID> pendingIdAdditions = pendingIdAdditionsByCategory != null ?
					pendingIdAdditionsByCategory.get(category) :
					null;
			
			if(pendingIdAdditions == null || !pendingIdAdditions.remove(id)){
				if(pendingIdRemovalsByCategory == null) pendingIdRemovalsByCategory = new HashMap<>();
				Set<UUID> pendingIdRemovals = pendingIdRemovalsByCategory.get(category);
				if(pendingIdRemovals == null){
					pendingIdRemovals = new HashSet<>();
					pendingIdRemovalsByCategory.put(category, pendingIdRemovals);
				}
				pendingIdRemovals.add(id);

				scheduleSubscriptionUpdate();
			}
		}
	}
	/**
	 * Category form of the same cancel-out rule.
	 */
	private synchronized void subscribe(Class<? extends Identifiable> category){
		if(session != null){
			if(pendingCategoryRemovals == null || !pendingCategoryRemovals.remove(category)){
				if(pendingCategoryAdditions == null) pendingCategoryAdditions = new HashSet<>();
				pendingCategoryAdditions.add(category);

				scheduleSubscriptionUpdate();
			}
		}
	}
	/**
	 * A pending category addition is cancelled rather than sent as a removal.
	 */
	private synchronized void unsubscribe(Class<? extends Identifiable> category){
		if(session != null){
			if(pendingCategoryAdditions == null || !pendingCategoryAdditions.remove(category)){
				if(pendingCategoryRemovals == null) pendingCategoryRemovals = new HashSet<>();
				pendingCategoryRemovals.add(category);

				scheduleSubscriptionUpdate();
			}
		}
	}
	/**
	 * Callers all hold the monitor, so the flag is read and set without racing. The flag is set
	 * even when scheduling failed.
	 */
	private void scheduleSubscriptionUpdate(){
		if(!subscriptionUpdateScheduled){
			try{
				ScheduledExecutorService repositoryThread = repositoryThreadRef.get();
				repositoryThread.execute(new UpdateRepositorySubscriptions());
			}catch(NotRunningException | RejectedExecutionException e){
				logger.debug("Repository subscription update scheduling resulted in exception", e);
			}
			subscriptionUpdateScheduled = true;
		}
	}
	/**
	 * The flag is cleared first so changes made while this runs schedule a new task. Each pending
	 * collection is swapped out atomically, and removals are sent before additions. A per-call
	 * RXException is logged and the next step runs; an InvocationException skips the remaining
	 * steps.
	 */
	private class UpdateRepositorySubscriptions implements Runnable{
		@Override public void run(){
			IRepositorySession session;
			synchronized(RemoteRepositoryClient.this){
				subscriptionUpdateScheduled = false;
				session = RemoteRepositoryClient.this.session;
			}

			// Without a session the pending collections are left in place.
			if(session == null) return;

			try{
				Map<Class<? extends Identifiable>,Set<UUID>> idRemovalsByCategory;
				synchronized(RemoteRepositoryClient.this){
					idRemovalsByCategory = pendingIdRemovalsByCategory;
					pendingIdRemovalsByCategory = null;
				}
				if(idRemovalsByCategory != null){
					for(Map.Entry<Class<? extends Identifiable>,Set<UUID>> entry:idRemovalsByCategory.entrySet()){
						if(!entry.getValue().isEmpty()){
							try {
								session.removeObjectInterest(entry.getKey(), entry.getValue());
							}catch(RXException e){
								logger.warn("Attempt to remove object interest resulted in RXException", e);
							}
						}
					}
				}

				Set<Class<? extends Identifiable>> categoryRemovals;
				synchronized(RemoteRepositoryClient.this){
					categoryRemovals = pendingCategoryRemovals;
					pendingCategoryRemovals = null;
				}
				if(categoryRemovals != null && !categoryRemovals.isEmpty()){
					try{
						session.removeCategoryInterest(categoryRemovals);
					}catch(RXException e){
						logger.warn("Attempt to remove category interest resulted in RXException", e);
					}
				}

				Map<Class<? extends Identifiable>,Set<UUID>> idAdditionsByCategory;
				synchronized(RemoteRepositoryClient.this){
					idAdditionsByCategory = pendingIdAdditionsByCategory;
					pendingIdAdditionsByCategory = null;
				}
				if(idAdditionsByCategory != null){
					for(Map.Entry<Class<? extends Identifiable>,Set<UUID>> entry:idAdditionsByCategory.entrySet()){
						if(!entry.getValue().isEmpty()){
							try {
								session.addObjectInterest(entry.getKey(), entry.getValue());
							}catch(RXException e){
								logger.warn("Attempt to add object interest resulted in RXException", e);
							}
						}
					}
				}

				Set<Class<? extends Identifiable>> categoryAdditions;
				synchronized(RemoteRepositoryClient.this){
					categoryAdditions = pendingCategoryAdditions;
					pendingCategoryAdditions = null;
				}
				if(categoryAdditions != null && !categoryAdditions.isEmpty()){
					try{
						session.addCategoryInterest(categoryAdditions);
					}catch(RXException e){
						logger.warn("Attempt to add category interest resulted in RXException", e);
					}
				}
			}catch(InvocationCommunicationsException e){
				if(logger.isDebugEnabled()){
					LogUtil.debug(logger, "Failed to update repository subscriptions via "+ ServiceDescription.get(session)+" due to a communications error: ", Level.TRACE, e);
				}
			}catch(InvocationException e){
				logger.error("Failed to update repository subscriptions via "+ ServiceDescription.get(session)+" due to an unexpected InvocationException: ", e);
			}
		}
	}

	/**
	 * Reconciles the mirror with a full snapshot. For example, with mirror {A,B} and snapshot
	 * {B,C}, this emits removed A, changed B and added C.
	 */
	private synchronized void update(Map<UUID, Identifiable> newObjects){
		Iterator<Map.Entry<UUID, Identifiable>> iterator = objects.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<UUID, Identifiable> entry = iterator.next();
			if(!newObjects.containsKey(entry.getKey())){
				iterator.remove();
				addEventToSubscriptions(new ObjectRemovedEvent(entry.getValue(), false));
			}
		}

		for(Map.Entry<UUID, Identifiable> entry:newObjects.entrySet()){
			Identifiable old = objects.put(entry.getKey(), entry.getValue());
			if(old != null){
				addEventToSubscriptions(new ObjectChangedEvent(entry.getValue(), false));
			}else{
				addEventToSubscriptions(new ObjectAddedEvent(entry.getValue(), false));
			}
		}
	}

	/**
	 * Applies pushed events and repairs mismatches. An add for a known id is sent on as a change,
	 * a change for an unknown id becomes an add, and a remove for an unknown id is only logged.
	 */
	private synchronized void update(List<RepositoryEvent> events){
		for(RepositoryEvent event:events){
			if(event instanceof ObjectAddedEvent){
				Identifiable old = objects.put(event.getId(), event.getObject());
				if(old == null){
					addEventToSubscriptions(event);
				}else{
					logger.warn("Received object added event for an object that already exists: "+event);
					addEventToSubscriptions(new ObjectChangedEvent(event.getObject(), false));
				}
			}else if(event instanceof ObjectChangedEvent){
				Identifiable old = objects.put(event.getId(), event.getObject());
				if(old != null){
					addEventToSubscriptions(event);
				}else{
					logger.warn("Received object changed event for an object that doesn't exist: "+event);
					addEventToSubscriptions(new ObjectAddedEvent(event.getObject(), false));
				}
			}else if(event instanceof ObjectRemovedEvent){
				Identifiable old = objects.remove(event.getId());
				if(old != null){
					addEventToSubscriptions(event);
				}else{
					logger.warn("Received object removed event for an object that doesn't exist: "+event);
				}
			}
		}
	}

	/**
	 * Callers must hold the monitor. A change reaches both the id subscribers and the category
	 * subscribers of its category, so two separate subscriptions can each receive the same event.
	 */
	private void addEventToSubscriptions(RepositoryEvent event){
		Map<UUID, IdentityArrayList<SubscriptionImpl>> subscriptionsById = subscriptionsByIdByCategory.get(event.getCategory());
		if(subscriptionsById != null){
			List<SubscriptionImpl> subscriptions = subscriptionsById.get(event.getId());
			if(subscriptions != null){
				for(SubscriptionImpl subscription:subscriptions){
					subscription.addEvent(event);
				}
			}
		}

		List<SubscriptionImpl> subscriptions = subscriptionsByCategory.get(event.getCategory());
		if(subscriptions != null){
			for(SubscriptionImpl subscription:subscriptions){
				subscription.addEvent(event);
			}
		}
	}

	/**
	 * Returns a copy so connect can flush events without holding the monitor.
	 */
	private synchronized List<SubscriptionImpl> getSubscriptions(){
		ArrayList<SubscriptionImpl> subscriptions = new ArrayList<>();
		for(Map<UUID, IdentityArrayList<SubscriptionImpl>> map:subscriptionsByIdByCategory.values()){
			for(IdentityArrayList<SubscriptionImpl> list:map.values()){
				subscriptions.addAll(list);
			}
		}
		for(IdentityArrayList<SubscriptionImpl> list:subscriptionsByCategory.values()){
			subscriptions.addAll(list);
		}
		return subscriptions;
	}

	/**
	 * Until install, pushed events are folded into a private map. install hands that map to the
	 * client and nulls it, after which events go straight to update. Both methods lock the
	 * listener, so no event falls between the two phases. They take the listener's lock and then
	 * the client's.
	 */
	private class MyRepositoryListener extends AbstractServer implements IRepositoryListener{
		private Map<UUID, Identifiable> objects = new HashMap<>();
		private boolean listening = true;

		private MyRepositoryListener(InvocationEndPoint endPoint) {
			super(endPoint);
			export();
		}

		public synchronized void install(){
			if(objects != null){
				RemoteRepositoryClient.this.update(objects);
				objects = null;
			}
		}
		/**
		 * After this, objectsUpdated drops incoming events, so notifications for interest being
		 * withdrawn are ignored.
		 */
		public synchronized void stopListening(){
			listening = false;
		}

		@Override public synchronized void objectsUpdated(List<RepositoryEvent> events) throws InvocationException {
			if(listening){
				if(objects != null){
					for(RepositoryEvent event:events){
						if(event instanceof ObjectAddedEvent || event instanceof ObjectChangedEvent){
							objects.put(event.getId(), event.getObject());
						}else if(event instanceof ObjectRemovedEvent){
							objects.remove(event.getId());
						}
					}
				}else{ 
					RemoteRepositoryClient.this.update(events);
				}
			}
		}
	}
}
