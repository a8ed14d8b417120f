package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.ForegroundTimer;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.ElementFactories;
import com.meldavex.rx.identifiable.definition.ElementFactory;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.SshConfigElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.authentication.HostNodeForUserCache;
import com.meldavex.rx.service.node.authentication.HostNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.RWebTokenFactory;
import com.meldavex.rx.xmanager.model.app.IApplicationModelControl;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the state of a connection to a domain.
 */
public class DomainModel extends AbstractBean implements IDomainModelSessionEventHandler, IDomainModelHostNodeUser {
   public static final Property<DomainModel, Subject> SUBJECT = Property.get(DomainModel.class, Subject.class, "subject");
   public static final Property<DomainModel, UUID> USER_ID = Property.get(DomainModel.class, UUID.class, "userId");
   public static final Property<DomainModel, String> USER_NAME = Property.get(DomainModel.class, String.class, "userName");
   public static final Property<DomainModel, Boolean> FIPS = Property.get(DomainModel.class, Boolean.class, "fips");
   @SkipPropertyCheck
   public static final Property<DomainModel, Boolean> ADMINISTRATOR = Property.get(DomainModel.class, Boolean.class, "administrator");
   @SkipPropertyCheck(checkField=true, checkGetter=true, checkSetter=false)
   public static final Property<DomainModel, State> STATE = Property.get(DomainModel.class, State.class, "state");
   public static final Property<DomainModel, String> DOMAIN_URL = Property.get(DomainModel.class, String.class, "domainURL");
   public static final Property<DomainModel, AWTBeanEditor> EDITOR = Property.get(DomainModel.class, AWTBeanEditor.class, "editor");
   public static final Property<DomainModel, ModelRepository> REPOSITORY = Property.get(DomainModel.class, ModelRepository.class, "repository");

   private static final Logger logger = LogManager.getLogger();

   /** Commit incremental changes every 1000 milliseconds. */
   private static final int COMMIT_INTERVAL_MS = 1000;
   /** Automatically commit changes when the change is immediate or there has been no activity of the elements for 5 second. */
   private static final long INACTIVITY_TIME_MS = 5000;

   /**
    * States a domain can be in.
    */
   public enum State {
      /** The domain model is disconnected. */
      DISCONNECTED,
      /** The domain model is connected. */
      CONNECTED,
      /** The domain has been disconnected by the server or connection lost.  This is a one-shot process. */
      CONNECTION_LOST,
   }

   protected final IApplicationModelControl applicationModelControl;
   private final ApplicationType applicationType;
   private final DomainForUser domainForUser;
   private final Nodes nodes;
   private final LocalNode node;
   private final NodeForUserFactory nodeForUserFactory;
   private final HostNodeForUserCache hostNodeForUserFactory;
   private final String domainURL;
   private final Subject subject;
   private final String userName;
   private final UUID userId;
   private final ModelRepository repository;
   private final AWTBeanEditor editor;
   private final TaskExecutors executors;
   private final boolean fips;

   /**
    * A single instance, so disconnectImpl removes the same listener that connectImpl added.
    */
   private final ConnectionClosedListener connectionClosedListener = new ConnectionClosedListener();
   private final RWebTokenFactory rwebTokenFactory;
   private final AtomicReference<ForegroundTimer> flushTimerRef = new AtomicReference<ForegroundTimer>();

   private final ElementFactories elementFactories;
   private State state = State.DISCONNECTED;

   /**
    * Synchronized because subclasses add to it in their constructors while connectImpl reads it on
    * a background thread.
    */
   protected final Set<Class<? extends Identifiable>> categories = Collections.synchronizedSet(new HashSet<Class<? extends Identifiable>>());

   /**
    * Creates a new DomainModel for the given connection parameters.
    *
    * @param applicationType The application type that has created this domain model.
    * @param domainForUser The domain which the user has signed-on.
    * @param nodes The collection of nodes for the domain.
    * @param executors TaskExecutors to use for data processing.
    * @param rwebTokenFactory The factory from which to generate an RWebToken or null if RWeb is not needed.
    * @param domainURL The URL of the domain to connect to.
    * @param subject The employed subject.
    * @param userId The user id which is attempting to sign-on.
    * @param userName the Username as types in the sign on.
    * @param isFIPS Indicates whether FIPS is required.
    * @param applicationModelControl controls the applications main task.
    */
   public DomainModel(ApplicationType applicationType, DomainForUser domainForUser, Nodes nodes, TaskExecutors executors,
                      @Nullable RWebTokenFactory rwebTokenFactory, String domainURL, Subject subject, UUID userId,
                      String userName, boolean isFIPS, IApplicationModelControl applicationModelControl) {
      this.applicationModelControl = applicationModelControl;
      this.applicationType = applicationType;
      this.domainForUser = domainForUser;
      this.nodes = nodes;
      this.node = nodes.getLocalNode();
      this.nodeForUserFactory = nodes.getNodeForUserFactory();
      this.hostNodeForUserFactory = nodes.getHostNodeForUserFactory();
      this.domainURL = domainURL;
      this.subject = subject;
      this.userName = userName;
      this.userId = userId;
      this.executors = executors;
      this.rwebTokenFactory = rwebTokenFactory;
      this.fips = isFIPS;
      this.repository = ModelRepository.create();
      // These factories are inner classes, so elements they create follow this model's FIPS and
      // RWeb settings.
      this.elementFactories = new ElementFactories(new MyXClientElementFactory(), new MySshConfigElementFactory());
      this.editor = new AWTBeanEditor(domainForUser, executors, repository, subject, elementFactories);
   }

   /**
    * Connect to the domain.
    * Methods utilizing this model should catch and handle {@link InterruptedException}, {@link RXException} and {@link RuntimeException}
    * thrown from this call. Note however, this method will clean-up resources and can safely be ignored after catching or re-thrown.
    *
    * @throws InterruptedException due to the thread being interrupted.
    * @throws RXException due to an error performing the task.
    */
   public final void connect() throws InterruptedException, RXException {
      // Must run on the background thread. Every step of connectImpl blocks on futures with get().
      executors.verifyBackgroundThread();
      try {
         connectImpl();
      } catch (InterruptedException | RXException | RuntimeException e) {
         // Tears down whatever was set up before the failure (editor connection, close listener,
         // flush timer), then rethrows the original exception. disconnect() itself never throws a
         // RuntimeException, so the caller always sees the connect failure.
         disconnect();
         throw e;
      }
   }

   protected void connectImpl() throws InterruptedException, RXException {
      executors.verifyBackgroundThread();

      // Connect repository
      try {
         // The editor must be connected before category interest is registered. An
         // ExecutionException is rethrown as an RXException, so connect() only surfaces its
         // declared types.
         editor.connect().get();
      } catch (ExecutionException e) {
         RXException.throwRXException(e);
      }

      try {
         // Subclasses fill categories in their constructors (see PeerDomainModel). Categories
         // added after this call are not registered by connect.
         editor.addCategoryInterest(categories).get();
      } catch (ExecutionException e) {
         RXException.throwRXException(e);
      }

      // setState only queues the change on the foreground thread. getState() may still return
      // DISCONNECTED right after this line.
      setState(DomainModel.State.CONNECTED);

      InvocationClient client = InvocationEndPointFactory.getClientForService(domainForUser);
      // Registered only once the model is CONNECTED. A close then moves the state to
      // CONNECTION_LOST, and setState ignores that unless the state is CONNECTED.
      client.addListener(connectionClosedListener);

      InfallibleForegroundRunnable commitTask = new InfallibleForegroundRunnable() {
         @Override
         protected void run() {
            DomainModel domain = DomainModel.this;
            // Example: last change at 10000 ms and now 16000 ms gives 6000 > 5000, so a commit
            // runs. At 14000 ms it gives 4000, so it waits unless an immediate change is pending.
            long inactivityTime = Time.milliTime() - editor.getTimeOfLastChange();
            if (editor.isChangePending() && (editor.isImmediateChangePending() || inactivityTime> INACTIVITY_TIME_MS)) {
               // This runs on the foreground thread, which commit() requires. The commit is only
               // started here, not awaited, so the timer tick does not block.
               domain.commit();
            }
         }
      };

      // First check after 1000 ms, then every 1000 ms. A quiet edit is therefore committed about 5
      // to 6 seconds after the last change.
      ForegroundTimer flushTimer = executors.getForegroundExecutor().invokeLater(commitTask, COMMIT_INTERVAL_MS, TimeUnit.MILLISECONDS, COMMIT_INTERVAL_MS, TimeUnit.MILLISECONDS);
      // Held atomically so disconnectImpl can take and stop it exactly once. A second disconnect
      // finds null and skips the stop.
      flushTimerRef.set(flushTimer);
   }

   private class ConnectionClosedListener implements InvocationEndPointListener {
      @Override
      public void closed() {
         // May be called from any thread; setState hands the change to the foreground thread.
         setState(DomainModel.State.CONNECTION_LOST);
      }
   }

   /**
    * Used to prompt users for "required" information prior to disconnection.
    *
    * @param prompter the prompter to use.
    * @return {@code true} if we should continue, {@code false} otherwise.
    */
   public boolean promptForDisconnect(UserPrompter prompter) {
      // Here it never prompts and always allows the disconnect.
      executors.verifyForegroundThread();

      return true;
   }

   /**
    * Disconnect the domain model.
    *
    * This method does not throw any exceptions when called since it is utilized for cleanup.
    * This method will do all it can to ensure the model is disconnected.
    */
   public final void disconnect() {
      try {
         disconnectImpl();
      } catch (RuntimeException e) {
         // Only RuntimeException is caught; Errors still propagate.
         logger.warn("Uncaught exception during disconnect", e);
      }
   }

   /**
    * Performs the actual disconnection.
    * If an exception is thrown it is imperative the disconnect tries to complete all steps so the Model is in a good state.
    */
   protected void disconnectImpl() {
      // Order matters. First stop the timer so no periodic commit races the final one. Then drop
      // the close listener so closing during teardown is not reported as CONNECTION_LOST. Then
      // commit, then disconnect the editor. Each step catches Throwable, so later steps still run
      // after an earlier one fails.
      executors.verifyBackgroundThread();

      // Cancel the flush timer
      ForegroundTimer flushTimer = flushTimerRef.getAndSet(null);
      if (flushTimer != null) {
         flushTimer.stop();
      }

      InvocationClient client = InvocationEndPointFactory.getClientForService(domainForUser);
      client.removeListener(connectionClosedListener);

      try {
         editor.commit().get();
      } catch (InterruptedException ignore) {
         logger.warn("Interrupted waiting for changes to be committed during disconnect");
         // Restores the interrupt flag for the caller. The following get() may then fail at once
         // with InterruptedException, which is logged the same way.
         Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
         logger.warn("Failed to commit changes during disconnect", e);
      } catch (Throwable e) {
         logger.warn("Uncaught exception during disconnect", e);
      }

      try {
         editor.disconnect().get();
      } catch (InterruptedException ignore) {
         logger.warn("Interrupted waiting for repository disconnect");
         Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
         logger.warn("Failed to disconnect from repository during disconnect", e);
      } catch (Throwable e) {
         logger.warn("Uncaught exception during disconnect", e);
      }

      // Make sure the state is disconnected
      setState(State.DISCONNECTED);
   }

   /**
    * @return the state of the DomainModel.
    */
   public final State getState() {
      return state;
   }

   /**
    * Sets the state of the DomainModel.
    *
    * @param state the current state of the DomainModel.
    */
   public final void setState(final DomainModel.State state) {
      // The state is changed only on the foreground thread, and a property change fires only when
      // the value actually changes. CONNECTION_LOST is accepted only from CONNECTED, so a loss
      // reported before connect or after disconnect is dropped.
      executors.getForegroundExecutor().invokeLater(new ForegroundRunnable() {
         @Override
         protected void run() throws RXException {
            if (state != DomainModel.this.state) {
               if (state == State.CONNECTION_LOST && DomainModel.this.state != State.CONNECTED) {
                  logger.warn("Ignoring connection lost due to not being connected");
               } else {
                  State temp = DomainModel.this.state;
                  DomainModel.this.state = state;
                  firePropertyChange(STATE, temp, DomainModel.this.state);
               }
            }
         }
      });
   }

   /**
    * @return the type of application that created this domain model.
    */
   public final ApplicationType getApplicationType() {
      return applicationType;
   }

   /**
    * @return the employed DomainForUser this domain model connected to.
    */
   public final DomainForUser getDomainForUser() {
      return domainForUser;
   }

   /**
    * @return the nodes for the domain
    */
   public final Nodes getNodes() {
      return nodes;
   }

   /**
    * @return the local node
    */
   public final LocalNode getLocalNode() {
      return node;
   }

   /**
    * @return the node for user factory.
    */
   public final NodeForUserFactory getNodeForUserFactory() {
      return nodeForUserFactory;
   }

   /**
    * @return the hostNode for user factory.
    */
   public final HostNodeForUserFactory getHostNodeForUserFactory() {
      return hostNodeForUserFactory;
   }

   /**
    * @return the TaskExecutors to use for processing tasks.
    */
   public final TaskExecutors getExecutors() {
      return executors;
   }


   /**
    * @return the RWebTokenFactory instance.
    */
   public final RWebTokenFactory getRwebTokenFactory() {
      return rwebTokenFactory;
   }

   /**
    * @return the elements factory used by this domain model.
    */
   public final ElementFactories getElementFactories() {
      return elementFactories;
   }

   /**
    * @return the domain URL to connect to.
    */
   public final String getDomainURL() {
      return domainURL;
   }

   /**
    * @return the employed Subject.
    */
   public final Subject getSubject() {
      return subject;
   }

   /**
    * @return the username of the user which caused this domain model to be created.
    */
   public final String getUserName() {
      return userName;
   }

   /**
    * @return the id of the user which caused this domain model to be created.
    */
   public final UUID getUserId() {
      return userId;
   }

   /**
    * Determines if the given user is either the user this domain model is for or is one of his host nodes.
    * @param userId The user identifier.
    * @return {@code true} if the given user id is one of the identifiers for this connection's user.
    */
   @Override
   public final boolean isUserOrHostNodeUser(UUID userId) {
      // hostNodeForUserFactory may be null, in which case only the model's own user id matches. A
      // null argument returns false.
      return this.userId.equals(userId)
         || ((hostNodeForUserFactory != null) && (hostNodeForUserFactory.isHostNodeUser(userId)));
   }

   /**
    * @return {@code true} if FIPS is enabled.
    */
   public final boolean isFips() {
      return fips;
   }

   /**
    * @return true if the user has Administrator status on the domain.
    */
   public final boolean isAdministrator() {
      // Read from the subject's principals on each call, not cached.
      return subject.getPrincipals(RxPrincipal.class).contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
   }

   /**
    * Commits changes to the model.
    *
    * @return the asynchronous task commiting the changes.
    */
   public BackgroundTask<Void> commit() {
      // Must be called on the foreground thread; the commit itself runs on the background
      // executor. The returned task can be awaited for completion or failure.
      executors.verifyForegroundThread();
      BackgroundTask<Void> worker = new CommitWorker();
      executors.getBackgroundExecutor().execute(worker);
      return worker;
   }

   /**
    * Commits the current modified elements then clears the elements dirty state.
    *
    * @return the asynchronous task commiting the changes.
    */
   public BackgroundTask<Void> commitAndUndirty() {
      executors.verifyForegroundThread();
      BackgroundTask<Void> worker = new CommitAndUndirtyWorker();
      executors.getBackgroundExecutor().execute(worker);
      return worker;
   }

   /**
    * Forces the model to synchronize with current values.
    *
    * @return the asynchronous task for the synchronization
    */
   public BackgroundTask<Void> synchronize() {
      executors.verifyForegroundThread();
      BackgroundTask<Void> worker = new SynchronizeWorker();
      executors.getBackgroundExecutor().execute(worker);
      return worker;
   }

   /**
    * @return the editor for modifying beans.
    */
   public final AWTBeanEditor getEditor() {
      return editor;
   }

   /**
    * @return the model repository for accessing data.
    */
   public final ModelRepository getRepository() {
      return repository;
   }

   /**
    * Runnable to commit changes to the model.
    */
   protected class CommitWorker extends BackgroundRunnable implements HiddenTask {

      CommitWorker() {
         super("Commit Worker", executors);
      }

      @Override
      protected void run() throws RXException, InterruptedException {
         try {
            // Blocks this background worker until the editor commit finishes.
            editor.commit().get();
         } catch (ExecutionException e) {
            RXException.throwRXException(e);
         }
      }
   }

   /**
    * Runnable to commit and undirty changes to the model.
    */
   protected class CommitAndUndirtyWorker extends CommitWorker {

      protected CommitAndUndirtyWorker() {
         super();
      }

      @Override
      protected void run() throws RXException, InterruptedException {
         // If the commit throws, the dirty flag is left set. invokeAndWait makes this worker
         // finish only after the flag has been cleared on the foreground thread.
         super.run();
         executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
               editor.setDirty(false);
            }
         });
      }
   }

   /**
    * Runnable to synchronize changes from the model.
    */
   protected class SynchronizeWorker extends BackgroundRunnable implements HiddenTask {

      SynchronizeWorker() {
         super("Synchronize Worker", executors);
      }

      @Override
      protected void run() throws RXException, InterruptedException {
         try {
            editor.synchronize().get();
         } catch (ExecutionException e) {
            RXException.throwRXException(e);
         }
      }
   }

   /**
    * Determines if anything at all has been changed and has not been undirtied by the consumer.
    *
    * @return {@code true} if anything in the configuration has been modified.
    */
   public boolean isEverChanged() {
      // Separate from pending changes: a commit alone does not clear this flag; only
      // commitAndUndirty does.
      return editor.isDirty();
   }

   /**
    * Always false here. Subclasses may override it to create XClient elements in RWeb edit mode.
    */
   protected boolean isRwebEditMode() {
      return false;
   }

   private class MyXClientElementFactory implements ElementFactory<XClientElement> {
      @Override
      public XClientElement create() {
         // Reads isFips() and isRwebEditMode() at each create call, so overrides in subclasses
         // take effect. New elements always use SSH.
         return XClientElement.create(ConnectionType.SSH, isFips(), isRwebEditMode());
      }
   }

   private class MySshConfigElementFactory implements ElementFactory<SshConfigElement> {
      @Override
      public SshConfigElement create() {
         return SshConfigElement.create(isFips());
      }
   }

   @Override
   public void notifySessionStarted(UUID instanceID, SessionDefinition sessionDef, UserPrompter userPrompter) {
   }
}
