package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.NamedSingleThreadFactory;
import com.meldavex.rx.util.StaticScheduledExecutorService;
import com.meldavex.rx.util.Time;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Invokes RMI calls on behalf of Conversation.
 *
 * When invoking a remote method, performs the following tasks:
 * - Write an InvocationRequest to the output stream.
 * - Wait for either an InvocationResponse or an InvocationRequest.
 * - If it's a response, return it to the caller.
 * - If it's a request, invoke the local method by looking up the service by ID and using reflection
 *   to execute the method with the supplied parameter values.
 * - Write the resulting InvocationResponse to the output stream and go back to waiting.
 *
 * When notified to invoke a local method, performs the following tasks:
 * - Read an InvocationRequest from the input stream.
 * - Invoke it the same as above, and write the resulting InvocationResponse to the output stream.
 */
class ConversationInvoker {

    private static final Logger logger = LogManager.getLogger();
    /**
     * One watcher thread serves every invoker in the process, so a slow watcher task delays the
     * warnings and timeouts of all conversations.
     */
    private static StaticScheduledExecutorService scheduledExecutorService =
        new StaticScheduledExecutorService() {
            @Override
            protected ScheduledExecutorService create() {
                final NamedSingleThreadFactory threadFactory = new NamedSingleThreadFactory("RMI Timeout Watcher", true);
                final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, threadFactory);
                // After shutdown, pending watchers are dropped rather than run. Cancelled watchers
                // leave the queue at once, so the cancel in each readResponse iteration does not
                // pile up entries.
                executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
                executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                executor.setRemoveOnCancelPolicy(true);
                return executor;
            }
    };

    private final LocalServiceRegistry registry;
    private final InvocationEvents events;
    private final InvocationInputStream input;
    private final InvocationOutputStream output;
    @NotNull
    private final ContextData contextData;
    private boolean closed = false;

    ConversationInvoker(LocalServiceRegistry registry, InvocationEvents events,
                        InvocationInputStream input, InvocationOutputStream output,
                        @Nullable ContextData contextData) {
        this.registry = registry;
        this.events = events;
        this.input = input;
        this.output = output;
        // Wrapping the argument keeps this field non-null even when the caller passes null.
        this.contextData = new ContextData(contextData);
    }

    /**
     * Invoke a method on a service endpoint, using RMI conversation mechanics.  Communications exceptions may occur
     * if the other endpoint disconnects or has some other failure.
     */
    public Object invokeRemote(int serviceId, Method method, Object... args)
        throws InvocationException, InvocationTargetException {
        InvocationRequest request = InvocationRequest.create(serviceId, method, args);
        try {
            logger.trace("Invoking remote serviceId {} method '{}'", serviceId, method);
            // The after-event is in a finally block, so it fires even when send throws and
            // before/after stay paired. It brackets only the write, not the wait for the response.
            events.fireBeforeRemoteInvocation();
            send(request);
        } finally {
            events.fireAfterRemoteInvocation();
        }
        InvocationResponse response = readResponse();
        if (response.getType() == InvocationResponse.Type.INVOCATION_RETURN) {
            return response.getValue();
        } else if (response.getType() == InvocationResponse.Type.INVOCATION_TARGET_EXCEPTION) {
            throw (InvocationTargetException) response.getValue();
        } else if (response.getType() == InvocationResponse.Type.INVOCATION_EXCEPTION) {
            throw (InvocationException) response.getValue();
        }
        // Any other response type is treated as a broken stream rather than returned as a value.
        throw new InvocationCommunicationsException(
            "Unrecognized InvocationResponse.Type: " + response.getType() +
            contextData.toString());
    }

    /**
     * Invoke a local method, wait (if necessary) for the return value, and send it back to the remote.  Local
     * exceptions will be wrapped and sent back to the remote, where they will be thrown as if from the actual
     * method invocation.
     */
    public void invokeLocal() {
        // Read and invoke the local method catching any exceptions and sending them back as a response
        InvocationResponse response;
        try {
            InvocationRequest request = readRequest();
            response = invokeLocal(request);
        } catch (InvocationTimeoutException|InvocationCommunicationsException e) {
            response = InvocationResponse.create(InvocationResponse.Type.INVOCATION_EXCEPTION, e);
        }
        try {
            send(response);
        } catch (InvocationCommunicationsException e) {
            logger.error("Communications exception sending invocation response" + contextData.toString(), e);
        }
    }

    public void close() {
        // Repeat calls do nothing. The output is closed before the input.
        if (!closed) {
            closed = true;
            NioCloser.close(output);
            NioCloser.close(input);
        }
    }

    private InvocationResponse invokeLocal(@NotNull InvocationRequest request) {
        try {
            int id = request.getServiceId();
            Service service = registry.getService(id);
            if (service == null) {
                logger.trace("Service not found: {}", id);
                throw new InvocationServerException("Service not found: " + id + contextData.toString());
            }
            Method method;
            try {
                method = request.getMethod(service.getClass());
            } catch (ClassNotFoundException|NoSuchMethodException e) {
                throw new InvocationServerException(e);
            }
            final Object result;
            try {
                logger.trace("Invoking local serviceId {} method '{}'", id, method);
                events.fireBeforeLocalInvocation();
                // This lets methods declared on non-public service classes be invoked.
                method.setAccessible(true);
                result = method.invoke(service, request.getParameterValues());
            } catch (IllegalAccessException e) {
                throw new InvocationServerException(e);
            } finally {
                events.fireAfterLocalInvocation();
            }
            return InvocationResponse.create(InvocationResponse.Type.INVOCATION_RETURN, result);
        } catch (InvocationServerException e) {
            return InvocationResponse.create(InvocationResponse.Type.INVOCATION_EXCEPTION, e);
        } catch (InvocationTargetException e) {
            return InvocationResponse.create(InvocationResponse.Type.INVOCATION_TARGET_EXCEPTION, e);
        }
    }

    private void send(InvocationRequest request) throws InvocationCommunicationsException {
        logger.trace("Sending request: {}", request);
        sendImpl(request);
    }

    private void send(InvocationResponse response) throws InvocationCommunicationsException {
        logger.trace("Sending response: {}", response);
        sendImpl(response);
    }

    private void sendImpl(InvocationMessage message) throws InvocationCommunicationsException {
        try {
            output.writeMessage(message);
            // Flushing after every message means the remote never waits on data left in the
            // buffer.
            output.flush();
        } catch (IOException e) {
            throw new InvocationCommunicationsException(e);
        }
    }

    protected int getWarnInterval() {
        return RMIConstants.RMI_WARN_INTERVAL;
    }

    protected int getResponseTimeout() {
        return RMIConstants.RMI_TIMEOUT;
    }

    protected TimeUnit getResponseTimeoutUnit() {
        return RMIConstants.RMI_TIME_UNIT;
    }

    private InvocationResponse readResponse()
        throws InvocationCommunicationsException, InvocationTimeoutException {
        // Loop until a response is read, serving any incoming requests in between.
        // On each iteration, a periodic watcher is installed that warns while waiting and
        // interrupts the current thread once the RMI response timeout is exceeded.
        while (true) {
            final Thread conversationThread = Thread.currentThread();
            // This is shared with the watcher. Whichever side takes the future first with
            // getAndSet(null) cancels it: the watcher on timeout, or the finally block below.
            final AtomicReference<ScheduledFuture<?>> futureRef = new AtomicReference<>(null);
            final AtomicBoolean intermediateWarnsRef = new AtomicBoolean();
            futureRef.set(
                // First run after the warn interval, then repeat at most every warn interval
                // (or the time remaining until the timeout, if shorter), minimum 1 unit.
                scheduledExecutorService.scheduleAtFixedRate(
                    new RMIWatcherRunnable(conversationThread, futureRef, intermediateWarnsRef), getWarnInterval(),
                    Math.max(1, Math.min(getWarnInterval(), getResponseTimeout() - getWarnInterval())),
                    getResponseTimeoutUnit()));

            try {
                InvocationMessage message = readImpl();
                // The recovery is logged only if a warning was emitted during this wait.
                if (intermediateWarnsRef.getAndSet(false)) {
                    logger.info("Thread {} has finally received a response{}", conversationThread.getName(), contextData.toString());
                }
                if (message instanceof InvocationResponse) {
                    logger.trace("Read response: {}", message);
                    return (InvocationResponse) message;
                } else if (message instanceof InvocationRequest) {
                    logger.trace("Read request: {}", message);
                    InvocationRequest request = (InvocationRequest) message;
                    // A nested request from the remote is served while waiting. The next iteration
                    // installs a fresh watcher, so the timeout restarts for each message read.
                    InvocationResponse response = invokeLocal(request);
                    send(response);
                } else {
                    logger.warn("Read unexpected message: " + message);
                    throw new InvocationCommunicationsException(
                        "Expected an InvocationRequest or InvocationResponse, but received: " + message +
                        contextData.toString());
                }
            } finally {
                // Cancel the watcher before returning or looping, so a stale watcher cannot
                // interrupt this thread later.
                clearScheduledFuture(futureRef.getAndSet(null));
            }
        }
    }

    /**
     * Runnable that logs warnings while the conversation thread waits for an InvocationResponse and
     * interrupts it after the RMI response timeout.
     */
    private final class RMIWatcherRunnable implements Runnable {
        private final Thread conversationThread;
        private final AtomicReference<ScheduledFuture<?>> futureRef;
        private final AtomicBoolean intermediateWarnsRef;

        private RMIWatcherRunnable(Thread conversationThread, AtomicReference<ScheduledFuture<?>> futureRef,
                                   AtomicBoolean intermediateWarnsRef) {
            this.conversationThread = conversationThread;
            this.futureRef = futureRef;
            this.intermediateWarnsRef = intermediateWarnsRef;
        }

        /**
         * The watcher is built just before it is scheduled, so the timeout counts from the start
         * of this wait iteration.
         */
        private final long startTime = Time.milliTime();
        private final long endTime = startTime + TimeUnit.MILLISECONDS.convert(getResponseTimeout(), getResponseTimeoutUnit());

        @Override
        public void run() {
            long currentTime = Time.milliTime();
            if (currentTime < endTime) {
                // The value is truncated: 10500 ms logs as 10 seconds.
                long seconds = TimeUnit.SECONDS.convert(currentTime - startTime, TimeUnit.MILLISECONDS);
                logger.warn(
                    "Thread {} has been waiting {} second{} for an RMI response{}",
                    conversationThread.getName(),
                    seconds,
                    seconds == 1 ? "" : "s",
                    contextData.toString());
                intermediateWarnsRef.set(true);
            } else {
                intermediateWarnsRef.set(false);
                logger.error("Interrupting thread {} due to an RMI response timeout{}", conversationThread.getName(), contextData.toString());

                // Interrupt the conversation thread without knowing where it is in its lifecycle.
                // We'll also cancel the future so we don't interrupt the thread more than once.
                // Taking the future here leaves null for readResponse's finally block.
                // clearScheduledFuture then returns early and does not clear this interrupt.
                // If that block took the future first, its wait is over and no interrupt is sent.
                ScheduledFuture<?> me = futureRef.getAndSet(null);
                if (me != null) {
                    conversationThread.interrupt();
                    me.cancel(false);
                }
            }
        }
    }

    private void clearScheduledFuture(final ScheduledFuture<?> future) {
        if (future == null) {
            return;
        }
        // A watcher that is mid-run finds the future taken and does not interrupt the thread.
        // cancel(false) marks the future done at once, so the bounded wait below does not run.
        future.cancel(false);
        if (!future.isDone()) {
            try {
                Time.await(
                    new Condition() {
                        @Override
                        public boolean isSatisfied() {
                            return future.isDone();
                        }
                    },
                    50,
                    TimeUnit.MILLISECONDS,
                    5,
                    TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.error("Interrupted waiting for a scheduled future to be cleared" + contextData.toString(), e);
            } catch (TimeoutException e) {
                logger.error("Timeout waiting for scheduled future to complete" + contextData.toString());
            }
        }

        // Assuming there's an interrupt pending, clear it.
        Thread.interrupted();
    }

    private InvocationRequest readRequest() throws InvocationCommunicationsException, InvocationTimeoutException {
        InvocationMessage message = readImpl();
        if (message instanceof InvocationRequest) {
            logger.trace("Read request: {}", message);
            return (InvocationRequest) message;
        } else {
            logger.warn("Read unexpected message: {}", message + contextData.toString());
            throw new InvocationCommunicationsException(
                "Expected an InvocationRequest, but received: " + message +
                contextData.toString());
        }
    }

    private InvocationMessage readImpl() throws InvocationCommunicationsException, InvocationTimeoutException {
        try {
            return input.readMessage();
        } catch (IOException e) {
            // Only an interrupted read is reported as a timeout. The client registered for this
            // connection, if any, is closed first. All other IO errors become communications
            // exceptions.
            if (e.getMessage() != null && e.getMessage().startsWith("Thread was interrupted trying to read input")) {
                int connectionId = input.getConnectionId();
                InvocationClient client = InvocationClientRegistry.getInstance().get(connectionId);
                if (client != null) {
                    client.close();
                }
                throw new InvocationTimeoutException(e);
            }
            throw new InvocationCommunicationsException(e);
        } catch (ClassNotFoundException e) {
            throw new InvocationCommunicationsException(e);
        }
    }
}
