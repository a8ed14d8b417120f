/*
 * Maps the persistence-file XML root, with its version attribute, to PersistedSettingsFile, and
 * builds a versioned file from a list of Identifiable settings. Its overrides are protected, so
 * only FileHandler and same-package code such as PersistenceFileReader call them.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;

import java.util.List;

import javax.xml.bind.JAXBContext;

/** <p>Handler for reading and writing a {@link PersistedSettingsFile}.</p>
 */
public class PersistenceFileHandler extends FileHandler<PersistedSettingsFile> {
    public PersistenceFileHandler(JAXBContext context) {
        super(context);
    }

    @Override
    protected String getRootElementName() {
        return "persistence-file";
    }

    @Override
    protected String getVersionAttributeName() {
        return "version";
    }

    @Override
    protected Class<PersistedSettingsFile> getElementType() {
        return PersistedSettingsFile.class;
    }

    protected PersistedSettingsFile createFile(String version, List<Identifiable> settingsList) {
        PersistedSettingsFile file = PersistedSettingsFile.create(version);
        for(Identifiable settings : settingsList) {
            // Entries are added one at a time through the file's own addEntry, in list order.
            file.addEntry(settings);
        }
        return file;
    }
}
