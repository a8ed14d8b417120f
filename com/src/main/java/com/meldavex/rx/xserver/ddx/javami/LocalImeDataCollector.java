package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimCommitStringEvent;
import com.meldavex.rx.xserver.dix.XServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class collects char's sent as part of an IME sequence and sends them off to the local XIM Server.
 */
public class LocalImeDataCollector implements Serializable {
    private static final Logger logger = LogManager.getLogger();

    @OmitFromEqualsAndHashCode
    private final XServer server;

    @OmitFromEqualsAndHashCode
    @Nullable
    private transient ScheduledExecutorService executor;

    @OmitFromEqualsAndHashCode
    @Nullable
    private transient ScheduledFuture future;

    @OmitFromEqualsAndHashCode
    private transient Runnable flushTask;

    @OmitFromEqualsAndHashCode
    @NotNull
    protected final StringBuilder sb;

    /**
     * This reflects what is configured in the XIM Server on the local side. It will be 0 if IME is not on.
     */
    private int imeClientIndex;

    @OmitFromEqualsAndHashCode
    @NotNull
    private transient RawKeyboardEventHandler keyboardEventHandler;

    /**
     * Set when a collected string is committed and cleared at the start of every send.
     */
    private boolean eatImeCommitEnterKey;

    public LocalImeDataCollector(final XServer server) {
        this.server = server;
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("LocalImeDataCollector", true));
        future = null;
        sb = new StringBuilder();
        flushTask = new Runnable() {
            @Override
            public void run() {
                flush();
            }
        };
        imeClientIndex = 0;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public synchronized int getImeClientIndex() {
        return imeClientIndex;
    }

    public synchronized void setImeClientIndex(final int imeClientIndex) {
        this.imeClientIndex = imeClientIndex;
    }

    /**
     * Characters are batched. Each call restarts a 10 ms timer, so the buffer is sent only after
     * 10 ms with no new character; for example, characters typed 5 ms apart go out as one commit
     * string. Must not be called after shutdown, which nulls the executor.
     */
    public synchronized void addCharacter(final char c) {
        if (imeClientIndex == 0) {
            // this can happen if the Reflection XIM Server is not running, but the keyboard tracker is trying to support IME
            logger.warn("A character is being ignored because Reflection's XIM Server is not running; char = " + c);
            return;
        }

        sb.append(c);
        if (future != null) {
            // cancel(false) does not stop a flush that is already running. A flush waiting on this
            // lock still runs afterwards and sends the buffer, including c.
            future.cancel(false);
        }
        assert executor != null;
        future = executor.schedule(flushTask, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Appends only while unsent characters are buffered. Returns false on an empty buffer so the
     * caller handles c itself.
     */
    public synchronized boolean addCharacterIfCollecting(char c) {
        if (sb.length() > 0) {
            addCharacter(c);
            return true;
        } else {
            return false;
        }
    }

    public void clearImeStringFinalized() {
        eatImeCommitEnterKey = false;
    }

    public void setImeStringFinalized() {
        eatImeCommitEnterKey = true;
    }

    public boolean isEatImeCommitEnterKey() {
        return eatImeCommitEnterKey;
    }

    /**
     * is this in as environment (local locale) that is using IME client functionality ?
     * @return true if the user has set up Reflection's XIM server to handle user entry in an environment that uses an IME client function, and false otherwise.
     */
    public boolean isConfiguredForIme() {
        return getImeClientIndex() != 0;
    }

    public void setKeyboardEventHandler(final RawKeyboardEventHandler keyboardEventHandler) {
        this.keyboardEventHandler = keyboardEventHandler;
    }

    /**
     * Cancelling the pending timer keeps the same buffer from being sent twice. Sending an empty
     * buffer does nothing.
     */
    public synchronized void flush() {
        if (future != null) {
            future.cancel(false);
        }
        sendMessage();
        future = null;
    }

    /**
     * Only imeClientIndex and the finalized flag take part. Buffer, server and scheduling state
     * are left out.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LocalImeDataCollector that = (LocalImeDataCollector) o;

        if (imeClientIndex != that.imeClientIndex) return false;
        return eatImeCommitEnterKey == that.eatImeCommitEnterKey;
    }

    @Override
    public int hashCode() {
        return Objects.hash(imeClientIndex, eatImeCommitEnterKey);
    }

    private synchronized void sendMessage() {
        // Cleared first so that the flag is true only when this send commits a string.
        clearImeStringFinalized();
        String s = sb.toString();
        sb.setLength(0);
        // A buffer holding only "\n" is replayed as a key press. A "\n" mixed with other
        // characters is committed as text.
        if (s.length() == 1 && finalizesString(s.toCharArray()[0])) {
            // a lone newline becomes an artificial key press instead of a commit string
            keyboardEventHandler.generateArtificialKeyPressEvent();
        } else {
            if (s.length() > 0) {
                // commit the collected string to the XIM client
                setImeStringFinalized();
                if (server != null) {
                    server.forwardSwingEvent(new RawXimCommitStringEvent(imeClientIndex, 0, s));
                }
            }
        }
    }

    /**
     * The executor, timer and task are transient, so they are rebuilt here. keyboardEventHandler
     * stays unset until setKeyboardEventHandler is called.
     */
    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("LocalImeDataCollector", true));
        future = null;
        flushTask = new Runnable() {
            @Override
            public void run() {
                flush();
            }
        };
    }

    private boolean finalizesString(final char c) {
        return c == '\n';
    }
}
