/*
 * Carries all the conversations of one RMI connection over a single message transport. Outbound
 * messages go through send to the configured sender. Inbound messages arrive at receive, which
 * routes a Begin to a new or existing conversation and routes other conversation messages by
 * remote ID. Every message sent or received refreshes the last message time, and a test connection
 * task on the transport's executor sends a NoOp once the link has been quiet for 15 seconds while
 * local conversations exist, or 60 seconds otherwise. Mutable state is guarded by the transport's
 * lock object.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.util.Time;

import java.security.cert.Certificate;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the conversations carried over a single RMI connection.
 */
class ConversationManager implements MessageSender<Message>, MessageReceiver<Message> {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Shared by every manager so that each gets its own connection ID, counting up from 1.
     */
    private static final AtomicInteger nextConnectionId = new AtomicInteger(1);

    private final int connectionId;
    private final LocalServiceRegistry serviceRegistry;
    private final MessageTransport<Message> transport;
    private final InvocationEvents invocationEvents;
    private final Executor conversationThreadPool;
    private final ConversationFactoryImpl conversationFactory;
    private final ConversationRegistryImpl conversationRegistry;
    private final ServiceProxyFactory localServiceProxyFactory;
    private final ServiceProxyFactory remoteServiceProxyFactory;
    @NotNull
    private final ContextData contextData;

    /**
     * Because this is the transport's object, the synchronized blocks here also exclude transport
     * code that locks on it; synchronized is reentrant, so nested calls such as receive into
     * shutdown still work.
     */
    private final Object lock;      // Same lock object as the transport.
    private MessageSender<Message> sender;
    /**
     * Milliseconds from Time.milliTime of the last message sent or received; the next test
     * connection time is measured from it.
     */
    private long lastMessageTime = 0;
    @Nullable
    private ScheduledFuture<Void> testConnectionTask;
    private boolean shutdown;

    private final int rmiVersion;

    ConversationManager(LocalServiceRegistry serviceRegistry, MessageTransport<Message> transport,
                        Executor conversationThreadPool, @Nullable ContextData contextData, int rmiVersion) {
        connectionId = nextConnectionId.getAndAdd(1);
        lock = transport.getLockObject();
        this.serviceRegistry = serviceRegistry;
        this.transport = transport;
        this.contextData = new ContextData(contextData);
        this.rmiVersion = rmiVersion;
        invocationEvents = new InvocationEvents();
        this.conversationThreadPool = conversationThreadPool;
        conversationRegistry = new ConversationRegistryImpl();
        conversationFactory = new ConversationFactoryImpl(this);
        // The local factory uses ID 0 and the local address, and the remote factory uses this
        // connection's ID and the remote address; both share one conversation factory and
        // registry.
        localServiceProxyFactory = new ServiceProxyFactory(0, serviceRegistry, transport.getLocalAddress(), conversationFactory, conversationRegistry);
        remoteServiceProxyFactory = new ServiceProxyFactory(connectionId, serviceRegistry, transport.getRemoteAddress(), conversationFactory, conversationRegistry);
        // Must follow the registry's creation, because scheduling the first test reads the local
        // conversation count; with no local conversations, the first test falls due 60 seconds
        // after construction.
        updateLastMessageTime();
        this.contextData.setProperty("ConversationManager.transport.localAddress", transport.getLocalAddress().toString());
        this.contextData.setProperty("ConversationManager.transport.remoteAddress", transport.getRemoteAddress().toString());
    }

    public int getConnectionId() {
        return connectionId;
    }

    public int getRmiVersion() {
        return rmiVersion;
    }

    public LocalServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    public NioChannelAddress getLocalAddress() {
        return transport.getLocalAddress();
    }

    public NioChannelAddress getRemoteAddress() {
        return transport.getRemoteAddress();
    }
    
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        return transport.getRemoteCertificates();
    }

    public InvocationEvents getInvocationEvents() {
        return invocationEvents;
    }

    public ServiceProxyFactory getLocalServiceProxyFactory() {
        return localServiceProxyFactory;
    }

    public ServiceProxyFactory getRemoteServiceProxyFactory() {
        return remoteServiceProxyFactory;
    }

    public ConversationRegistry getConversationRegistry() {
        return conversationRegistry;
    }

    public void shutdown() {
        // The flag is decided under the lock, so only the first call does the shutdown work and
        // later calls return at once.
        boolean wasShutdown = false;
        synchronized (lock) {
            if (shutdown) {
                wasShutdown = true;
            } else {
                shutdown = true;
            }
        }
        if (!wasShutdown) {
            // With shutdown now set, this cancels and clears the test connection task instead of
            // scheduling one.
            updateTestConnectionSchedule();
            // Uses sendMessageAndRelease rather than send, because send drops every message once
            // shutdown is set.
            sendMessageAndRelease(new Disconnect());
            conversationRegistry.shutdown();
            // Notify the shutdown listeners on a pool thread rather than on this one.
            conversationThreadPool.execute(new FireShutdown());
        }
    }

    private void updateLastMessageTime() {
        synchronized (lock) {
            lastMessageTime = Time.milliTime();
            // Rescheduling here lets activity move the test earlier, for instance when a newly
            // opened local conversation shortens the period to 15 seconds.
            updateTestConnectionSchedule();
        }
    }

    /**
     * Schedules, reschedules or cancels the test connection task so that it runs at the next
     * test connection time, computed from the last message time.
     */
    private void updateTestConnectionSchedule() {
        synchronized (lock) {
            if (!shutdown) {
                if (testConnectionTask == null) {
                    long delay = Math.max(0, getNextTestConnectionTime() - Time.milliTime());
                    logger.trace("Scheduling test connection task with {} ms delay", delay);
                    testConnectionTask =
                        transport
                            .getExecutor()
                            .submit(new TestConnectionTask(), null, delay, TimeUnit.MILLISECONDS);
                } else {
                    long scheduledDelay = testConnectionTask.getDelay(TimeUnit.MILLISECONDS);
                    long neededDelay = Math.max(0, getNextTestConnectionTime() - Time.milliTime());
                    // The task is only moved earlier, never postponed: with the last message at T
                    // and a 60 s period, it runs at T+60 s; a message at T+10 s needs T+70 s, so
                    // the task stays, then skips the NoOp and reschedules 10 s later.
                    if (scheduledDelay > neededDelay) {
                        logger.trace("Rescheduling test connection task with {} ms delay", neededDelay);
                        // Passing false lets a run already in progress finish rather than being
                        // interrupted.
                        testConnectionTask.cancel(false /*  mayInterruptIfRunning */ );
                        testConnectionTask =
                            transport
                                .getExecutor()
                                .submit(new TestConnectionTask(), null, neededDelay, TimeUnit.MILLISECONDS);
                    }
                }
            } else if (testConnectionTask != null) {
                // Only the branch above submits tasks, so after shutdown none is scheduled again.
                logger.trace("Canceling test connection task due to shutdown");
                testConnectionTask.cancel(false /*  mayInterruptIfRunning */ );
                testConnectionTask = null;
            }
        }
    }

    private long getNextTestConnectionTime() {
        synchronized (lock) {
            // Test every 15 seconds while local conversations exist, otherwise every 60 seconds.
            long period = (conversationRegistry.getLocalConversationCount() != 0) ? 15 : 60;
            // For example, a last message at 1,000 ms with a local conversation open gives 16,000
            // ms.
            return lastMessageTime + TimeUnit.MILLISECONDS.convert(period, TimeUnit.SECONDS);
        }
    }

    private class TestConnectionTask implements Runnable {
        @Override
        public void run() {
            synchronized (lock) {
                // A null field means the task was cleared, as shutdown does, so this run does
                // nothing.
                if (testConnectionTask != null) {
                    testConnectionTask = null;
                    long next = getNextTestConnectionTime();
                    long now = Time.milliTime();
                    // A NoOp goes out only after a full quiet period; any message since scheduling
                    // has pushed the due time forward.
                    if (next < now) {
                        logger.trace("Sending NoOp to test the connection");
                        // Sending updates the last message time, which schedules the next task;
                        // the call below then finds it in place.
                        sendMessageAndRelease(new NoOp());
                    } else {
                        logger.trace("Skipping NoOp due to recent activity");
                    }
                    // After a skip, this schedules the next run for the later due time computed
                    // above.
                    updateTestConnectionSchedule();
                }
            }
        }
    }

    public void addListener(InvocationListener listener) {
        invocationEvents.addListener(listener);
    }

    public void removeListener(InvocationListener listener) {
        invocationEvents.removeListener(listener);
    }

    @Override
    public void send(Message message) {
        synchronized (lock) {
            if (shutdown) {
                logger.debug("Dropping outbound message due to shutdown: {}", message);
            } else {
                // The sender field starts null, so setSender must be called before the first send.
                sender.send(message);
                // Outbound traffic counts as activity, which defers the next NoOp.
                updateLastMessageTime();
            }
        }
    }

    public void setSender(MessageSender<Message> sender) {
        synchronized (lock) {
            this.sender = sender;
        }
    }

    private void sendMessageAndRelease(Message message) {
        synchronized (lock) {
            try {
                sender.send(message);
                updateLastMessageTime();
            } finally {
                // Release runs in finally, so a send that throws still releases the message.
                message.release();
            }
        }
    }

    @Override
    public void receive(Message message) {
        synchronized (lock) {
            updateLastMessageTime();     // Update the message time before anything else.
            if (message.isType(MessageType.Disconnect)) {
                // A Disconnect from the remote runs the same shutdown, which also sends a
                // Disconnect back through the sender.
                shutdown();
            } else if (!message.isType(MessageType.NoOp)) {
                if (shutdown) {
                    logger.debug("Dropping inbound message because inbound is shutdown: {}", message);
                } else {
                    if (message.isType(MessageType.Begin)) {
                        handleInboundBeginMessage((Begin) message);
                    } else if (message.isConversationMessage()) {

                        // Validate that the conversation still exists.
                        int conversationId = ((ConversationMessage) message).getConversationId();
                        // Inbound conversation messages carry the sender's own conversation ID, so
                        // the lookup is by remote ID.
                        Conversation conversation = conversationRegistry.getConversationByRemoteId(conversationId);
                        if (conversation == null) {
                            // Acks for a conversation that is gone are logged only at debug level;
                            // other types are logged at warn.
                            if (!message.isType(MessageType.Ack)) {
                                logger.warn("Dropping inbound message because the conversation doesn't exist: " + message);
                            } else {
                                logger.debug("Dropping inbound message because the conversation doesn't exist: {}", message);
                            }
                        } else {
                            conversation.receive(message);
                        }
                    } else {
                        // The message is neither a Begin nor a ConversationMessage, so it doesn't belong here
                        logger.warn("Dropping unexpected inbound message: " + message);
                    }
                }
            }
        }
    }

    private void handleInboundBeginMessage(Begin message) {
        // The receiver ID names our local conversation, and -1 requests a new one; the message's
        // own conversation ID is the remote side's.
        int localConversationId = message.getReceiverConversationId();
        Conversation conversation;
        // -1 asks for a new local conversation
        if (localConversationId == -1) {
            conversation = conversationFactory.create(contextData);
        } else {
            conversation = conversationRegistry.getConversationByLocalId(localConversationId);
        }
        if (conversation == null) {
            logger.warn("Dropping inbound message because the conversation doesn't exist: " + message);
        } else {
            // Recording the remote ID and registering under it lets later messages from the peer
            // find this conversation in receive.
            conversation.setRemoteId(message.getConversationId());
            conversationRegistry.addRemoteConversation(conversation);
            conversation.receive(message);
            // A newly created conversation gets its own worker.
            if (localConversationId == -1) {
                logger.trace("Creating ConversationWorker for local conversation {}", conversation.getLocalId());
                // Only a newly created conversation gets a worker; an existing one is assumed to
                // be driven already.
                conversationThreadPool.execute(new ConversationWorker(conversationRegistry, conversation));
            }
        }
    }

    private class FireShutdown implements Runnable {
        @Override
        public void run() {
            // Runs on the conversation thread pool, so listeners don't run on the thread that
            // called shutdown, which may hold the transport lock when a Disconnect arrives.
            invocationEvents.fireShutdown();
        }
    }
}
