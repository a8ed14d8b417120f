package com.meldavex.rx.nio.buffer;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticScheduledExecutorService;
import com.meldavex.rx.util.shutdown.VMShutdownManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceIdentityMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Process-wide pool of direct buffers, one bucket per power of two from 2^13 (8192) to 2^28
 * (268435456) bytes. Lists, the ID map and checkOuts are touched only while holding this pool's
 * monitor.
 */
public final class DirectByteBufferPool implements ByteBufferPool {
    private static final Logger logger = LogManager.getLogger();

    // A background task runs every so often (delay in seconds), and we reclaim direct byte buffers that haven't been
    // used during this period.
    // We take two passes to do this -- first we just mark the direct byte buffers as unused.  Then, if they remain unused during
    // the next period, we discard them.
    private final static int UNUSED_BUFFER_RECLAMATION_DELAY = 10;

    /**
     * One thread runs the reclamation task. It must stay declared above instance: static fields
     * initialize in textual order, and the constructor schedules on it.
     */
    private static StaticScheduledExecutorService executor = new StaticScheduledExecutorService() {
        @Override
        protected ScheduledExecutorService create() {
            NamedThreadFactory threadFactory = new NamedThreadFactory("DirectByteBuffer Recycler", true);
            return Executors.newSingleThreadScheduledExecutor(threadFactory);
        }
    };

    // Buffers are tracked in pools corresponding to powers; 2^13 is 8192.
    static final int MIN_POWER_OF_2 = 13;
    static final int MAX_POWER_OF_2 = 28;

    private static final DirectByteBufferPool instance = new DirectByteBufferPool();

    public static DirectByteBufferPool getInstance() {
        return instance;
    }

    /**
     * Logs the verifier's stack, if it has one. It then marks the check-out as checked in so the
     * verifier counts it as destructed.
     */
    private static void reportCheckOutError(DirectBufferCheckOut checkOut) {
        String stack = checkOut.getStack();
        if (!stack.isEmpty()) {
            logger.error(checkOut.getStack());
        }
        checkOut.checkedIn();
    }


    /**
     * Incremented only when a new buffer is allocated. A reused buffer keeps the ID it got first.
     */
    private int nextBufferId = 0;
    /**
     * Keys are held weakly and compared by identity. ByteBuffer.equals and hashCode follow the
     * buffer's contents, which change while it is in use. A buffer dropped without check-in
     * vanishes from this map once collected.
     */
    private final Map<ByteBuffer, Integer> bufferToIdMap = new ReferenceIdentityMap<ByteBuffer, Integer>(
      AbstractReferenceMap.ReferenceStrength.WEAK, AbstractReferenceMap.ReferenceStrength.HARD, true);

    private final DirectByteBufferPoolStatistics statistics = new DirectByteBufferPoolStatistics();

    // Introduction to terms "fresh" and "stale".
    // We maintain lists of free buffers that have been recently allocated, and we want to reclaim buffers that aren't
    // being used anymore.  We do this by maintaining a pair of intermediate queues; when a buffer hasn't been used
    // for a while, it transitions from a fresh queue to a stale queue.  If it again remains unused, then it gets
    // discarded, free to be reclaimed by the JVM.  See reclaimUnusedBuffersTask in the constructor.
    private final ArrayList<ArrayList<ByteBuffer>> freshBuffers;
    private final ArrayList<ArrayList<ByteBuffer>> staleBuffers;

    /**
     * One entry per outstanding buffer. Lookups scan the whole list.
     */
    private final List<DirectBufferCheckOut> checkOuts;

    private DirectByteBufferPool() {
        statistics.register();

        freshBuffers = getNewList();
        staleBuffers = getNewList();
        checkOuts = new LinkedList<>();

        VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
            @Override
            public void run() {
                statistics.unregister();
                synchronized (statistics) {
                    logger.info("Direct buffer totals: " + statistics.getTotals());
                    logger.info("Direct buffer pool statistics: " + statistics.getPoolStatistics());

                    if (!statistics.isAllBuffersReturned()) {
                        logger.error("Per statistics, not all direct buffers were checked in");
                    }
                }

                // Taken on the pool so the shutdown report cannot interleave with the reclamation
                // task or with check-outs.
                synchronized (DirectByteBufferPool.this) {
                    if (!checkOuts.isEmpty()) {
                        logger.error("Per checkOuts, not all direct buffers were checked in; " +
                          checkOuts.size() + " checkOuts remain");
                        for (DirectBufferCheckOut checkOut : checkOuts) {
                            reportCheckOutError(checkOut);
                        }
                    }

                    checkOuts.clear();
                }

            }
        });

        // Periodically discards unused buffers: buffers that are not being used are first marked stale,
        // and stale buffers are removed from the pools on the next run.
        Runnable reclaimUnusedBuffersTask = new Runnable() {
            @Override
            public void run() {
                synchronized (DirectByteBufferPool.this) {
                    // First, discard the buffers that had been marked as stale.
                    for (ArrayList<ByteBuffer> list : staleBuffers) {
                        for (ByteBuffer buffer : list) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("reclaimed buffer " + getIDForBuffer(buffer) + ", capacity=" + buffer
                                  .capacity() + ", " +
                                  (statistics.getNumBuffersAllocated() -
                                    statistics.getNumBuffersRecycled()) + " outstanding buffers");
                            }
                            bufferToIdMap.remove(buffer);
                            statistics.incrementNumBuffersRecycled();
                            statistics.bumpSizeBuffersRecycled(buffer.capacity());
                        }
                        list.clear();
                    }

                    // Now, for each array list of fresh buffers corresponding to given power of 2, transition
                    // some buffers to the "stale" category, keeping about half of the high water mark in the
                    // fresh list.  For example, if the high water is 10, then up to 5 buffers stay fresh and
                    // the rest become stale.
                    Iterator<ArrayList<ByteBuffer>> freshIterator = freshBuffers.iterator();
                    Iterator<ArrayList<ByteBuffer>> staleIterator = staleBuffers.iterator();
                    // Fresh and stale lists are advanced together. size is the power of two and
                    // also the index into the statistics.
                    for (int size = 0; size <= MAX_POWER_OF_2; size++) {
                        ArrayList<ByteBuffer> freshList = freshIterator.next();
                        ArrayList<ByteBuffer> staleList = staleIterator.next();
                        // Example: with highWater 7, (7+1)/2 = 4 stay fresh, so 9 fresh buffers
                        // leave 5 to go stale. With highWater 0, every fresh buffer goes stale.
                        int halfHighWater = (statistics.getHighWater(size) + 1) / 2;
                        int staleCount = freshList.size() - halfHighWater;
                        if (staleCount > 0) {
                            // Buffers are taken from the tail, the same end that check-out and
                            // check-in use.
                            ListIterator<ByteBuffer> freshPowerIterator = freshList.listIterator(freshList.size());
                            while (staleCount > 0) {
                                ByteBuffer buffer = freshPowerIterator.previous();
                                staleList.add(buffer);
                                freshPowerIterator.remove();
                                --staleCount;
                            }
                        }

                        // Update our statistics with the current buffer sizes
                        statistics.setBufferSizes(size, freshList.size(), staleList.size());
                    }

                    // Collected buffers have no entries in this weak map. A check-out whose ID is
                    // absent therefore belongs to a buffer dropped without check-in. The contains
                    // test scans all values for every check-out.
                    Collection<Integer> bufferIDs = bufferToIdMap.values();
                    for (Iterator<DirectBufferCheckOut> iterator = checkOuts.iterator(); iterator.hasNext(); ) {
                        DirectBufferCheckOut checkOut = iterator.next();
                        if (!bufferIDs.contains(checkOut.getBufferID())) {
                            // the buffer was garbage collected without having been checked in
                            logger.error(
                              "Somebody discarded their buffer without a check-in; bufferID = " + checkOut.getBufferID());
                            reportCheckOutError(checkOut);
                            iterator.remove();
                        }
                    }

                }
            }
        };

        // First run comes after 10 s, then 10 s after each run ends. An idle buffer goes stale on
        // one run and is dropped on the next.
        executor
          .scheduleWithFixedDelay(reclaimUnusedBuffersTask, UNUSED_BUFFER_RECLAMATION_DELAY, UNUSED_BUFFER_RECLAMATION_DELAY, TimeUnit.SECONDS);
    }

    @NotNull
    private Integer getIDForBuffer(ByteBuffer buffer) {
        Integer result = bufferToIdMap.get(buffer);
        // Also reached for any buffer this pool did not allocate.
        if (result == null) {
            // Should always have a bufferToIdMap entry for each buffer
            throw new IllegalStateException("A buffer should be in the bufferToIdMap, but was not found: " + buffer);
        }
        return result;
    }

    private ArrayList<ArrayList<ByteBuffer>> getNewList() {
        ArrayList<ArrayList<ByteBuffer>> result = new ArrayList<ArrayList<ByteBuffer>>(MAX_POWER_OF_2);

        // pre-allocate one list per power of 2; the lists below MIN_POWER_OF_2 are never used.
        for (int i = 0; i <= MAX_POWER_OF_2; i++) {
            result.add(new ArrayList<ByteBuffer>());
        }
        return result;
    }

    /**
     * Checks out a pooled direct buffer whose capacity is the next power of 2 at or above the needed size.
     *
     * @param needed size of byte buffer to retrieve
     * @return byte buffer of requested size
     */
    @Override
    public ByteBuffer checkOut(int needed) {
        // The builder, and with it the verifier, is built before the lock is taken.
        try {
            DirectBufferCheckOutBuilder builder = new DirectBufferCheckOutBuilder();

            synchronized (this) {
                ByteBuffer result = rawCheckOut(needed);

                Integer bufferID = getIDForBuffer(result);

                DirectBufferCheckOut checkOut = builder
                  .setBufferID(bufferID)
                  .build();

                checkOuts.add(checkOut);

                return result;
            }
        } catch (OutOfMemoryError e) {
            logger.error("Failed to allocate a direct buffer", e);
            throw e;
        }
    }

    @NotNull
    private ByteBuffer rawCheckOut(final int needed) {
        // adjust to power of 2 as we will be allocating that size always.
        final int poolNumber = getNextPowerOfTwo(needed);

        // Rejected before any pool list or statistic is touched.
        if (poolNumber > MAX_POWER_OF_2) {
            throw new BufferTooLargeException("cannot allocate a direct byte buffer of size " + needed);
        }

        ByteBuffer result = null;
        try {
            ArrayList<ByteBuffer> bufferList = freshBuffers.get(poolNumber);

            if (!bufferList.isEmpty()) {
                // Delta order is fresh, stale, check-outs, check-ins.
                statistics.bumpSizeStatistics(poolNumber, -1, 0, 1, 0);
                result = bufferList.remove(bufferList.size() - 1);
            } else {
                // we don't have a fresh buffer, so try the stale buffer list.

                bufferList = staleBuffers.get(poolNumber);

                if (!bufferList.isEmpty()) {
                    statistics.bumpSizeStatistics(poolNumber, 0, -1, 1, 0);
                    result = bufferList.remove(bufferList.size() - 1);
                } else {
                    // both fresh and stale buffer lists are empty, so allocate a new one
                    result = ByteBuffer.allocateDirect(twoToPowerBytes(poolNumber));
                    bufferToIdMap.put(result, nextBufferId++);
                    statistics.incrementNumBuffersAllocated();
                    statistics.bumpSizeBuffersAllocated(result.capacity());
                    statistics.bumpSizeStatistics(poolNumber, 0, 0, 1, 0);

                    if (logger.isDebugEnabled())
                        logger.debug("Allocating new " + twoToPowerBytes(poolNumber) + " pooled byte buffer (" +
                          statistics.getNumBuffersAllocated() + " total allocations; " +
                          (statistics.getNumBuffersAllocated() - statistics.getNumBuffersRecycled()) +
                          " outstanding buffers)");
                }
            }
            return result;
        } finally {
            if (result != null) {
                logger.trace("check out buffer {}, needed size={}, capacity={}, pool={}", getIDForBuffer(result), needed, twoToPowerBytes(poolNumber), poolNumber);
            }
        }
    }


    @Override
    public synchronized void checkIn(final ByteBuffer buffer) {
        // Looking up the ID first makes a buffer unknown to this pool throw before it is added to
        // any list.
        Integer bufferID = getIDForBuffer(buffer);
        rawCheckIn(buffer);

        boolean found = false;
        Iterator<DirectBufferCheckOut> iterator = checkOuts.iterator();
        while (iterator.hasNext()) {
            DirectBufferCheckOut checkOut = iterator.next();

            // Only the first matching entry is removed.
            if (checkOut.getBufferID().equals(bufferID)) {
                iterator.remove();
                checkOut.checkedIn();
                found = true;
                break;
            }
        }

        // if we don't find a check out, then log this condition, but continue on
        if (!found) {
            logger.error("Duplicate check-in on bufferID " + bufferID,
              new IllegalStateException("No checkout entry for bufferID " + bufferID + " exists"));
        }
    }

    private void rawCheckIn(final ByteBuffer buffer) {
        // clear resets position and limit only; old contents remain.
        buffer.clear();

        // Pool buffers always have power-of-two capacity, so this maps back to the bucket they
        // came from, e.g. 16384 to 14.
        int poolNumber = getNextPowerOfTwo(buffer.capacity());
        if (poolNumber <= MAX_POWER_OF_2) {
            logger.trace("returned buffer {}, capacity={} to pool {}", getIDForBuffer(buffer), buffer.capacity(), poolNumber);
            freshBuffers.get(poolNumber).add(buffer);
            statistics.bumpSizeStatistics(poolNumber, 1, 0, 0, 1);
        } else {
            throw new RuntimeException("cannot check in a direct byte buffer of size " + buffer.capacity());
        }
    }

    /**
     * The guard is needed because Java masks shift counts to 5 bits: 1 << 32 is 1. Power 31 still
     * yields Integer.MIN_VALUE. This class passes at most 28.
     */
    static int twoToPowerBytes(int power) { // like 1 << power, but guarding against integer overflow
        if (power >= 32) {
            throw new IllegalArgumentException("Integer result cannot have power > 31");
        }
        return 1 << power;
    }

    /**
     * Examples: 8192 gives 13, 8193 gives 14. For 0 or less, bufferSize - 1 is negative, leading
     * zeros are 0, and the result is 32.
     */
    static int getNextPowerOfTwo(int bufferSize) {
        int nlz = Integer.numberOfLeadingZeros(bufferSize - 1);
        return Math.max(MIN_POWER_OF_2, (32 - nlz));
    }
}
