/*
 * Turns parsed command-line options into a ForegroundTaskList, queued on the model's foreground
 * executor and started at once. On the first run this can include settings migration and either
 * startup tasks or, when none were given, auto-start tasks. Command lines from outside the process
 * only queue startup tasks. Construction always happens on the foreground thread.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.guiutils.ForegroundTaskList;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.CommandLineHandler;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.grouppolicy.GroupPolicySettings;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.present.app.DomainXManagerAppPresentation;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Automates handling of command line args with access to the model. On first launch it may also migrate settings
 * and queue the startup or auto-start tasks.
 */
public class DomainXManagerAutomator extends CommandLineHandler {

    private static final Logger logger = LogManager.getLogger();
    /**
     * The application model; it supplies the foreground executor and the domain model used for
     * migration.
     */
    protected final DomainXManagerModel model;

    /**
     * On a non-foreground thread this calls itself again through invokeAndWait; there
     * isForegroundThread is true, so the recursion stops after one step.
     */
    public static DomainXManagerAutomator createOnForegroundExecutor(final DomainXManagerAppPresentation presentation) {
        TaskExecutors executors = presentation.getModel().getExecutors();
        if(executors.isForegroundThread()) {
            return new DomainXManagerAutomator(presentation.getModel(), presentation.getUserPromptManager());
        }
        return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<DomainXManagerAutomator>() {
            @Override
            protected DomainXManagerAutomator call() {
                return createOnForegroundExecutor(presentation);
            }
        });
    }

    /**
     * The prompter may be null and is handed to the superclass, which makes it available to the
     * migration task below.
     */
    public DomainXManagerAutomator(DomainXManagerModel model, @Nullable UserPrompter prompter) {
        super(prompter);
        this.model = model;
    }

    public ForegroundTaskList processCommandArguments(XManagerDomainsArgs options, boolean firstTime) {
        ForegroundTaskList runList = new ForegroundTaskList(model.getExecutors().getForegroundExecutor());
        // A group policy that disables first import sets the global NoMigrate property, which
        // blocks migration in this call and all later ones.
        if(GroupPolicySettings.instance.isFirstImportDisabled()) {
            SystemProperties.NoMigrate.setTrue();
        }
        // Migration is queued only when neither the global property nor the command line forbids
        // it, and only on the first run.
        if(SystemProperties.NoMigrate.isFalse() && !options.isNoMigrate() && firstTime) {
            runList.add(new Callable<BackgroundTask>() {
                @Override
                @Nullable
                public BackgroundTask call() {
                    // Looked up when the task runs, not when it is queued; returning null means
                    // there is nothing to run when this is not a first login.
                    XManagerDomainModel domainModel = model.getDomainModel();
                    assert domainModel != null;
                    if (domainModel.isFirstLogin()) {
                        return domainModel.migrateSettings(prompter);
                    }
                    return null;
                }
            });
        }
        if(firstTime) {
            boolean createdTasks = queueStartupTasks(options, runList);
            // Auto-start tasks are queued only when the command line named nothing to start.
            if (!createdTasks) {
                queueAutoStartTasksOnSecondaryQueue(runList);
            }
        }
        // Execution starts before the list is returned, so the caller gets a list whose tasks are
        // already under way.
        runList.execute();
        return runList;
    }

    @Override
    public void handleExternalCommandLine(String[] args) {
        try {
            XManagerDomainsArgs options = XManagerDomainsArgs.create(args);
            ForegroundTaskList runList = new ForegroundTaskList(model.getExecutors().getForegroundExecutor());
            // Unlike the first-run path, this neither migrates nor falls back to auto-start; a
            // parse error is logged and no tasks are run.
            queueStartupTasks(options, runList);
            runList.execute();
        } catch (RXException e) {
            logger.warn("Peer link command line error", e);
        }
    }

    @Override
    protected XManagerDomainModel getXManagerDomainModel() {
        return model.getDomainModel();
    }
}
