package com.meldavex.rx.service.node.data;

import com.meldavex.security.util.Hex;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches data files and stores them in a local cache.
 */
public class DataManager {
    private static final Logger logger = LogManager.getLogger();

    private final DataCache cache;
    /**
     * Keyed by DataKey because byte arrays compare by identity. Holds at most one running fetch
     * per hash.
     */
    private @NotNull
    final Map<DataKey, FetchDataTask> tasks = new HashMap<DataKey, FetchDataTask>();

    /**
     * Constructor
     * @param cache the data cache
     */
    /* package */ DataManager(DataCache cache) {
        this.cache = cache;
    }

    /**
     * Gets a data file, either from the local cache or from the remote node
     * @param hash the SHA-1 hash of the data file
     * @param fetcher used to fetch data from a remote system
     * @throws IOException if there is an error
     * @return the data for this data file
     */
    public @Nullable
    Data get(byte[] hash, @Nullable DataFetcher fetcher) throws IOException {
        // Check whether the file is already in the cache
        Data data = cache.get(hash);
        if (data != null) {
            return data;
        }

        // Not found in the cache and no fetcher to download the file from the node
        if (fetcher == null) {
            // A cache miss with no fetcher is reported as an error, not as a null result.
            throw new IOException("Data is not cached and cannot be downloaded at this time: " + Hex.toHex(hash));
        }

        // If a task for this data file does not already exist, create one and execute it
        boolean fetch = false;
        DataKey key = new DataKey(hash);
        FetchDataTask task;
        // The lookup and insert share one lock so only one thread becomes the fetcher for a hash;
        // the others wait on its task.
        synchronized (this) {
            task = tasks.get(key);
            if (task == null) {
                fetch = true;
                task = new FetchDataTask(hash, fetcher);
                tasks.put(key, task);
            }
        }

        if (fetch) {
            // The fetch runs outside the lock, so fetches of different hashes do not block each
            // other.
            try {
                data = task.execute();
                if (data != null) {
                    // The data is stored before the task is removed, so a later caller finds it in
                    // the cache rather than starting a second fetch.
                    cache.put(data);
                }
            } finally {
                synchronized (this) {
                    // Removed even after a failure, so a later call retries the fetch instead of
                    // reusing the failed result.
                    tasks.remove(key);
                }
            }
        } else {
            // Waiting callers get the same result as the fetching thread, or an IOException
            // wrapping its failure.
            data = task.get();
        }

        return data;
    }

    /**
     * Prefetch that never throws: a missing fetcher or a failed fetch is only logged.
     */
    public void cache(byte[] hash, DataFetcher fetcher) {
        try {
            if (!cache.contains(hash)) {
                get(hash, fetcher);
            }
        } catch (IOException exception) {
            logger.warn("Unable to cache data file: " + Hex.toHex(hash));
        }
    }

    /**
     * Key used by the DataManager to identify active fetch tasks
     */
    private static class DataKey {
        /**
         * Compared by content, so two arrays with the same bytes share one task. The array must
         * not change while it is a key.
         */
        private final byte[] hash;

        private DataKey(byte[] hash) {
            this.hash = hash;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataKey that = (DataKey) o;
            return Arrays.equals(hash, that.hash);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(hash);
        }
    }

    /**
     * Fetch of a data file whose result other threads can wait for
     */
    private static class FetchDataTask {
        private final byte[] hash;
        private final DataFetcher fetcher;
        /**
         * Set once under the task's lock; the first set wins and later calls only log.
         */
        private volatile boolean executed;
        private Data file;
        private Throwable exception;

        private FetchDataTask(byte[] hash, DataFetcher fetcher) {
            this.hash = hash;
            this.fetcher = fetcher;
        }

        /**
         * Runs only in the thread that created the task. Success or failure is published to
         * waiters before returning or rethrowing.
         */
        public Data execute() throws IOException {
            try {
                Data data = fetcher.fetch(hash);
                set(data);
                return data;
            } catch (IOException|RuntimeException|Error exception) {
                set(exception);
                throw exception;
            }
        }

        public Data get() throws IOException {
            // Interrupts do not end the wait; the interrupt status is restored once the result is
            // in.
            boolean interrupted = false;
            try {
                synchronized (this) {
                    while (!executed) {
                        try {
                            wait();
                        } catch (InterruptedException error) {
                            interrupted = true;
                        }
                    }
                    if (exception != null) {
                        // Wrapped so waiters see an IOException even when the fetching thread
                        // failed with a RuntimeException or Error.
                        throw new IOException(exception.getMessage(), exception);
                    }
                    return file;
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private synchronized void set(Data result) {
            if (!executed) {
                executed = true;
                file = result;
                notifyAll();
            } else {
                logger.warn("FetchTask.set() called more than once");
            }
        }

        private synchronized void set(Throwable result) {
            if (!executed) {
                executed = true;
                exception = result;
                notifyAll();
            } else {
                logger.warn("FetchTask.set() called more than once");
            }
        }


    }
}
