/*
 * Exports the selected settings to a file as a hidden background task. run first commits pending
 * editor changes and waits for the commit, so that the following query sees them. It then opens
 * the file, queries a SettingsFile for the given ids, with or without passwords, and stamps it
 * with the template name and the auto-import flag. Each entry's UUID is passed through mungeUUID
 * with the principal's id, and the result is serialized to the stream. Failures from each step are
 * mapped to a distinct RXException.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SettingsFileEntry;
import com.meldavex.rx.identifiable.repository.query.SettingsFileQuery;
import com.meldavex.rx.identifiable.xml.SettingsFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileOpenError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ExportSettingsWorker extends BackgroundRunnable implements HiddenTask {
    private final AWTBeanEditor editor;
    private final List<CategorizedId> categorizedIds;
    private final boolean stripPasswords;
    private final String templateName;
    private final boolean autoImportOnFirstRun;
    private final File file;
    private final RxUserPrincipal principal;

    /**
     * The title argument is stored as templateName, which run later writes through setVersion.
     */
    public static ExportSettingsWorker execute(TaskExecutors executors, AWTBeanEditor editor, List<CategorizedId> categorizedIds, boolean stripPasswords, String title, boolean autoImportOnFirstRun, File where, RxUserPrincipal principal) {
        ExportSettingsWorker worker = new ExportSettingsWorker(executors, editor, categorizedIds, stripPasswords, title, autoImportOnFirstRun, where, principal);
        executors.getBackgroundExecutor().execute(worker);
        return worker;

    }

    private ExportSettingsWorker(TaskExecutors executors, AWTBeanEditor editor, List<CategorizedId> categorizedIds, boolean stripPasswords, String templateName, boolean autoImportOnFirstRun, File where, RxUserPrincipal principal) {
        super(executors);
        this.editor = editor;
        this.categorizedIds = categorizedIds;
        this.stripPasswords = stripPasswords;
        this.templateName = templateName;
        this.autoImportOnFirstRun = autoImportOnFirstRun;
        this.file = where;
        this.principal = principal;
    }

    @Override
    protected void run() throws RXException, InterruptedException {
        try {
            // The commit runs before the file is opened, so a failed commit leaves any existing
            // file untouched. The failure is reported as an internal error rather than unwrapped.
            editor.commit().get();
        } catch (ExecutionException e) {
            throw new RXException(new RXInternalError(), e);
        }

        // FileOutputStream creates or truncates the file before the query runs. The
        // try-with-resources closes the stream on every exit path, which also flushes the buffer.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            SettingsFileWriter writer = new SettingsFileWriter();
            try {
                SettingsFile settings = editor.query(new SettingsFileQuery(categorizedIds, stripPasswords)).get();
                settings.setVersion(templateName);
                settings.setAutoImportOnFirstRun(autoImportOnFirstRun);
                for (SettingsFileEntry entry : settings) {
                    // Each entry's UUID is adjusted through mungeUUID using the exporting
                    // principal's id before the file is written.
                    entry.mungeUUID(principal.getId());
                }
                writer.writeToStream(settings, os);
            } catch (ExecutionException e) {
                // Query and write failures wrapped in ExecutionException are unwrapped by
                // throwRXException, unlike a failed commit.
                RXException.throwRXException(e);
            }
        } catch (FileNotFoundException e) {
            throw new RXException(new FileOpenError(file.getAbsolutePath(), e.getMessage()), e);
        } catch (IOException e) {
            throw new RXException(new FileWriteError(file.getAbsolutePath(), e.getMessage()), e);
        }
    }
}
