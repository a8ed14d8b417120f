package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.ResponseCache;
import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.session.AbstractClientStateManager;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawCLIENT_STATE;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.XServerAtomFactory;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Client state manager for the forwarder.  Creates and maintains the stateful data needed for any client.
 */
public final class ForwarderClientStateManager extends AbstractClientStateManager<ForwarderClientState> {

    /**
     * Statistics manager whose statistics are updated as requests and responses are compressed and decompressed.
     * Statistics are tracked if and only if interface compression is active.
     *
     * <p>This object is null when this metrics information is disabled or this isn't the session side.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private final StatisticsManager statisticsManager;

    /**
     * <code>true</code> iff interface compression is currently active.
     */
    private boolean compressionEnabled;

    /**
     * JPEG image quality used for interface compression.
     *
     * <p>This value is only Used when interface compression is enabled.
     */
    private int compressionImageQuality;

    /**
     * The atom factory to use for wrapping atom ids.
     *
     * <p>This value is only Used when interface compression is enabled.
     */
    @Nullable
    private IAtomTable atomFactory;

    /**
     * Interface compression cache shared across all clients,
     * used to keep track of all item cache indexes and replacement strategies.
     * This instance is used for response compression.
     *
     * <p>This value is only Used when interface compression is enabled.
     */
    @Nullable
    private ResponseCache responseCache;

    /**
     * Returns a {@link StatisticsManager} to be used wherever statistics should be tracked.  Will be an instance
     * if it is enabled and if this is a session-side forwarder.
     *
     * @param isSessionSide Whether the forwarder is the session side (<code>true</code>) or remote client side
     *                      (<code>false</code>).
     * @return The {@link StatisticsManager} to use, or <code>null</code> if not enabled.
     */
    @Nullable
    public static StatisticsManager buildStatisticsManager(boolean isSessionSide) {
        // Returns null unless this is the session side and metrics are enabled, so callers must
        // handle a null manager.
        return isSessionSide && ClientSideMetrics.ENABLE_METRICS
            ? new StatisticsManager(true, true, false, false) : null;
    }

    /**
     * Constructor.
     *
     * @param statisticsManager Statistics manager whose statistics are updated as requests and responses are
     *                          compressed and decompressed.
     * @param logger The {@link Logger} to be used.
     * @param compress If interface compression should be active.
     * @param quality JPG image quality.
     */
    public ForwarderClientStateManager(@Nullable StatisticsManager statisticsManager, Logger logger,
            boolean compress, int quality) {
        super(logger);
        this.statisticsManager = statisticsManager;
        // Starts disabled so that the call to setCompressionEnabled below sees a change and builds
        // the atom table and shared response cache when compress is true.
        compressionEnabled = false;
        atomFactory = null;
        responseCache = null;
        this.compressionImageQuality = quality;
        // Must run before client 0 is added below, so that createNewClient already gives that
        // client its caches when compression is on.
        setCompressionEnabled(compress);

        // Add a delegate for client 0 as the initial operating state.
        addClient(0);
    }

    /**
     * Obtains the statistics manager in use, if enabled.
     *
     * @return The statistics manager in use, or <code>null</code> if not enabled for any reason.
     */
    @Nullable
    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    /**
     * @return <code>true</code> if interface compression is currently active.
     */
    boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public int getCompressionImageQuality() {
        return compressionImageQuality;
    }

    void setCompressionEnabled(boolean compressionEnabled) {
        // Does nothing when the state is unchanged, so repeated calls never replace caches that
        // are already in use.
        if (compressionEnabled != this.compressionEnabled) {
            this.compressionEnabled = compressionEnabled;

            if (compressionEnabled) {
                // One atom table and one response cache are shared by all clients. Each client
                // then gets its own request cache built on the same table.
                this.atomFactory = XServerAtomFactory.create();
                this.responseCache = new ResponseCache(atomFactory, statisticsManager);

                // Only the client that getRequestClient returns for the first index of each list
                // is updated here.
                for (List<ForwarderClientState> cli : clients) {
                    ForwarderClientState client = getRequestClient(cli.get(0).index);
                    assert client != null;

                    client.requestCache = new RequestCache(atomFactory, statisticsManager);
                    client.responseCache = responseCache;
                }

                // Statistics restart along with the new, empty caches, so counts never mix data
                // from an earlier compression period.
                if (statisticsManager != null) {
                    statisticsManager.reset();
                }
            } else {
                // Disabling only drops the references. Caches that are created again later start
                // empty.
                this.atomFactory = null;
                this.responseCache = null;

                for (List<ForwarderClientState> cli : clients) {
                    ForwarderClientState client = getRequestClient(cli.get(0).index);
                    assert client != null;

                    client.requestCache = null;
                    client.responseCache = null;
                }
            }
        }
    }

    /**
     * Adds a new client at the specified index with the indicated client state.
     *
     * @param clientIndex The index to which to add the client.
     * @param gone if the client is gone.
     * @param closed if the client has been closed or not.
     * @param destroyed if the client has been destroyed.
     * @param requestSequenceNumberRollovers The number of requests which have overflowed to zero
     *                                       since the client was first created.
     * @param responseSequenceNumberRollovers The number of responses which have overflowed to zero
     *                                       since the client was first created.
     * @return The client state
     */
    public ForwarderClientState addClient(int clientIndex,
            boolean gone, boolean closed, boolean destroyed,
            long requestSequenceNumberRollovers, long responseSequenceNumberRollovers) {
        // createNewClient attaches the caches when compression is on; the restored flags and
        // counts are then applied before the client is registered.
        ForwarderClientState client = createNewClient(clientIndex);
        client.gone = gone;
        client.closed = closed;
        client.destroyed = destroyed;
        client.requestSeqNumRollovers = requestSequenceNumberRollovers;
        client.responseSeqNumRollovers = responseSequenceNumberRollovers;

        return addClient(clientIndex, client);
    }

    /**
     * Handles the current {@link PseudoRawServerStartedEvent} by restoring the existing client delegate state.
     *
     * @param serverStarted The server started event.
     */
    public void handleServerStartedEvent(PseudoRawServerStartedEvent serverStarted) {
        // Only the initial client may exist before the server started event.
        if (clients.getCount() != 1) {
            // Nothing is restored in this case, and the existing clients are kept unchanged.
            logger.error("Clients already exist before ServerStartedEvent!");
        } else if (serverStarted.clients != null) {
            // A null client list leaves only the initial client in place.
            for (RawCLIENT_STATE client : serverStarted.clients) {
                // The high bits above the 16-bit X sequence number count rollovers. For example,
                // 70000 >> 16 = 1. The same count seeds both the request and the response
                // counters.
                long rollovers = client.sequenceNumber>>16;
                addClient(client.index, client.gone != 0, client.closed != 0, client.destroyed != 0,
                        rollovers,
                        rollovers);
            }
        }
    }

    /**
     * Client specific initializations.
     *
     * @param clientIndex Client's index
     * @return The client instance
     */
    @Override
    protected ForwarderClientState createNewClient(int clientIndex) {
        ForwarderClientState client = new ForwarderClientState(clientIndex);
        // When compression is off, both caches stay null.
        if (compressionEnabled) {
            client.requestCache = new RequestCache(atomFactory, statisticsManager);
            client.responseCache = responseCache;
        }
        return client;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The statistics manager and the image quality are not part of equality or the hash.
        if (!super.equals(o)) return false;

        ForwarderClientStateManager that = (ForwarderClientStateManager) o;

        if (compressionEnabled != that.compressionEnabled) return false;
        if (atomFactory != null ? !atomFactory.equals(that.atomFactory) : that.atomFactory != null) return false;
        return !(responseCache != null ? !responseCache.equals(that.responseCache) : that.responseCache != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (compressionEnabled ? 1 : 0);
        result = 31 * result + (atomFactory != null ? atomFactory.hashCode() : 0);
        result = 31 * result + (responseCache != null ? responseCache.hashCode() : 0);
        return result;
    }
}
