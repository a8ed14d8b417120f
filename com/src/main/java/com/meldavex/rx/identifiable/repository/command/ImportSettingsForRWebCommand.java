/*
 * Imports a settings file that also carries a domain entry and an X Manager state entry. It reuses
 * the base settings import and wraps it between two steps, all under one class-wide lock: the
 * domain entry is written first, then the base import runs, then the X Manager state entry is
 * written. Each of the two extra entries is looked up by id with system rights, then overwritten
 * and revived if it exists, or created and added if not.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.definition.DomainEntry;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;
import com.meldavex.rx.identifiable.definition.XManagerStateEntry;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;

public class ImportSettingsForRWebCommand extends ImportSettingsCommand {
    /**
     * The same object the base class keeps, held here with its specific type because the base
     * field is private and typed only as SettingsFile, so getDomain and getXmanagerState can be
     * reached.
     */
    @NotNull
    private final SettingsFileForRWeb rwebSettings;

    public ImportSettingsForRWebCommand(@NotNull SettingsFileForRWeb settingsFile) {
        super(settingsFile);
        rwebSettings = settingsFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check compares the settings file, the two duplicate flags and the keyboard map
        // list.
        if (!super.equals(o)) return false;

        ImportSettingsForRWebCommand that = (ImportSettingsForRWebCommand) o;

        return rwebSettings.equals(that.rwebSettings);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in the extra field the same way equals adds it, so equal commands get equal
        // hashes.
        result = 31 * result + rwebSettings.hashCode();
        return result;
    }

    /**
     * Executes this command in the repository transaction.
     *
     * @param transaction Repository transaction in which to execute.
     * @throws RXException Thrown if an error occurs.
     */
    @Override public void execute(@NotNull RepositoryTransaction transaction) throws RXException {
        /*
         * The following code can run in parallel, so we need a memory barrier.
         */
        synchronized (ImportSettingsCommand.class) {
            importDomainEntry(transaction, rwebSettings.getDomain());
            super.execute(transaction);
            // Runs last, so a stored state with this id ends up holding the element from the file.
            importXManagerStateEntry(transaction, rwebSettings.getXmanagerState());
        }
    }

    private void importDomainEntry(RepositoryTransaction transaction, DomainEntry entry) throws RXException {
        DomainSettings settings = transaction.getAsSystem(DomainSettings.class, entry.getId());
        if (settings != null) {
            settings.setElement(entry.getElement());
            settings.setLastModified(entry.getLastModified());
            // Clears the deleted flag so an entry that was marked deleted comes back into use.
            settings.setDeleted(false);
            transaction.update(settings, false);
        } else {
            settings = DomainSettings.create(entry.getElement());
            settings.setLastModified(entry.getLastModified());
            transaction.add(settings, false);
        }
    }

    private void importXManagerStateEntry(RepositoryTransaction transaction, XManagerStateEntry entry) throws RXException {
        XManagerStateSettings settings = transaction.getAsSystem(XManagerStateSettings.class, entry.getId());
        if (settings != null) {
            settings.setElement(entry.getElement());
            settings.setLastModified(entry.getLastModified());
            settings.setDeleted(false);
            transaction.update(settings, false);
        } else {
            RxPrincipal principal = transaction.getSession().getPrincipal();
            // A new state entry gets an access list built from the principal of the current
            // session.
            settings = XManagerStateSettings.create(RxAclElement.create(principal), entry.getElement());
            settings.setLastModified(entry.getLastModified());
            transaction.add(settings, false);
        }
    }
}
