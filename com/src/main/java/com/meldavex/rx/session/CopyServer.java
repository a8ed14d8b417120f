/*
 * Builds a copy of an existing X server end point in three ordered steps. First the source server
 * is serialized. Then the factory creates a request end point from those bytes. Finally the copy
 * is connected to that end point and the task waits on the supplied start task. Each step reads an
 * earlier step's result through getResult. The task's result is the copy end point. If reading the
 * finished result throws RXException, the completion listener shuts the copy down.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;
import com.meldavex.rx.session.factory.XServerFactory;
import com.meldavex.rx.session.nio.XEndPointConnector;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.util.RXFuture;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

final class CopyServer extends ServerManagerMultiStepTask<XServerEndPoint> {

   private final XServerEndPoint source;
   private final XServerEndPoint copy;
   /**
    * The start step returns this future as its own, so the task finishes only after it completes.
    */
   private final ObservableFuture<Void> startTask;
   private final XServerFactory factory;

   CopyServer(ServerManager manager, XServerEndPoint source, XServerEndPoint copy, ObservableFuture<Void> startTask,
              XServerFactory factory) {
      super(manager);
      this.source = source;
      this.copy = copy;
      this.startTask = startTask;
      this.factory = factory;

      // Steps run in this order; each later step calls getResult on an earlier one, so reordering
      // them would break those reads.
      steps.add(serializeSourceServer);
      steps.add(create);
      steps.add(start);

      addListener(completionListener);
   }

   @Override
   public String toString() {
      return getClass().getSimpleName();
   }

   @SuppressWarnings({"FieldCanBeLocal"})
   @NotNull
   private final TaskStep<byte[]> serializeSourceServer =
      new TaskStep<byte[]>() {
         @Override
         public String toString() {
            return "SerializeServer[server=" + source.getIndex() + "]";
         }

         @Override
         protected ObservableFuture<byte[]> execute() throws RXException {
            // Callback handed to serialize. The isDone check skips registering the copy when this
            // task has already completed, so a copy that failed is not registered.
            Runnable after = new Runnable() {
               @Override
               public void run() {
                  // Register the copy server to listen to incoming requests & responses.
                  if (!isDone()) {
                     manager.registerForRequestAndResponse(copy, source);
                  }
               }
            };
            return source.serialize(after);
         }
      };

   private final TaskStep<XRequestEndPoint> create =
      new TaskStep<XRequestEndPoint>() {

         @Override
         public String toString() {
            return "CreateServer[server=" + copy.getIndex() + "]";
         }

         @Override
         protected ObservableFuture<XRequestEndPoint> execute() throws RXException {
            // Serialized source state from the first step; it is passed as the last factory
            // argument.
            byte[] bits = serializeSourceServer.getResult();

            ExecutorFactory executorFactory = manager.getExecutorFactory();
            // The copy gets its own executor from the manager's executor factory, while the
            // manager's executor is passed as the first argument.
            NioExecutor serverExecutor = executorFactory.getExecutor(copy);

            return factory.create(manager.getExecutor(),
                                  serverExecutor,
                                  copy.getIndex(),
                                  copy.getId(),
                                  manager.getSessionId(),
                                  manager.getOwner().getName(),
                                  manager.getSessionDefinitionName(),
                                  copy.isCompressionEnabled(),
                                  manager.getCompressionImageQuality(),
                                  bits);
         }
      };

   private final TaskStep<Void> start =
      new TaskStep<Void>() {
         @Override
         public String toString() {
            return "StartServer[server=" + copy.getIndex() + "]";
         }

         @Override
         protected ObservableFuture<Void> execute() {
            XRequestEndPoint endPoint = create.getResult();

            // Wires the copy to the newly created end point, using the manager's fault-tolerance
            // and constant-compression flags, before the task waits on the start task.
            XEndPointConnector.connectXServerEndPoint(copy,
                                                      endPoint,
                                                      manager.isFaultTolerantSession(),
                                                      manager.isConstantCompression());

            return startTask;
         }
      };

   @Override
   protected XServerEndPoint finish() throws RXException {
      return copy;
   }

   private final FutureListener<XServerEndPoint> completionListener = new FutureListener<XServerEndPoint>() {
      @Override
      public void done(Future<XServerEndPoint> future) {
         try {
            // Throws RXException if the task failed; a successful result is ignored.
            RXFuture.getResult(future);
         } catch (RXException e) {
            // The copy could not be completed, so shut the copy server down.
            copy.shutdown(null);
         }
      }
   };

}
