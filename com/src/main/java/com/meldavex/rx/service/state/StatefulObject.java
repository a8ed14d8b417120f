package com.meldavex.rx.service.state;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Drives the lifecycle of itself and its managed objects. Only one thread at a time may hold a
 * state-change claim; others wait for it.
 */
public class StatefulObject implements ObservableStateful {
    private final Logger logger;
    private final List<Stateful> objects = new ArrayList<>();
    private final StateEvents events;
    private State state;
    private Thread stateChangeThread;
    private final DestructVerifier destructVerifier;


    public StatefulObject(Logger logger) {
        this(logger, State.INITIAL);
    }

    public StatefulObject(Logger logger, State initialState) {
        this.logger = logger;
        this.state = initialState;
        // The listener list locks on this object, the same monitor setState() holds.
        this.events = new StateEvents(this);

        destructVerifier = DebugFactory.buildDestructVerifier(this);
    }

    /**
     * Adds objects to start and shutdown.  Objects are started in order, and shut down
     * in reverse order.
     *
     * @param object the object to manage.
     * @throws IllegalStateException thrown if called when not in the INITIAL state.
     */
    protected synchronized void addStateful(Stateful object) throws IllegalStateException {
        if (this.state != State.INITIAL) {
            throw new IllegalStateException("StateManager must be in the INITIAL state, but is in state " + state);
        } else {
            objects.add(object);
        }
    }

    @Override
    public final void addListener(StateListener listener) {
        this.events.addListener(listener);
    }

    @Override
    public final void removeListener(StateListener listener) {
        this.events.removeListener(listener);
    }

    /**
     * Start the object.  This method can only be invoked on the object from the INITIAL state.
     *
     * @throws IllegalStateException thrown if not in the INITIAL state.
     */
    @Override
    public final void start() throws RXException, IllegalStateException {
        // Throws IllegalStateException unless in INITIAL, so start() succeeds at most once.
        setState(State.STARTING);

        // On failure this thread still holds the state-change claim, so shutdown() can move
        // STARTING to STOPPING without waiting before the error is rethrown.
        try {
            beforeStart();

            for (Stateful object : objects) {
                object.start();
            }

            afterStart();
        } catch (RXException | RuntimeException | Error startupError) {
            // We have a failure to start.  Shutdown what we can.
            shutdown();

            // Rethrow the error.
            throw startupError;
        }

        // Reached only when every step succeeded; setting RUNNING also releases the claim.
        setState(State.RUNNING);
    }

    /**
     * Shutdown the object.
     * If the object is already shut down, this method returns immediately; if another
     * shutdown is in progress, it waits for that shutdown to finish.
     */
    @Override
    public final void shutdown() {
        // Checking and claiming STOPPING under one lock means only one thread runs the shutdown
        // steps.
        synchronized (this) {
            if (state == State.STOPPING) {
                // wait() inside releases this monitor so the stopping thread can finish.
                waitForShutdown();
                return;
            } else if (state == State.SHUTDOWN) {
                return;
            }

            logger.trace("StatefulObject.shutdown() running: {}", this);
            setState(State.STOPPING);
        }

        // Hooks and managed objects run outside the lock; each failure is logged and the remaining
        // steps still run.
        try {
            beforeShutdown();
        } catch (Throwable beforeShutdownE) {
            logger.warn("Caught exception from beforeShutdown()", beforeShutdownE);
        }

        // Reverse of start order, so each object stops before those started ahead of it.
        for (int i = objects.size() - 1; i >= 0; i--) {
            try {
                objects.get(i).shutdown();
            } catch (Throwable objectShutdownE) {
                logger.warn("Caught exception shutting down " + objects.get(i), objectShutdownE);
            }
        }

        try {
            afterShutdown();
        } catch (Throwable afterShutdownE) {
            logger.warn("Caught exception from afterShutdown()", afterShutdownE);
        }

        // Wakes waitForShutdown() callers and releases the state-change claim.
        setState(State.SHUTDOWN);
        destructVerifier.destructed();

        logger.trace("StatefulObject.shutdown() done: {}", this);
    }

    /**
     * Fetches the current state.
     *
     * @return the current state.
     */
    protected final synchronized State getState() {
        return state;
    }

    /**
     * Called during start(), before any managed objects are started.
     */
    protected void beforeStart() throws RXException {
    }

    /**
     * Called during start(), after all managed objects have been started.
     */
    protected void afterStart() throws RXException {
    }

    /**
     * Called during shutdown(), before any managed objects are shutdown.
     */
    protected void beforeShutdown() {
    }

    /**
     * Called during shutdown(), after all managed objects are shutdown.
     */
    protected void afterShutdown() {
    }

    /**
     * STARTING and STOPPING take the claim and other targets release it, waiting first if another
     * thread holds it. The claim is updated before the transition is checked, and a claim newly
     * taken here is released again if the transition is rejected.
     */
    private synchronized void setState(State state) {
        boolean held = stateChangeThread == Thread.currentThread();
        if (state == State.STARTING || state == State.STOPPING) {
            setStateChangeThread(Thread.currentThread());
        } else {
            setStateChangeThread(null);
        }

        // A repeated state fires no event and wakes no waiters.
        if (this.state.equals(state)) {
            return;
        }

        try {
            if (state == State.INITIAL) {
                throw new IllegalStateException();
            }
            if (state == State.STARTING && this.state != State.INITIAL) {
                throw new IllegalStateException();
            }
            if (state == State.RUNNING && this.state != State.STARTING) {
                throw new IllegalStateException();
            }
            // Allowing INITIAL means an object that never started can still be shut down.
            if (state == State.STOPPING && this.state != State.INITIAL && this.state != State.STARTING && this.state != State.RUNNING) {
                throw new IllegalStateException();
            }
        } catch (IllegalStateException e) {
            if (!held) {
                stateChangeThread = null;
                notifyAll();
            }
            throw e;
        }

        logger.debug("Changing state: {} -> {}", this.state, state);
        this.state = state;
        // Wakes threads in waitForShutdown() and setStateChangeThread().
        notifyAll();

        // Listeners run on this thread with this monitor held.
        events.fireStateChanged(state);
    }

    protected final synchronized boolean isRunning() {
        return state == State.RUNNING;
    }

    /**
     * STARTING and STOPPING also count as not running.
     */
    protected final synchronized void ensureRunning() throws NotRunningException {
        if (state != State.RUNNING) {
            throw new NotRunningException(new RXInternalError());
        }
    }

    /**
     * Blocks with no timeout; on an object nobody shuts down, it never returns.
     */
    @Override
    public void waitForShutdown() {
        logger.debug("Waiting for state {}", State.SHUTDOWN);

        boolean interrupted = false;
        synchronized (this) {
            // The loop covers spurious wakeups and notifications for other states.
            while (state != State.SHUTDOWN) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Queue up and report it later.
                    interrupted = true;
                }
            }
        }

        if (interrupted) {
            // We had an interruption or two.  Propagate it, since we swallowed it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only the claiming thread, or any thread when no claim is held, may change the claim.
     * Interrupts are deferred so the claim is always updated.
     */
    private synchronized void setStateChangeThread(@Nullable Thread thread) {
        boolean interrupted = false;

        // Wait for our turn to change state.
        while (stateChangeThread != null && Thread.currentThread() != stateChangeThread) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Swallow it and send it later, so we are not left with our state uninitialized.
                interrupted = true;
            }
        }

        if (interrupted) {
            // Propagate it.
            Thread.currentThread().interrupt();
        }

        stateChangeThread = thread;

        // Wakes threads waiting for the claim to be released.
        notifyAll();
    }
}
