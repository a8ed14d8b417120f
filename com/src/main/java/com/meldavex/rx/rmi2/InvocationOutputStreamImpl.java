/*
 * Wraps a raw output stream in an ObjectOutputStream subclass that is created on demand and swaps
 * every Service in the written object graph for a proxy from the factory. writeMessage creates the
 * object stream on first use, writes one message, then resets the stream. flush and close go to
 * the object stream when it exists; otherwise close falls back to the raw output. All proxies made
 * by one instance share the ContextData built in the constructor.
 */
package com.meldavex.rx.rmi2;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes invocation messages as serialized objects to a conversation's output. Local services written along
 * with a message are replaced by proxies that call back over the connection. The object stream is opened on
 * the first write, so a conversation that never writes sends nothing.
 */
class InvocationOutputStreamImpl implements InvocationOutputStream {
    private final OutputStream output;
    private final ServiceProxyFactory serviceProxyFactory;
    @NotNull
    private final ContextData contextData;
    @Nullable
    private ObjectStream objectStream;

    static InvocationOutputStream create(OutputStream output, ServiceProxyFactory serviceProxyFactory,
                                         @Nullable ContextData contextData) {
        return new InvocationOutputStreamImpl(output, serviceProxyFactory, contextData);
    }

    private InvocationOutputStreamImpl(OutputStream output, ServiceProxyFactory serviceProxyFactory,
                                       @Nullable ContextData contextData) {
        this.output = output;
        this.serviceProxyFactory = serviceProxyFactory;
        this.contextData = new ContextData(contextData);
    }

    @Override
    public void writeMessage(InvocationMessage message) throws IOException {
        if (objectStream == null) {
            // The object stream is created only here, so flush and close find it null until the
            // first message is written.
            objectStream = new ObjectStream();
        }
        objectStream.writeObject(message);
        // Each message stands alone: objects written again later in the conversation are sent with
        // their state at that time, not as references to what was sent before.
        objectStream.reset();
    }

    @Override
    public void flush() throws IOException {
        if (objectStream != null) {
            // Before any message there is nothing buffered, so flushing is skipped entirely.
            objectStream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (objectStream != null) {
            objectStream.close();
        } else {
            // No object stream exists yet, so the raw output is closed directly; when one exists,
            // closing it also closes the output beneath it.
            output.close();
        }
    }

    private class ObjectStream extends ObjectOutputStream {
        private ObjectStream() throws IOException {
            // The ObjectOutputStream constructor writes the stream header at once, which is why
            // creation waits for the first message.
            super(output);
            // Without this call, serialization never consults replaceObject, and services would be
            // written as plain objects.
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) throws IOException {
            // Every Service reached anywhere in the message's object graph, nested ones included,
            // is replaced, each by a proxy built with this stream's contextData.
            if (obj instanceof Service) {
                return serviceProxyFactory.create((Service) obj, contextData);
            }
            return obj;
        }
    }
}
