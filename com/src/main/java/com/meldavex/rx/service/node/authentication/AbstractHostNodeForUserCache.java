package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.node.address.HostNodeAddress;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Abstract factory that optionally return cached node objects.
 */
public abstract class AbstractHostNodeForUserCache implements HostNodeForUserFactory {
    private static final Logger logger = LogManager.getLogger();

    private final HostNodeForUserFactory factory;

    @NotNull
    private final Map<HostNodeAddress,ConnectTask> tasks = new HashMap<HostNodeAddress, ConnectTask>();


    public AbstractHostNodeForUserCache(HostNodeForUserFactory factory) {
        this.factory = factory;
    }

    // If the cache does not contain a shared NodeForUser object that
    // we already connected for this user then we make the
    // connection and store it in the cache.
    //
    // The complexity here is from the concurrency in getting and
    // putting the shared objects in the cache. We make sure only
    // one thread actually does the work and pass the resulting
    // shared object to the other threads that might be waiting.
    @Override
    public HostNodeForUser connect(HostNodeAddress address, CallbackHandler passwordCallbackHandler) throws RXException {
        // The cache and the in-flight task map are both keyed by the canonical address, so
        // different spellings of the same node share one connection. The factory is still given
        // the address exactly as the caller passed it.
        final HostNodeAddress canonicalAddress = address.getCanonicalAddress();

        // Get the shared node object if it is in the cache
        SharedHostNodeForUser sharedNode = get(canonicalAddress);
        // This fast path takes no lock. A cache hit returns whatever get() hands back, and no task
        // is involved.
        if (sharedNode != null) {
            return sharedNode;
        }

        boolean connect = false;

        ConnectTask task;
        // The lookup and the insert must happen as one locked step. That way exactly one thread
        // creates the task for an address and every later thread joins it.
        synchronized (this) {
            task = tasks.get(canonicalAddress);

            // If we are the first to request this uri then we will do the connecting
            if (task != null) {
                // This cannot see a count of zero. The owner removes the task from the map under
                // this same lock before it calls release.
                task.addReference();
            } else {
                connect = true;
                // Only the first requestor's callback handler is used. The handlers of threads
                // that join the task are never called.
                task = new ConnectTask(address, passwordCallbackHandler);
                tasks.put(canonicalAddress, task); // Make sure we don't connect to this uri twice
            }
        }

        // If we are the first requestor for this uri then we do it
        if (connect) {
            try {
                // If connect throws, put is skipped. Waiting threads get the recorded failure, and
                // this caller gets the original exception.
                sharedNode = task.connect();
                put(canonicalAddress, sharedNode);
            } finally {
                // The task must leave the map before its owner's reference is dropped, so no
                // thread can join a task whose count may reach zero. After a failure, the next
                // request starts a fresh attempt.
                synchronized (this) {
                    // Remove ourselves and release
                    tasks.remove(canonicalAddress);
                }
                // This drops the creator's reference outside the lock, as the class comment
                // requires. The object returned to this caller keeps the claim it got from
                // getInstance().
                task.release();
            }
        }

        // We will wait for the result from another task
        else {
            try {
                // Each waiter receives its own claim on the shared object and must release it.
                sharedNode = task.get();
            } finally {
                // The reference is dropped even when get() throws.
                task.release();
            }
        }

        return sharedNode;
    }

    /**
     * Gets the shared node object from the cache.
     *
     * @param canonicalAddress
     * @return Return the shared node or null if not found in the cache.
     */
    protected abstract SharedHostNodeForUser get(HostNodeAddress canonicalAddress);

    /**
     * Puts the shared node object in the cache so it can be retrieved by get().
     * Note that put may just claim the reference or, if it needs to cache it,
     * it must make its own claims. The caller of put() is responsible for
     * releasing the object passed in.
     * @param address
     * @param sharedNode
     */
    protected abstract void put(HostNodeAddress address, SharedHostNodeForUser sharedNode);

    // Releasing a task may destroy its result, so release must not be
    // called with the cache lock held.
    private class ConnectTask {
        private final HostNodeAddress address;
        private final CallbackHandler passwordCallbackHandler;

        /**
         * The count starts at one for the thread that created the task.
         */
        private int references = 1;

        private volatile boolean executed;

        private SharedHostNodeForUser result;
        private Throwable        exception;

        /**
         * Only class can create new ConnectTask.
         */
        private ConnectTask(HostNodeAddress address, CallbackHandler passwordCallbackHandler) {
            this.address = address;
            this.passwordCallbackHandler = passwordCallbackHandler;
        }

        /**
         * Creates a new reference to this connect task which
         * will release the object when the creator of this task calls release
         * as well as the same number of new instances call release.
         * @throws IllegalStateException
         */
        public synchronized void addReference() throws IllegalStateException {
            // A count of zero means the result was already released, so joining now would hand out
            // a released object.
            if (references == 0) {
                throw new IllegalStateException("ConnectTask already released");
            }

            ++references;
        }

        /**
         * Release the ConnectTask. When the reference count reaches zero
         * the result is released.
         */
        public synchronized void release() {
            --references;
            if (references == 0) {
                InvocationCloser.release(result);
            }
        }

        /**
         * Connects to the node and returns the new SharedHostNodeForUser.
         * DO NOT CALL release ON THE OBJECT IT RETURNS!
         */
        public SharedHostNodeForUser connect() throws RXException {
            try {
                HostNodeForUser node = factory.connect(address, passwordCallbackHandler);
                SharedHostNodeForUser sharedNodeForUser = SharedHostNodeForUser.getInstance(node);
                set(sharedNodeForUser);
                // No need to call release on sharedNodeForUser because its claim count=1 from getInstance().
                return sharedNodeForUser;
            } catch (RXException | RuntimeException | Error e) {
                set(e);
                // The first caller gets the original exception. Waiters get a wrapped RXException
                // from get().
                throw e;
            }
        }

        /**
         * Waits for another task to populate the result and then returns it.
         * Call #release on the returned SharedHostNodeForUser when done with it.
         */
        public SharedHostNodeForUser get() throws RXException {
            boolean interrupted = false;

            try {
                synchronized (this) {
                    // The loop guards against spurious wakeups. An interrupt does not end the
                    // wait. It is remembered and re-asserted in the finally block.
                    while (!executed) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                    }

                    if (exception != null) {
                        if (exception instanceof RXException) {
                            // The error is copied into a new exception with the original as its
                            // cause. Any failure that is not an RXException becomes an internal
                            // error.
                            throw new RXException(((RXException)exception).getError(), exception);
                        } else {
                            throw new RXException(new RXInternalError(), exception);
                        }
                    }

                    this.result.addReference();
                    return result;
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private synchronized void set(SharedHostNodeForUser result) {
            if (!executed) {
                executed = true;

                // The task takes its own claim only while someone still holds the task, because
                // release() frees that claim once the count reaches zero.
                if (references > 0) {
                    result.addReference();
                }

                this.result = result;

                notifyAll();
            } else {
                // A second outcome is ignored and the first one stands.
                logger.warn("ConnectTask.set() called more than once");
            }
        }

        private synchronized void set(Throwable result) {
            if (! executed) {
                executed = true;

                this.exception = result;

                notifyAll();
            } else {
                logger.warn("ConnectTask.set() called more than once");
            }
        }
    }
}
