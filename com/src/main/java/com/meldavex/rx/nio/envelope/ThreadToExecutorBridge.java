/*
 * Connects an ordinary thread to an executor in both directions under one ReentrantLock. Envelopes
 * from send are queued with a reference, and a flusher task on the executor drains them to the
 * current sink. After the shutdown envelope is dispatched, the sink is cleared; this unregisters
 * the bridge and drops anything still queued. Incoming envelopes reach the handler on the executor
 * side, get queued, and wake threads blocked in take or the timed poll. A shutdown envelope closes
 * its own direction: after it, send throws, and the receive methods throw once the queue is empty.
 */
package com.meldavex.rx.nio.envelope;

import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThreadToExecutorBridge<SendEnvelopeType extends Envelope, ReceiveEnvelopeType extends Envelope> implements
        EnvelopeChannel<SendEnvelopeType, ReceiveEnvelopeType>, EnvelopeEndPoint<ReceiveEnvelopeType, SendEnvelopeType>
{
    private static final Logger logger = LogManager.getLogger();

    private final NioExecutor executor;

    private final String clientName;

    @NotNull
    private final String sendIdentity;

    private final String receiveIdentity;

    /**
     * Called by shutdown to make the closing envelope when none has been sent yet.
     */
    private final ShutdownEnvelopeFactory<SendEnvelopeType> shutdownEnvelopeFactory;

    /**
     * Read only under the lock; flush copies it along with each envelope it takes.
     */
    private EnvelopeHandler<SendEnvelopeType> sink;

    private final InternalEnvelopeHandler handler = new InternalEnvelopeHandler();

    /**
     * Guards both queues, all three flags and the sink, which the client thread and the executor
     * side share.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final Queue<SendEnvelopeType> sendQueue = new LinkedList<SendEnvelopeType>();

    /**
     * Set when send queues a shutdown envelope; every later send throws.
     */
    private boolean sentShutdown;

    /**
     * Signalled when the receive queue gains its first envelope or a shutdown arrives.
     */
    private final Condition receiveQueueNotEmpty = lock.newCondition();

    private final Queue<ReceiveEnvelopeType> receiveQueue = new LinkedList<ReceiveEnvelopeType>();

    /**
     * Set when the handler sees a shutdown envelope; anything arriving after it is logged and
     * dropped.
     */
    private boolean receivedShutdown;

    /**
     * Set by shutdown; after that the handler drops incoming envelopes instead of queueing them.
     */
    private boolean shutdown;

    /**
     * Builds the identity strings once, for log lines and toString.
     */
    public ThreadToExecutorBridge(@NotNull NioExecutor executor,
                                  ShutdownEnvelopeFactory<SendEnvelopeType> shutdownEnvelopeFactory,
                                  String clientName) {
        this.executor = executor;
        this.shutdownEnvelopeFactory = shutdownEnvelopeFactory;
        this.clientName = clientName;
        this.receiveIdentity = "ExecutorToThreadBridge[" + executor.getName() + "->" + clientName + "]";
        this.sendIdentity = "ThreadToExecutorBridge[" + clientName + "->" + executor.getName() + "]";
    }

    /**
     * True once a shutdown envelope has been queued, even if it has not been dispatched yet.
     */
    public boolean isSendShutdown() {
        lock.lock();
        try {
            return sentShutdown;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The flusher is scheduled only on the empty-to-non-empty step. A running flusher keeps
     * polling until it finds the queue empty, so one run covers a burst of sends.
     */
    @Override
    public void send(SendEnvelopeType envelope) {
        lock.lock();
        try {
            if (sentShutdown) {
                throw new IllegalStateException("Send queue has been shutdown");
            }

            // The shutdown envelope itself is still queued and delivered; only sends after it are
            // refused.
            if (envelope.isShutdown()) {
                sentShutdown = true;
            }

            // If execute rejects the task, the catch below logs the drop. The envelope is never
            // referenced or queued, although a shutdown flag set above stays set.
            if (sendQueue.size() == 0) {
                executor.execute(flusher);
            }

            envelope.addRef();
            sendQueue.add(envelope);
        } catch (RejectedExecutionException ignore) {
            logger.warn(sendIdentity + " dropping envelope: " + envelope);
        } finally {
            lock.unlock();
        }
    }

    /**
     * True only after the shutdown envelope has arrived and every queued envelope, the shutdown
     * one included, has been taken.
     */
    public boolean isReceiveShutdown() {
        lock.lock();
        try {
            return receivedShutdown && receiveQueue.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocks until an envelope is queued, checking again after each wakeup. The shutdown envelope
     * is queued too, so a taker receives it first, and only the call after it throws. The returned
     * envelope carries the reference taken when it was queued.
     */
    @Override
    public ReceiveEnvelopeType take() throws InterruptedException {
        lock.lock();
        try {
            while (receiveQueue.isEmpty()) {
                if (receivedShutdown) {
                    throw new IllegalStateException("Receive queue has been shutdown");
                }

                receiveQueueNotEmpty.await();
            }

            return receiveQueue.remove();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null at once on an empty queue, but throws instead once shutdown has arrived and the
     * queue is drained.
     */
    @Override
    public ReceiveEnvelopeType poll() {
        lock.lock();
        try {
            if (receiveQueue.isEmpty()) {
                if (receivedShutdown) {
                    throw new IllegalStateException("Receive queue has been shutdown");
                }

                return null;
            }

            return receiveQueue.remove();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The deadline is fixed once in nanoseconds, so early wakeups wait only for the remainder. For
     * example, a 50 ms timeout that wakes empty after 20 ms waits about 30 ms more. A zero timeout
     * on an empty queue returns null unless shutdown has arrived.
     */
    @Nullable
    @Override
    public ReceiveEnvelopeType poll(long timeout, TimeUnit timeUnit) throws InterruptedException {
        lock.lock();
        try {
            long endTime = System.nanoTime() + TimeUnit.NANOSECONDS.convert(timeout, timeUnit);

            while (receiveQueue.isEmpty()) {
                if (receivedShutdown) {
                    throw new IllegalStateException("Receive queue has been shutdown");
                }

                long timeLeft = endTime - System.nanoTime();
                if (timeLeft <= 0) {
                    return null;
                }

                receiveQueueNotEmpty.await(timeLeft, TimeUnit.NANOSECONDS);
            }

            return receiveQueue.remove();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reflects only calls to shutdown; shutdown envelopes in either direction do not set it.
     */
    @Override
    public boolean isShutdown() {
        lock.lock();
        try {
            return shutdown;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The sentShutdown check runs under the same reentrant lock, so the nested send cannot throw
     * for an earlier shutdown. send takes its own reference for the queue, and the envelope is
     * released here once send returns or throws.
     */
    @Override
    public void shutdown() {
        lock.lock();
        try {
            if (!shutdown) {
                if (!sentShutdown) {
                    SendEnvelopeType envelope = shutdownEnvelopeFactory.create();

                    try {
                        send(envelope);
                    } finally {
                        envelope.release();
                    }
                }

                // Releases and logs everything still waiting to be received; later arrivals are
                // then dropped by the handler.
                clearReceiveQueue();

                shutdown = true;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The executor side feeds incoming envelopes to this handler.
     */
    @Override
    public EnvelopeHandler<ReceiveEnvelopeType> getHandler() {
        return handler;
    }

    /**
     * The bridge stays registered as an envelope source on the executor only while a sink is set.
     * Clearing the sink, as flush does after the shutdown envelope, also releases and drops
     * anything left in the send queue.
     */
    @Override
    public void setSink(@Nullable EnvelopeHandler<SendEnvelopeType> sink) {
        lock.lock();
        try {
            if (sink != this.sink) {
                if (this.sink != null) {
                    executor.removeEnvelopeSource(this);
                }

                this.sink = sink;

                if (this.sink != null) {
                    executor.addEnvelopeSource(this);
                } else {
                    clearSendQueue();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called only from setSink, under the lock; each envelope loses the reference send gave it.
     */
    private void clearSendQueue() {
        for (Envelope envelope : sendQueue) {
            logger.warn(sendIdentity + " dropping envelope: " + envelope);
            envelope.release();
        }

        sendQueue.clear();
    }

    /**
     * Called only from shutdown, under the lock.
     */
    private void clearReceiveQueue() {
        for (Envelope envelope : receiveQueue) {
            logger.warn(receiveIdentity + " dropping envelope: " + envelope);
            envelope.release();
        }

        receiveQueue.clear();
    }

    /**
     * One shared task that send schedules each time the send queue goes from empty to non-empty.
     */
    private final Runnable flusher = new Runnable() {
        @Override
        public void run() {
            flush();
        }

        @Override
        public String toString() {
            return sendIdentity + ".flusher";
        }
    };

    /**
     * Takes each envelope and the current sink together under the lock, then dispatches outside
     * it, so client threads can keep sending while a sink runs. The loop ends on an empty queue,
     * and the next send schedules a new run.
     */
    private void flush() {
        boolean dispatching = true;
        while (dispatching) {
            final SendEnvelopeType envelope;
            final EnvelopeHandler<SendEnvelopeType> envelopeSink;

            lock.lock();
            try {
                envelope = sendQueue.poll();
                envelopeSink = sink;
            } finally {
                lock.unlock();
            }

            if (envelope != null) {
                try {
                    dispatch(envelope, envelopeSink);

                    // Clearing the sink once the shutdown envelope is delivered unregisters the
                    // bridge from the executor and drops anything still queued.
                    if (envelope.isShutdown()) {
                        setSink(null);
                    }
                } finally {
                    // Releases the reference taken in send, even if the sink threw.
                    envelope.release();
                }
            } else {
                dispatching = false;
            }
        }
    }

    /**
     * With a null sink nothing can deliver the envelope, so it is logged and dropped; flush still
     * releases it.
     */
    private void dispatch(SendEnvelopeType envelope, EnvelopeHandler<SendEnvelopeType> envelopeSink) {
        if (envelopeSink != null) {
            executor.dispatch(envelopeSink, envelope);
        } else {
            logger.warn(sendIdentity + " dropping envelope: " + envelope);
        }
    }

    /**
     * Runs on the executor side and updates the receive-side state under the lock.
     */
    private class InternalEnvelopeHandler extends AbstractEnvelopeHandler<ReceiveEnvelopeType> {
        @Override
        public final EnvelopeHandler<ReceiveEnvelopeType> handle(ReceiveEnvelopeType envelope) {
            lock.lock();
            try {
                if (!receivedShutdown) {
                    // The shutdown envelope sets the flag and wakes all waiters, then is queued
                    // like any other, so takers receive it before later calls throw.
                    if (envelope.isShutdown()) {
                        receivedShutdown = true;
                        receiveQueueNotEmpty.signalAll();
                    }

                    // After shutdown() the receive queue stays empty; arrivals are logged at debug
                    // level and take no reference.
                    if (!shutdown) {
                        boolean wasEmpty = receiveQueue.isEmpty();
                        envelope.addRef();
                        receiveQueue.add(envelope);

                        // Signalling only on the first envelope is enough, because waiters sleep
                        // only while the queue is empty.
                        if (wasEmpty) {
                            receiveQueueNotEmpty.signalAll();
                        }
                    } else {
                        logger.debug("{} dropping envelope: {}", this, envelope);
                    }
                } else {
                    // Envelopes that arrive after a received shutdown are logged and dropped.
                    logger.warn(this + " dropping envelope: " + envelope);
                }

                return null;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public String toString() {
            return receiveIdentity + ".ReceiveHandler";
        }
    }

    /**
     * Logs both directions' flags and queued envelopes at info level under the lock, numbering
     * them from 1. It then asks the executor to log its own state after the lock is released.
     */
    public void logState() {
        lock.lock();
        try {
            logger.info(sendIdentity + ".shutdown = " + shutdown);
            logger.info(sendIdentity + ".sentShutdown = " + sentShutdown);

            int count = 0;

            for (SendEnvelopeType send : sendQueue) {
                ++count;
                logger.info(String.format("%s Send #%d = %s", sendIdentity, count, send));
            }

            if (count == 0) {
                logger.info(sendIdentity + " Send queue is empty");
            }

            logger.info(receiveIdentity + ".receivedShutdown = " + receivedShutdown);

            count = 0;

            for (ReceiveEnvelopeType ret : receiveQueue) {
                ++count;
                logger.info(String.format("%s Receive #%d = %s", receiveIdentity, count, ret));
            }

            if (count == 0) {
                logger.info(receiveIdentity + " Receive queue is empty");
            }
        } finally {
            lock.unlock();
        }

        executor.executeLogState();
    }

    /**
     * Uses the send-direction identity.
     */
    @Override
    public String toString() {
        return sendIdentity;
    }
}
