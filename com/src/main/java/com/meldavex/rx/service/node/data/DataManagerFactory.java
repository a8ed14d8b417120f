package com.meldavex.rx.service.node.data;

import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Factory used to create DataManager objects.
 */
public class DataManagerFactory {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Created lazily; access is guarded by the synchronized getInstance().
     */
    private static DataManagerFactory instance = null;

    public static synchronized DataManagerFactory getInstance() {
        if (instance == null) {
            instance = new DataManagerFactory();
        }
        return instance;
    }

    /**
     * Weak references let unused managers be collected; cleared entries are purged on the next
     * create(File).
     */
    private final Map<File,WeakReference<DataManager>> instances = new HashMap<File,WeakReference<DataManager>>();

    /**
     * Default constructor.  Private to defeat instantiation.
     */
    private DataManagerFactory() {
    }

    /**
     * Creates a DataManager instance that uses the cache directory of the path policy.
     * If the cache directory cannot be created, the DataManager uses an empty cache
     * and data files are not stored.
     * @return a DataManager instance
     */
    public @Nullable DataManager create() {
        File directory = PathPolicy.getInstance().getCacheDirectory();
        // If the directory cannot be made, an EmptyDataCache is used, so every miss goes to the
        // fetcher and nothing fetched is stored.
        if (!directory.exists() && !directory.mkdirs()) {
            logger.warn("Unable to create cache directory: " + directory.getAbsolutePath());
            DataCache cache = new EmptyDataCache();
            return DataManagerFactory.getInstance().create(cache);
        } else {
            return DataManagerFactory.getInstance().create(directory);
        }
    }

    /**
     * Creates a DataManager instance that uses a file-based cache of data files.  If a
     * DataManager for this directory already exists, the same instance is reused if still
     * in memory.
     * @param  directory the data cache directory
     * @return a DataManager instance
     * @throws IllegalArgumentException if the directory does not exist or is not a directory
     */
    public synchronized DataManager create(File directory) throws IllegalArgumentException {
        // Reuse existing instances
        DataManager result = null;
        // Scans every entry, both to find a live manager for the directory and to drop entries
        // whose manager was collected.
        Iterator<Map.Entry<File,WeakReference<DataManager>>> iterator = instances.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<File,WeakReference<DataManager>> entry = iterator.next();
            DataManager manager = entry.getValue().get();
            if (manager == null) {
                iterator.remove();
            } else {
                // File.equals compares path names, so two different paths to the same directory
                // get separate managers.
                if (entry.getKey().equals(directory)) {
                    result = manager;
                }
            }
        }

        // Don't have an instance for this directory yet, so create one
        if (result == null) {

            // Validate the directory
            if (!directory.exists()) {
                throw new IllegalArgumentException("Directory does not exist: " + directory.getAbsolutePath());
            }
            if (!directory.isDirectory()) {
                throw new IllegalArgumentException("Invalid directory: " + directory.getAbsolutePath());
            }

            // Create a file based data file manager
            FileSystemDataCache cache = new FileSystemDataCache(directory);
            result = new DataManager(cache);

            // Save the data file manager in a map
            instances.put(directory, new WeakReference<DataManager>(result));
        }
        return result;
    }

    /**
     * Always builds a new manager; caches passed here are neither shared nor remembered.
     */
    public DataManager create(DataCache cache) {
        return new DataManager(cache);
    }
}
