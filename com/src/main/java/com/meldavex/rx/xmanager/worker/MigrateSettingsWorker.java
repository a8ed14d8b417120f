/*
 * Background task that collects settings files and imports them through the editor. On Windows it
 * first runs RXMigration and HummingbirdMigration and keeps any output files they produce; on
 * every platform it also reads the .rxd files in the template directory. Each file is parsed and
 * filed by version into migrated products, templates to offer, or templates flagged for automatic
 * import. The user is prompted to choose among the first two groups, the chosen ones are imported,
 * and then every auto-import template is imported without asking. Imports run one at a time, each
 * awaited before the next.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.repository.command.ImportSettingsCommand;
import com.meldavex.rx.identifiable.xml.SettingsFileReader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.migrate.hummingbird.HummingbirdMigration;
import com.meldavex.rx.migrate.reflection.RXMigration;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xmanager.model.MigrateSettingsPrompt;
import com.meldavex.rx.xmanager.model.Product;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MigrateSettingsWorker extends BackgroundRunnable
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Used both to find the current user's principal id and to run each ImportSettingsCommand.
     */
    private final AWTBeanEditor editor;
    private final UserPrompter prompter;

    /**
     * Submits the task to the background executor and returns at once; run proceeds on that
     * executor while the caller holds the returned task.
     */
    public static MigrateSettingsWorker execute(TaskExecutors taskExecutors, AWTBeanEditor editor, UserPrompter prompter)
    {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_MigrateSettingsTask");
        MigrateSettingsWorker task = new MigrateSettingsWorker(workerName, taskExecutors, editor, prompter);
        taskExecutors.getBackgroundExecutor().execute(task);
        return task;
    }

    private MigrateSettingsWorker(String name, TaskExecutors taskExecutors, AWTBeanEditor editor, UserPrompter prompter)
    {
        super(name, taskExecutors);
        this.editor = editor;
        this.prompter = prompter;
    }

    @Override
    protected void run() throws RXException, InterruptedException
    {
        // Stays empty off Windows, so only templates can be offered or imported there.
        List<File> migratedFiles = new ArrayList<File>();
        List<File> templateFiles = new ArrayList<File>();

        if (Platform.isWindows())
        {
            RXMigration rxMigration = new RXMigration();
            rxMigration.migrate();
            // A migration with no output file contributes nothing to the prompt.
            if (rxMigration.getOutputFile() != null)
                migratedFiles.add(rxMigration.getOutputFile());

            HummingbirdMigration humMigration = new HummingbirdMigration();
            humMigration.migrate();
            if (humMigration.getOutputFile() != null)
                migratedFiles.add(humMigration.getOutputFile());
        }

        // Find all rxd files in the templates folder
        File templateDirectory = new File(SystemProperties.TemplateDirectory.get());
        // A missing template directory, or a path that is not a directory, leaves templateFiles
        // empty.
        if (templateDirectory.isDirectory())
        {
            Collections.addAll(templateFiles, templateDirectory.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    // The suffix test is case-sensitive, so "a.RXD" is not picked up.
                    return name.endsWith(".rxd");
                }
            }));
        }

        // TreeMaps keep versions sorted, and a second file with the same version replaces the
        // first one read: two templates both with version "X" leave only the one read later.
        Map<String, SettingsFileInfo> availableMigratedProducts = new TreeMap<String, SettingsFileInfo>();
        Map<String, SettingsFileInfo> availableTemplates = new TreeMap<String, SettingsFileInfo>();
        Map<String, SettingsFileInfo> autoImportedTemplates = new TreeMap<String, SettingsFileInfo>();

        for (File file : migratedFiles)
        {
            SettingsFile settingsFile = readSettingsFile(file);
            if (settingsFile != null)
            {
                availableMigratedProducts.put(settingsFile.getVersion(),
                        new SettingsFileInfo(settingsFile, file));
            }
        }

        for (File file : templateFiles)
        {
            SettingsFile settingsFile = readSettingsFile(file);
            if (settingsFile != null)
            {
                // Auto-import templates never appear in the prompt; they go only to the
                // unconditional loop at the end.
                if (settingsFile.isAutoImportOnFirstRun())
                {
                    autoImportedTemplates.put(settingsFile.getVersion(),
                                                                   new SettingsFileInfo(settingsFile, file));
                }
                else
                {
                    availableTemplates.put(settingsFile.getVersion(),
                                                                   new SettingsFileInfo(settingsFile, file));
                }
            }
        }

        // With nothing readable from any source the task ends without prompting or importing.
        if (availableTemplates.size() == 0 &&
            autoImportedTemplates.size() == 0 &&
            availableMigratedProducts.size() == 0)
        {
            return;
        }

        // If only auto-import templates exist, the prompt is skipped and the final loop still
        // imports them.
        if (availableTemplates.size() > 0 || availableMigratedProducts.size() > 0)
        {
            // The prompt receives only version strings, so the selections it returns are used as
            // keys into the two maps.
            MigrateSettingsPrompt prompt = new MigrateSettingsPrompt(availableTemplates.keySet(),
                                                                     availableMigratedProducts.keySet());

            // By default they will all be checked
            for (Product p : prompt.getProducts())
                p.setMigrate(true);

            // Any result other than OK imports none of the offered files, but the auto-import
            // templates below are still imported.
            PromptResult result = prompter.prompt(prompt);
            if (result == PromptResult.OK)
            {
                for (String product : prompt.getSelectedProducts())
                {
                    // Templates are checked first, so when the same version exists as both a
                    // template and a migrated product, only the template is imported.
                    if (availableTemplates.get(product) != null)
                    {
                        importSettingsFileSilently(availableTemplates.get(product));
                    }
                    else if (availableMigratedProducts.get(product) != null)
                    {
                        importSettingsFileSilently(availableMigratedProducts.get(product));
                    }
                }
            }
        }

        // Runs whatever the prompt returned, after any user-selected imports have finished.
        for (SettingsFileInfo settingsFileInfo : autoImportedTemplates.values())
        {
            importSettingsFileSilently(settingsFileInfo);
        }
    }


    /**
     * Parses the file and detokenizes its template names; on RXException it logs a warning and
     * returns null, which the callers skip, while other exceptions propagate out of run.
     */
    @Nullable
    private SettingsFile readSettingsFile(File file)
    {
        try
        {
            SettingsFileReader reader = new SettingsFileReader();
            SettingsFile settingsFile = reader.readFromFile(file);
            settingsFile.detokenizeTemplateNames();
            return settingsFile;
        }
        catch (RXException e)
        {
            logger.warn("Unable to read migration file: " + file.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Logs before importing, so the message appears even if the import then fails. The UUIDs are
     * rewritten with the id of the first RxUserNamedPrincipal on the editor's subject, which
     * therefore needs at least one such principal.
     */
    private void importSettingsFileSilently(SettingsFileInfo settingsFileInfo) throws InterruptedException, RXException
    {
        try
        {
            logger.info("Imported settings from " + settingsFileInfo.sourceFile.getAbsolutePath());
            SettingsFile settingsFile = settingsFileInfo.settingsFile;
            settingsFile.mungeUUIDs(editor.getSubject().getPrincipals(RxUserNamedPrincipal.class).iterator().next().getId());
            // get blocks this background thread until the command finishes; an ExecutionException
            // is turned into an RXException, and an interrupt propagates out of run.
            editor.execute(new ImportSettingsCommand(settingsFile)).get();
        }
        catch (ExecutionException e)
        {
            RXException.throwRXException(e);
        }
    }

    /**
     * Pairs a parsed file with the file it came from, so the import log can name the source path.
     */
    private static class SettingsFileInfo
    {
        private final SettingsFile settingsFile;
        private final File sourceFile;

        private SettingsFileInfo(SettingsFile settingsFile, File sourceFile)
        {
            this.settingsFile = settingsFile;
            this.sourceFile = sourceFile;
        }
    }
}
