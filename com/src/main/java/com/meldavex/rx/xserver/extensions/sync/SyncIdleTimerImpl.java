package com.meldavex.rx.xserver.extensions.sync;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetIdleTimeEvent;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.extensions.sync.structures.SystemCounter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Timer which grows while user input is inactive and is reset with each user event. While this
 * server is the input event server, an idle time event is scheduled after each resolution period.
 */
public final class SyncIdleTimerImpl implements SyncIdleTimer {
    public static final String IDLETIME = "IDLETIME";

    /**
     * Format pattern that takes one integer argument.
     */
    public static final String DEVICETIME = "DEVICEIDLETIME %d";

    /**
     * Values are in milliseconds. Each serves both as the counter's resolution and as the delay
     * before an idle time event.
     */
    private static final int IDLE_RESOLUTION_LOCAL = 500;
    private static final int IDLE_RESOLUTION_DISTRIBUTED = 3000;

    @OmitFromEqualsAndHashCode
    @NotNull
    private final XServer server;

    @NotNull
    private final SystemCounter idleTimeCounter;
    private final long msResolution;
    private long lastResetRequestTime;
    private final int timerId;

    @OmitFromEqualsAndHashCode
    private transient boolean isInputServer;
    @OmitFromEqualsAndHashCode
    @Nullable
    private transient ScheduledFuture<Void> timerFuture;

    public static SyncIdleTimer factory(XServer server, String timerName) {
        return factory(server, timerName, 0);
    }

    public static SyncIdleTimer factory(XServer server, String timerName, int timerId) {
        // Without the sync extension a shared no-op timer is returned, so callers never need to
        // check for null.
        return server.getExtensionManager().getSyncExtension() == null ? SyncIdleTimerNoOp.INSTANCE :
                new SyncIdleTimerImpl(server, timerName, timerId);
    }

    private SyncIdleTimerImpl(@NotNull XServer server, String timerName, int timerId) {
        this.server = server;
        // Sessions with persistence NONE use 500 ms; every other persistence type uses 3000 ms.
        this.msResolution = server.getSettings().getSessionPersistence() == SessionPersistenceType.NONE ? IDLE_RESOLUTION_LOCAL : IDLE_RESOLUTION_DISTRIBUTED;
        // msResolution must be assigned first, because constructCounter passes it to the counter.
        this.idleTimeCounter = constructCounter(server, timerName);
        lastResetRequestTime = 0;
        this.timerId = timerId;
        initTransients();
        // This must be set before reset, whose resetTimer reads isInputServer to decide whether to
        // start the timer.
        this.isInputServer = server.isInputEventServer();
        reset(server.getLastRequestTime());
    }

    @NotNull
    private SystemCounter constructCounter(XServer pServer, String timerName) {
        SystemCounter temp = pServer.createSystemCounter(0, timerName, msResolution);
        assert temp != null;
        return temp;
    }

    private void resetTimer() {
        stopTimerIfRunning();
        // A reset time of 0 means no request time is known yet, so no event is scheduled.
        if (isInputServer && lastResetRequestTime > 0) {
            startTimer();
        }
    }

    private void stopTimerIfRunning() {
        if (timerFuture != null) {
            // Passing false lets an event that is already running finish instead of interrupting
            // it.
            timerFuture.cancel(false);
            timerFuture = null;
        }
    }

    private void startTimer() {
        // This is a single delayed event. Every reset or increment cancels and reschedules it, so
        // it fires only once msResolution passes without a further call.
        timerFuture = server.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                server.forwardReply(new PseudoRawSetIdleTimeEvent(timerId));
            }
        }, null, msResolution, TimeUnit.MILLISECONDS);
    }

    @Override
    public void destruct() {
        stopTimerIfRunning();
        server.destroySystemCounter(idleTimeCounter);
    }

    @Override
    public void increment(long requestTime) {
        // 0 means no reset has been recorded, so the first increment acts as a reset. For example,
        // a reset at 1000 followed by an increment at 4500 sets the counter to 3500.
        if (lastResetRequestTime != 0) {
            idleTimeCounter.setValue(requestTime - lastResetRequestTime);
            resetTimer();
        } else {
            reset(requestTime);
        }
    }

    @Override
    public void reset(long requestTime) {
        lastResetRequestTime = requestTime;
        idleTimeCounter.setValue(0);
        resetTimer();
    }

    @Override
    public void onInputServerChange(boolean pUser) {
        // The idle event timer runs only while this server owns user input.
        isInputServer = pUser;
        resetTimer();
    }

    /**
     * Rebuilds the transient parts in java.io de-serialization fashion.
     *
     * @param in the data stream to restore this object's state from
     * @throws IOException            in case of stream access error
     * @throws ClassNotFoundException in case of type inconsistency or malformed stream
     * @see java.io.Serializable
     */
    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields are not restored by deserialization. The object comes back as a
        // non-input server with no timer running until onInputServerChange is called.
        initTransients();
    }

    /**
     * (Re-)constructs transient members, which are determined at runtime as to suppress
     * initialization states which ought not to persist.
     */
    private void initTransients() {
        isInputServer = false;
        timerFuture = null;
    }

    /**
     * Saves this object's state in java.io serialization fashion.
     *
     * @param out the data stream to store this object in binary data
     * @throws IOException in case of stream access error
     * @see java.io.Serializable
     */
    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        // Default serialization writes only the non-transient fields, so the input flag and the
        // scheduled future are never written.
        out.defaultWriteObject();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        SyncIdleTimerImpl that = (SyncIdleTimerImpl) obj;

        if (lastResetRequestTime != that.lastResetRequestTime) return false;
        if (msResolution != that.msResolution) return false;
        if (timerId != that.timerId) return false;
        if (!idleTimeCounter.equals(that.idleTimeCounter)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = idleTimeCounter.hashCode();
        result = 31 * result + (int) (msResolution ^ (msResolution >>> 32));
        result = 31 * result + (int) (lastResetRequestTime ^ (lastResetRequestTime >>> 32));
        result = 31 * result + timerId;
        return result;
    }

}
