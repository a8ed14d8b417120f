/*
 * Ties a forwarder client's lifetime to a component registry. create registers the component and
 * then, on the client's own executor, either handles a client that is already closed or attaches a
 * listener that waits for the close. When the client closes, the given executors are shut down and
 * the component removes itself from the registry. When the registry shuts down first, the
 * component shuts the client down with a host node shutdown error.
 */
package com.meldavex.rx.session.component;

import com.meldavex.rx.messages.session.HostNodeShutdownError;
import com.meldavex.rx.nio.AbstractClientListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.forwarder.ForwarderClient;

import java.util.concurrent.RejectedExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ForwarderComponent implements Component {
    private static final Logger logger = LogManager.getLogger();

    private final ForwarderClient client;
    private final ComponentRegistry registry;
    private final NioExecutor[] executors;

    public static void create(@NotNull final ForwarderClient client, ComponentRegistry registry, NioExecutor... executors) {
        final ForwarderComponent component = new ForwarderComponent(client, registry, executors);
        // Registering before the executor task runs means any later closed call finds an entry to
        // remove. If the registry is already shut down, add calls shutdown on this component right
        // away.
        registry.add(component);

        try {
            client.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // This check covers a client that closed before the listener could be
                    // attached; such a client would otherwise never report its close.
                    if (client.isClosed()) {
                        component.closed();
                    } else {
                        client.addAsynchronousListener(new MyClientListener(component));
                    }
                }
            });
        } catch (RejectedExecutionException ignore) {
            // The client's executor no longer accepts work; treat the client as closed
            component.closed();
        }
    }

    private ForwarderComponent(ForwarderClient client, ComponentRegistry registry, NioExecutor... executors) {
        this.client = client;
        this.executors = executors;
        this.registry = registry;
    }

    @Override
    public void shutdown() {
        logger.debug("Shutting down forwarder connection due to node shutdown: {}", client);
        client.shutdown(new HostNodeShutdownError());
    }

    private void closed() {
        // If no executors were passed, the array is empty and closing only removes the
        // registration.
        for (NioExecutor executor : executors) {
            logger.debug("Shutting down executor '{}' due forwarder connection closing", executor.getName());
            executor.shutdown();
        }

        registry.remove(this);
    }

    private static class MyClientListener extends AbstractClientListener {
        private final ForwarderComponent component;

        private MyClientListener(ForwarderComponent component) {
            this.component = component;
        }

        @Override
        public void closed() {
            component.closed();
        }
    }
}
