/*
 * Keeps a file snapshot of all repository objects in a chosen list of categories. A transaction
 * listener registered in the constructor sets a dirty flag when a transaction includes a change in
 * one of those categories. A task scheduled by setToPersist writes a full snapshot only while that
 * flag is set. close cancels the schedule and always writes one final snapshot. One ReentrantLock
 * guards the flag and every write, and each write first moves the old file aside to a ".bak"
 * sibling.
 */
package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;
import com.meldavex.rx.identifiable.xml.PersistedSettingsFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.database.DatabaseSynchronizationError;
import com.meldavex.rx.util.StaticScheduledExecutorService;
import com.meldavex.rx.util.Time;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class SettingsCollectionPersistorImpl implements SettingsCollectionPersistor {
    private final Logger logger = LogManager.getLogger();
    /**
     * Held around every persistData call and every read or write of changesToPersist; the listener
     * only tries it, so a transaction thread never waits behind a file write.
     */
    @NotNull private final ReentrantLock lock = new ReentrantLock();
    @NotNull private final Repository  repository;
    @NotNull private final Subject subject;
    @NotNull private final List<Class> categories;
    private final File dbFile;
    private final File tempFile;

    /**
     * Set by the listener or by a failed write, and cleared at the start of persistData.
     */
    private boolean changesToPersist =  false;
    private static StaticScheduledExecutorService scheduledExecutorService = RepositoryScheduledExecutorService.getInstance();
    private ScheduledFuture periodicFuture;

    /**
     * dbLocation names the target file and also the backup, e.g. "settings.xml" gives
     * "settings.xml.bak"; categories are matched against each change's category with
     * List.contains.
     */
    public SettingsCollectionPersistorImpl(@NotNull final Repository repository, @NotNull final Subject subject, final  String dbLocation, @NotNull final List<Class> categories) {
        this.repository = repository;
        this.subject = subject;
        this.categories = categories;
        dbFile = new File(dbLocation);
        tempFile = new File(dbLocation + ".bak");
        // Registered before any schedule exists, so changes made before setToPersist are flagged
        // and written on the first scheduled run.
        this.repository.addTransactionListener(new MyTransactionListener());
    }

    /**
     * Without this call nothing is written periodically and only close writes; the future is kept
     * so close can cancel it.
     */
    public ScheduledFuture setToPersist(long initialDelay, long period, TimeUnit unit) {
        periodicFuture = scheduledExecutorService.scheduleAtFixedRate(new SettingsPersist(), initialDelay, period, unit);
        return periodicFuture;
    }

    /**
     * Callers hold the lock. Every object of every listed category is written, not only changed
     * ones. The flag is set again if the write fails, so a later run retries it.
     */
    private void persistData() throws RXException {
        long startTime = 0;
        if (logger.isTraceEnabled()) {
            startTime = Time.milliTime();
            logger.trace("Start persisting changes to settings.");
        }
        //clear flag before starting to persist to avoid missing a quick change between last persists.
        changesToPersist = false;
        // The current wall-clock milliseconds, as text, identify this snapshot.
        final String fileId = String.valueOf(System.currentTimeMillis());
        final PersistedSettingsFile settingsFileData = PersistedSettingsFile.create(fileId);
        for (Class category: categories) {
            repository.visitObjects(subject, category, settingsFileData::addEntry);
        }
        try {
            writeSettingsToFile(settingsFileData);
        } catch (RXException ex) {
            changesToPersist = true;
            throw ex;
        }
        if (logger.isTraceEnabled()) {
            long endTime = Time.milliTime();
            logger.trace("Persisting settings took {} ms", endTime - startTime);
        }
    }

    private void writeSettingsToFile(final PersistedSettingsFile settingsFileData) throws RXException {
        final PersistedSettingsFileWriter writer =  new PersistedSettingsFileWriter();
        //Move the existing file aside as a backup before writing the new one.
        boolean dbFileExists = dbFile.exists();
        try {
            if (tempFile.exists()) {
                if (!tempFile.delete()) {
                    //Warn if we can't delete the temp file, may lead to file I/O errors.
                    logger.warn("Unable to delete the existing temp file " + tempFile.getAbsolutePath());
                }
            }
            // renameTo returns false when there is no existing file, so a first-ever write passes
            // the check below because dbFileExists is false.
            final boolean wroteBackupVersion = dbFile.renameTo(tempFile);
            if (dbFileExists && !wroteBackupVersion) {
                //Give up if the existing file could not be moved aside.
                logger.error("Repository persistence failed create backup; renaming dbFile=" + dbFile.getAbsoluteFile() + " to " + tempFile.getAbsolutePath());
                // This is thrown inside the try; the catch below logs it as a warning and passes
                // it on to the caller.
                throw new RXException(new DatabaseSynchronizationError(dbFile.getAbsolutePath()));
            }
            // If this throws, the previous contents remain in the ".bak" file.
            writer.writeToFile(settingsFileData, dbFile);
            // Remove the backup now that the new file is written.
            tempFile.delete();
        } catch (Exception ex) {
            logger.warn("Caught exception in process of writing settings to file " + ex.getMessage() + dbFile.getAbsoluteFile() + " to " + tempFile.getAbsolutePath());
            // The RXException from the failed rename passes through unchanged; any other exception
            // becomes a DatabaseSynchronizationError for the same path.
            if (ex instanceof RXException) {
                throw (RXException) ex;
            }
            throw new RXException(new DatabaseSynchronizationError(dbFile.getAbsolutePath()));
        } finally {
            // Runs on success and on failure, removing a zero-length backup such as one moved
            // aside from an empty settings file.
            if (tempFile.exists() && tempFile.length() == 0) {
                if (!tempFile.delete()) {
                    //Warn if an empty backup file is left behind.
                    logger.warn("Still unable to delete empty backup file " + tempFile.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void close() {
        // Waits here for any scheduled write in progress to finish before cancelling.
        lock.lock();
        try {
            if (periodicFuture != null) {
                // cancel(false) does not interrupt; a run already waiting on the lock proceeds
                // after close unlocks, finds the flag cleared, and skips writing.
                periodicFuture.cancel(false);
            }
            periodicFuture = null;
            try {
                // Written whether or not a change was flagged, so close leaves a fresh snapshot
                // unless the write fails.
                persistData();
            }catch (RXException exception) {
                logger.error("Unable to persist settings data on closing.", exception);
            }

        }
        finally {
            lock.unlock();
        }
    }

    private class MyTransactionListener implements TransactionListener {
        public void executed(final RepositoryTransaction transaction) {
            final Collection<RepositoryChange> changes = transaction.getChanges();
            // Empty transactions are ignored; if the lock is busy with a write or close, this
            // transaction is not examined and the flag is not set here.
            if (changes.isEmpty() || lock.tryLock() == false) {
                return;
            }
            try {
                // Already flagged, so scanning again adds nothing until the next write clears the
                // flag.
                if (changesToPersist) {
                    return;
                }
                for (RepositoryChange change : changes) {
                    final Class category = change.getCategory();
                    // One match is enough: with three changes where the second is in a listed
                    // category, the flag is set and the loop stops.
                    if (categories.contains(category)) {
                        changesToPersist = true;
                        return;
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
    }
    private class SettingsPersist implements Runnable {
        public void run() {
            lock.lock();
            try {
                // An unchanged repository is not rewritten each period.
                if (changesToPersist) {
                    try {
                        persistData();
                    }catch (RXException exception) {
                        // Logged rather than thrown out of run; persistData has set the flag
                        // again, so the next period retries.
                        logger.error("Unable to persist settings data", exception);
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
    }
}
