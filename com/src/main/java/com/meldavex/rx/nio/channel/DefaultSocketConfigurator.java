/*
 * Holds optional socket options (receive and send buffer sizes and the TCP no-delay flag) and
 * applies whichever are set to client sockets, and only the receive size to server sockets.
 * Instances come only from the static getInstance factories, which build them from explicit values
 * or from a string map whose entries override a fallback configurator field by field. A null field
 * means the socket's own setting is left alone. getParameters and getParametersAsString write the
 * set fields under the same keys the map parser reads, so a map from getParameters parses back to
 * an equal configurator.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.MalformedAddressException;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 *  Configuration parameters for sockets.
 *  <p>
 *  Note: The receive-buffer size is also used to configure ServerSocket objects.
 */
public final class DefaultSocketConfigurator implements ServerSocketConfigurator {

    /**
     * Keys read by getInstance(Map, ...) and written by getParameters and getParametersAsString.
     */
    public static final String SEND_BUFFER_SIZE = "sendBufferSize";
    public static final String RECEIVE_BUFFER_SIZE = "receiveBufferSize";
    public static final String TCP_NO_DELAY = "tcpNoDelay";

    /**
     * Each field is null when unset; a set size is always positive because the constructor drops
     * any other value.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private final Boolean tcpNoDelay;

    /**
     * Returns the socket configurator with no parameters specified.
     */
    public static DefaultSocketConfigurator getInstance() {
        return new DefaultSocketConfigurator(null, null, null);
    }

    /**
     * Returns the socket configurator using the passed parameters, which may be null.
     */
    public static DefaultSocketConfigurator getInstance(@Nullable Integer receiveBufferSize, @Nullable Integer sendBufferSize, @Nullable Boolean tcpNoDelay) {
        return new DefaultSocketConfigurator(receiveBufferSize, sendBufferSize, tcpNoDelay);
    }

    /**
     * Returns the configurator with parameters from the passed map.
     */
    public static DefaultSocketConfigurator getInstance(Map<String, String> parameters) throws MalformedAddressException {
        return getInstance(parameters, null);
    }

    /**
     * Returns the configurator with parameters from the passed map, using defaults (where present) from defaultConfigurator.
     * @throws MalformedAddressException if any provided parameter has an invalid value.
     */
    public static DefaultSocketConfigurator getInstance(Map<String, String> parameters,
                                                        @Nullable DefaultSocketConfigurator defaultConfigurator
                                                        ) throws MalformedAddressException {

        Integer receiveBufferSize = null;
        // A key present in the map wins over the fallback even if its value is zero or less; e.g.
        // receiveBufferSize=0 with a fallback of 65536 ends as an unset receive size, not 65536.
        String value = parameters.get(RECEIVE_BUFFER_SIZE);
        if (value != null) {
            try {
                receiveBufferSize = Integer.parseInt(parameters.get(RECEIVE_BUFFER_SIZE));
            } catch (NumberFormatException x) {
                // Text that Integer.parseInt rejects, such as "64k" or a number beyond int range,
                // fails the whole build rather than falling back.
                throw new MalformedAddressException("Invalid receiveBufferSize value: " + value, x);
            }
        } else if (defaultConfigurator != null) {
            receiveBufferSize = defaultConfigurator.getReceiveBufferSize();
        }

        Integer sendBufferSize = null;
        value = parameters.get(SEND_BUFFER_SIZE);
        if (value != null) {
            try {
                sendBufferSize = Integer.parseInt(value);
            } catch (NumberFormatException x) {
                throw new MalformedAddressException("Invalid sendBufferSize value: " + value, x);
            }
        } else if (defaultConfigurator != null) {
            sendBufferSize = defaultConfigurator.getSendBufferSize();
        }

        Boolean tcpNoDelay = null;
        value = parameters.get(TCP_NO_DELAY);
        if (value != null) {
            // Boolean.parseBoolean never throws: only "true" in any letter case gives true, so a
            // value such as "yes" sets no-delay to false instead of using the fallback.
            tcpNoDelay = Boolean.parseBoolean(value);
        } else if (defaultConfigurator != null) {
            tcpNoDelay = defaultConfigurator.getTcpNoDelay();
        }

        return new DefaultSocketConfigurator(receiveBufferSize, sendBufferSize, tcpNoDelay);
    }

    private DefaultSocketConfigurator(Integer receiveBufferSize, Integer sendBufferSize, Boolean tcpNoDelay) {
        // Sizes of zero or less, e.g. -1, become null so configure skips them; tcpNoDelay is kept
        // as given, null included.
        this.sendBufferSize = sendBufferSize != null && sendBufferSize > 0 ? sendBufferSize : null;
        this.receiveBufferSize = receiveBufferSize != null && receiveBufferSize > 0 ? receiveBufferSize : null;
        this.tcpNoDelay = tcpNoDelay;
    }

    public Integer getSendBufferSize() {
        return sendBufferSize;
    }

    public Integer getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    /**
     * A new HashMap is built on each call, so its entry order is unspecified and callers may
     * change it freely.
     */
    public Map<String,String> getParameters() {
        final HashMap<String, String> parameters = new HashMap<>();
        if(sendBufferSize != null) {
            parameters.put(SEND_BUFFER_SIZE, Integer.toString(sendBufferSize));
        }
        if(receiveBufferSize != null) {
            parameters.put(RECEIVE_BUFFER_SIZE, Integer.toString(receiveBufferSize));
        }
        if(tcpNoDelay != null) {
            parameters.put(TCP_NO_DELAY, Boolean.toString(tcpNoDelay));
        }
        return parameters;
    }

    @Override
    public void configure(Socket socket) throws SocketException {
        // Only set options are applied, in the order send, receive, no-delay; if one setter throws
        // SocketException, the options after it are not applied.
        if(sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if(receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if(tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
    }

    @Override
    public void configure(ServerSocket socket) throws SocketException {
        // Server sockets take only the receive size; the send size and no-delay are not applied
        // here.
        if(receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DefaultSocketConfigurator that = (DefaultSocketConfigurator) o;

        // Each field must be equal or both null; hashCode below combines the same three fields, so
        // equal instances hash alike.
        if (receiveBufferSize != null ? !receiveBufferSize.equals(that.receiveBufferSize) : that.receiveBufferSize != null) return false;
        if (sendBufferSize != null ? !sendBufferSize.equals(that.sendBufferSize) : that.sendBufferSize != null) return false;
        if (tcpNoDelay != null ? !tcpNoDelay.equals(that.tcpNoDelay) : that.tcpNoDelay != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = receiveBufferSize != null ? receiveBufferSize.hashCode() : 0;
        result = 31 * result + (sendBufferSize != null ? sendBufferSize.hashCode() : 0);
        result = 31 * result + (tcpNoDelay != null ? tcpNoDelay.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder(getClass().getSimpleName());
        buffer.append('[');
        buffer.append(getParametersAsString());
        buffer.append(']');
        return buffer.toString();
    }

    /**
     * Set fields are joined with "; " in the order send, receive, no-delay, e.g.
     * "sendBufferSize=8192; tcpNoDelay=true" when the receive size is unset; with nothing set the
     * result has no characters.
     */
    public String getParametersAsString() {
        final StringBuilder buffer = new StringBuilder();
        if (sendBufferSize != null) {
            if (buffer.length() != 0) buffer.append("; ");
            buffer.append(SEND_BUFFER_SIZE);
            buffer.append('=');
            buffer.append(sendBufferSize);
        }
        if (receiveBufferSize != null) {
            if (buffer.length() != 0) buffer.append("; ");
            buffer.append(RECEIVE_BUFFER_SIZE);
            buffer.append('=');
            buffer.append(receiveBufferSize);
        }
        if (tcpNoDelay != null) {
            if (buffer.length() != 0) buffer.append("; ");
            buffer.append(TCP_NO_DELAY);
            buffer.append('=');
            buffer.append(tcpNoDelay);
        }
        return buffer.toString();
    }
}
