/*
 * Exception that carries an RXError and an optional cause, with static factories that map
 * lower-level failures onto specific RXError subclasses. The failures handled are
 * ExecutionException, InvocationTargetException, InvocationException, NioException and
 * SSLException. The private create(Throwable, NioException) is the central dispatcher: it picks an
 * error by exception type. For a ConnectException or a plain NioException it calls
 * inspectNioExceptionCause, which may recurse back into a create overload for the nested cause.
 * The same root throwable is passed down through each recursion, so the result's cause is always
 * the failure the caller started with, not the inner one that decided the error.
 */
package com.meldavex.rx.messages;

import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.BindError;
import com.meldavex.rx.messages.nio.ClientSocketCreationError;
import com.meldavex.rx.messages.nio.ConnectError;
import com.meldavex.rx.messages.nio.HostConnectionRefusedError;
import com.meldavex.rx.messages.nio.NetworkCommunicationError;
import com.meldavex.rx.messages.nio.NoRouteToHostError;
import com.meldavex.rx.messages.nio.ServerSocketCreationError;
import com.meldavex.rx.messages.nio.SocketConfigurationError;
import com.meldavex.rx.messages.nio.TLSCommunicationError;
import com.meldavex.rx.messages.nio.TLSHandshakeError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.exception.BindException;
import com.meldavex.rx.nio.channel.exception.ClientSocketCreationException;
import com.meldavex.rx.nio.channel.exception.ConnectException;
import com.meldavex.rx.nio.channel.exception.HostConnectionRefusedException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.exception.NoRouteToHostException;
import com.meldavex.rx.nio.channel.exception.ServerSocketCreationException;
import com.meldavex.rx.nio.channel.exception.SocketConfigurationException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * An exception that contains a RumbaX error message and optional root cause.
 */
@SuppressWarnings("WeakerAccess")
public class RXException extends Exception {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The message text, equals and hashCode are all derived from this error.
     */
    private final RXError error;

    /**
     * Constructor.
     *
     * @param message The message.
     */
    public RXException(RXError message) {
        this(message, null);
    }

    /**
     * Constructor.
     *
     * @param message The exception message.
     * @param cause A root cause set to {@link #getCause()}.
     */
    public RXException(RXError message, @Nullable Throwable cause) {
        // Only the cause is passed to Exception; the detail message is not stored but computed
        // from the error each time it is asked for.
        super(cause);
        this.error = message;
    }

    @Override
    public String getMessage() {
        // Renders the error text in English, while getLocalizedMessage below uses the JVM default
        // locale.
        return error.getMessage(Locale.ENGLISH);
    }

    @Override
    public String getLocalizedMessage() {
        return error.getMessage();
    }

    /**
     * Gets the error
     *
     * @return The error.
     */
    public RXError getError() {
        return error;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // Requires the exact same class, so an RXException subclass never equals a plain
        // RXException; the cause plays no part in equality.
        if (obj == null || getClass() != obj.getClass()) return false;

        RXException that = (RXException) obj;

        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        return error != null ? error.hashCode() : 0;
    }

    /**
     * An RXException cause keeps its error and a NioException cause goes through the NIO mapping.
     * Anything else, including a null cause, becomes RXInternalError. In every case root, not e,
     * becomes the cause of the result.
     */
    private static RXException create(Throwable root, ExecutionException e) {
        if (e.getCause() instanceof RXException) {
            return new RXException(((RXException) e.getCause()).getError(), root);
        } else if (e.getCause() instanceof NioException) {
            return create(root, (NioException) e.getCause());
        } else {
            return new RXException(new RXInternalError(), root);
        }
    }

    /**
     * Follows the same rule as create(Throwable, ExecutionException) but without the NIO branch,
     * uses the ExecutionException itself as the cause, and throws on both paths.
     */
    public static void throwRXException(ExecutionException e) throws RXException {
        if (e.getCause() instanceof RXException) {
            throw new RXException(((RXException) e.getCause()).getError(), e);
        } else {
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * Mirrors the ExecutionException variant for reflective calls: a wrapped RXException keeps its
     * error, and any other target becomes RXInternalError.
     */
    public static void throwRXException(InvocationTargetException e) throws RXException {
        if (e.getCause() instanceof RXException) {
            throw new RXException(((RXException) e.getCause()).getError(), e);
        } else {
            throw new RXException(new RXInternalError(), e);
        }
    }

    public static RXException create(InvocationException e, InvocationClient client) {
        // The InvocationException stays as the cause, while RXError.create picks the error from
        // the client.
        return new RXException(RXError.create(e, client), e);
    }

    public static RXException create(InvocationException e, Service service) {
        return new RXException(RXError.create(e, service), e);
    }

    public static void throwRXException(NioException e) throws RXException {
        throw create(e);
    }

    public static RXException create(NioException e) throws RXException {
        // Passes the NioException as both root and the exception to map, so it becomes the cause
        // of the result.
        return create(e, e);
    }

    /**
     * Walks the chain from e itself through its causes and returns the first throwable assignable
     * to type. It returns null when e is null or nothing matches. For example, if an SSLException
     * is caused by an IOException that is caused by an RXException, asking for RXException returns
     * the third.
     */
    @Nullable
    public static <Type extends Throwable>
    Type getCause(Throwable e, Class<Type> type) {
        while (e != null) {
            if (type.isAssignableFrom(e.getClass())) {
                return type.cast(e);
            }
            e = e.getCause();
        }
        return null;
    }

    public static RXException create(Throwable root, SSLException e) {
        // An RXException anywhere in the SSL cause chain wins, so an error already carried inside
        // the chain is kept rather than replaced by a TLS error.
        RXException rxe = getCause(e, RXException.class);
        if (rxe != null) {
            return new RXException(rxe.getError(), root);
        }

        // Handshake failures and other SSL failures map to different errors, and both carry the
        // SSL message text.
        if (e instanceof SSLHandshakeException) {
            return new RXException(new TLSHandshakeError(e.getMessage()), root);
        } else {
            return new RXException(new TLSCommunicationError(e.getMessage()), root);
        }
    }

    private static RXException create(Throwable root, NioException e) {
        // The checks run in order and the first match decides the error.
        if (e instanceof HostConnectionRefusedException) {
            NioChannelAddress address = ((HostConnectionRefusedException) e).getAddress();
            return new RXException(new HostConnectionRefusedError(address.getAbbreviatedAddress(), address.getScheme()), root);
        } else if (e instanceof NoRouteToHostException) {
            NioChannelAddress address = ((NoRouteToHostException) e).getAddress();
            // InetSocketAddress.getHostName may do a reverse name lookup if the address was
            // created from an IP literal.
            return new RXException(new NoRouteToHostError(address.getInetSocketAddress().getHostName()), root);
        } else if (e instanceof BindException) {
            NioChannelAddress address = ((BindException) e).getAddress();
            return new RXException(new BindError(address.getAbbreviatedAddress()), root);
        } else if (e instanceof ClientSocketCreationException) {
            return new RXException(new ClientSocketCreationError(), root);
        } else if (e instanceof ConnectException) {
            // prefer an error derived from the cause; otherwise report a generic connect error
            RXException result = inspectNioExceptionCause(root, e);
            if (result != null) return result;

            NioChannelAddress address = ((ConnectException) e).getAddress();
            return new RXException(new ConnectError(address.getAbbreviatedAddress(), address.getScheme()), root);
        } else if (e instanceof ServerSocketCreationException) {
            return new RXException(new ServerSocketCreationError(), root);
        } else if (e instanceof SocketConfigurationException) {
            return new RXException(new SocketConfigurationError(), root);
        } else if (e instanceof UnknownHostException) {
            String host = ((UnknownHostException) e).getHost();
            return new RXException(new UnknownHostError(host), root);
        } else if (e.getClass().equals(NioException.class)) {
            // a plain NioException may still carry a cause that maps to a specific error
            RXException result = inspectNioExceptionCause(root, e);
            if (result != null) return result;
        }

        // anything not mapped above is reported as a general internal error
        logger.warn("No mapping to RXError found for NioException: " +e.getClass().getName());

        return new RXException(new RXInternalError(), root);
    }

    /**
     * Maps only the direct cause, using the same root. A nested NioException, ExecutionException
     * or SSLException goes to its own create overload. Any other IOException becomes a
     * NetworkCommunicationError with its message. A null or unrelated cause returns null, so the
     * caller uses its fallback. For example, a ConnectException caused by an SSLHandshakeException
     * ends up as a TLSHandshakeError whose cause is root.
     */
    @Nullable
    private static RXException inspectNioExceptionCause(Throwable root, NioException e) {
        Throwable cause = e.getCause();
        if (cause instanceof NioException) {
            // in this case, make sure we don't get into some infinite recursion loop
            if (cause != e) {
                return create(root, (NioException) cause);
            }
        } else if (cause instanceof ExecutionException) {
            return create(root, (ExecutionException) cause);
        } else if (cause instanceof SSLException) {
            return create(root, (SSLException) cause);
        } else if (cause instanceof IOException) {
            return new RXException(new NetworkCommunicationError(cause.getMessage()), root);
        }
        return null;
    }
}
