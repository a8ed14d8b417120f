/*
 * Builds a live list of session instances, sorted by name, from the repository's map of
 * SessionStatus objects, with one XSessionInstance for each status entry keyed by its UUID. The
 * constructor first indexes the existing session tasks by session instance id, then keeps that
 * index current through a set listener. Each instance made by the mirrored-map factory therefore
 * gets its own task set, plus derived beans for its local and controlling servers. Disconnect must
 * run on a background thread: the foreground executor starts every session's local-component
 * shutdown, then this thread blocks on a shared latch until all of them finish.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.BeanComparator;
import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MapValueList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredBeanList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.list.sorted.SortedBeanList;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.mirrored.MirroredMap;
import com.meldavex.rx.bind.model.set.MutableHashSet;
import com.meldavex.rx.bind.model.set.MutableSet;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.InfallibleForegroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.domain.IDomainModelHostNodeUser;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XSessionInstancesModel extends AbstractBean {
   private static final Logger logger = LogManager.getLogger();
   public static final Property<XSessionInstancesModel, ObservableList<XSessionInstance>> SESSION_LIST =
         Property.get(XSessionInstancesModel.class, ObservableList.class, "sessionList");

   private final TaskExecutors executors;
   private final XSessionActions sessionActions;
   private final IDomainModelHostNodeUser domainModel;
   /**
    * Repository map of session status keyed by instance id; sessionMap mirrors it, and both server
    * lookups read it with a constant key.
    */
   private final ObservableMap<UUID, SessionStatus> statusMap;
   private final ObservableSet<XSessionTask> tasks;
   private final SetListener<XSessionTask> tasksListener;
   /**
    * Task sets per instance, created on first request and never removed here; the same set object
    * is handed to an XSessionInstance, so later listener updates show up in that instance's set.
    */
   private final Map<UUID, MutableSet<XSessionTask>> tasksByInstance;
   private final ObservableMap<UUID, XSessionInstance> sessionMap;
   private final ObservableList<XSessionInstance> sessionList;


   public XSessionInstancesModel(TaskExecutors executors,
                                 ModelRepository repository,
                                 final XSessionActions sessionActions,
                                 IDomainModelHostNodeUser domainModel) {
      this.executors = executors;
      this.sessionActions = sessionActions;
      this.domainModel = domainModel;
      statusMap = repository.getMap(SessionStatus.class);

      // Existing tasks are indexed before sessionMap is built so the factory below can find tasks
      // already running for each instance.
      tasks = sessionActions.getSessionTasks();
      tasksByInstance = new HashMap<UUID, MutableSet<XSessionTask>>();
      for (XSessionTask task : tasks) {
         taskAdded(task);
      }
      // The listener is registered only after the initial pass, and it is kept in a field so this
      // model holds its own reference to it.
      tasksListener = new TaskSetListener();
      WeakSetListener.add(tasks, tasksListener);

      // The factory turns one SessionStatus into one XSessionInstance, reusing that instance's
      // cached task set and deriving its two server beans from the same instance id.
      sessionMap = MirroredMap.create(statusMap, new MirroredElementFactory<SessionStatus, XSessionInstance>() {
         @Override
         public XSessionInstance create(SessionStatus element) {
            UUID instanceId = element.getId();
            ObservableSet<XSessionTask> sessionTasks = getTasksForInstance(instanceId);
            Bean<ServerInstance> localServer = getLocalServer(instanceId);
            Bean<ServerInstance> controllingServer = getControllingServer(instanceId);
            return new XSessionInstance(element, localServer, controllingServer, sessionTasks, sessionActions);
         }
      });

      // The map's values are exposed as a list and then sorted; the comparator declares NAME as
      // its dependency, so renaming a session can move it in the list.
      ObservableList<XSessionInstance> unsortedSessions = MapValueList.create(sessionMap);
      sessionList = SortedBeanList.create(unsortedSessions, new XSessionInstanceComparator());
   }

   public boolean promptForDisconnect(final UserPrompter prompter) {
      executors.verifyForegroundThread();
      // For now no prompting just disconnect which will get rid of local components.
      return true;
   }

   /**
    * Passes true as the stop flag and returns only once shutdownLocalComponents has finished
    * waiting.
    */
   public void disconnect() {
      executors.verifyBackgroundThread();

      shutdownLocalComponents(true);
   }

   public ObservableMap<UUID, XSessionInstance> getSessionMap() {
      return sessionMap;
   }

   public final ObservableList<XSessionInstance> getSessionList() {
      return sessionList;
   }

   public ObservableSet<XSessionTask> getTasks() {
      return sessionActions.getSessionTasks();
   }

   /**
    * Must run on a background thread because it blocks. invokeAndWait builds the latch and starts
    * each session's shutdown on the foreground executor, then this thread waits on the returned
    * latch. The count equals the number of sessions at that moment, so await returns after that
    * many countdowns by the sessions given the latch. With zero sessions the count is 0 and await
    * returns at once.
    */
   protected void shutdownLocalComponents(boolean stop) {
      executors.verifyBackgroundThread();
      try {
         CountDownLatch latch = executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundTask<CountDownLatch>() {
            @Override
            public CountDownLatch execute() {
               // This fires off async tasks, latch allows to wait for them all to complete.
               CountDownLatch latch = new CountDownLatch(getSessionMap().values().size());
               for (XSessionInstance session : getSessionMap().values()) {
                  session.shutdownLocalComponents(latch, stop);
               }
               return latch;
            }
         });
         latch.await();
      }
      catch (InterruptedException ignore) {
         logger.warn("Interrupted waiting for all sessions to be left or stopped during disconnect");
         // Set the interrupt state on the thread that received the interruption
         Thread.currentThread().interrupt();
      }
      catch (Throwable e) {
         logger.warn("Uncaught exception during disconnect", e);
      }
   }

   /**
    * Derives a bean for this user's server in the session. It looks up the instance's
    * SessionStatus in statusMap, follows its JOINED_SERVERS list, keeps the servers that match the
    * user id through the domain model, then those matching the last joined id, and holds the first
    * one left. For example, with three joined servers, two of them the user's and one matching the
    * last id, that one server is the value.
    */
   private Bean<ServerInstance> getLocalServer(UUID instanceId) {
      UUID userId = sessionActions.getUserId();
      Bean<SessionStatus> status = BeanHolder.create(SessionStatus.class, Expression.value(statusMap,
                                                                                          Expression.constant(
                                                                                                instanceId)));
      ObservableList<ServerInstance> allServers =
            IndirectObservableList.create(status.getProperty(SessionStatus.JOINED_SERVERS));
      ObservableList<ServerInstance> allMyServers =
            FilteredBeanList.create(allServers, ServerUserIdFilter.create(userId, domainModel));
      Value<UUID> lastServerId = sessionActions.getLastJoinedServerId(instanceId);
      FilteredBeanList<ServerInstance> allMyLocalServers =
            FilteredBeanList.create(allMyServers, ServerIdFilter.create(lastServerId));
      return BeanHolder.create(ServerInstance.class, Expression.first(allMyLocalServers));
   }

   /**
    * Same lookup chain as getLocalServer but without the user and last-joined filters: the first
    * joined server that passes ControllingServerFilter becomes the value.
    */
   private Bean<ServerInstance> getControllingServer(UUID instanceId) {
      Bean<SessionStatus> status = BeanHolder.create(SessionStatus.class, Expression.value(statusMap,
                                                                                          Expression.constant(
                                                                                                instanceId)));
      ObservableList<ServerInstance> allServers =
            IndirectObservableList.create(status.getProperty(SessionStatus.JOINED_SERVERS));
      ObservableList<ServerInstance> allControllingServers =
            FilteredBeanList.create(allServers, ControllingServerFilter.create());
      return BeanHolder.create(ServerInstance.class, Expression.first(allControllingServers));
   }

   /**
    * Orders sessions by String.compareTo on their names, which is case-sensitive, so "Beta" sorts
    * before "alpha".
    */
   private static class XSessionInstanceComparator implements BeanComparator<XSessionInstance> {
      @Override
      public List<PropertyPath> getDependencies() {
         return Arrays.asList(PropertyPath.property(XSessionInstance.NAME));
      }

      @Override
      public int compare(XSessionInstance o1, XSessionInstance o2) {
         String name1 = o1.getName();
         String name2 = o2.getName();
         return name1.compareTo(name2);
      }
   }

   /**
    * Creates the set for an instance lazily and caches it, so the set an XSessionInstance holds is
    * the one that taskAdded and taskRemoved later update; the set's label includes the instance
    * id.
    */
   private MutableSet<XSessionTask> getTasksForInstance(UUID instanceId) {
      MutableSet<XSessionTask> set = tasksByInstance.get(instanceId);
      if (set == null) {
         set = new MutableHashSet<XSessionTask>("XSessionInstancesModel.tasksForInstance(" +
                                                      instanceId.toString() + ")");
         tasksByInstance.put(instanceId, set);
      }
      return set;
   }

   private void taskAdded(XSessionTask task) {
      MutableSet<XSessionTask> tasksForInstance = getTasksForInstance(task.getSessionInstanceId());
      tasksForInstance.add(task);
   }

   /**
    * Goes through getTasksForInstance, so removing a task whose instance has no set yet leaves an
    * empty set registered under that id.
    */
   private void taskRemoved(XSessionTask task) {
      MutableSet<XSessionTask> tasksForInstance = getTasksForInstance(task.getSessionInstanceId());
      tasksForInstance.remove(task);
   }

   private class TaskSetListener implements SetListener<XSessionTask> {
      @Override
      public void added(XSessionTask value) {
         taskAdded(value);
      }

      @Override
      public void removed(XSessionTask value) {
         taskRemoved(value);
      }
   }
}
