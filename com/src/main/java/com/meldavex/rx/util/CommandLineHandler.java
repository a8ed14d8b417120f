/*
 * Turns start requests into Callable tasks queued on a ForegroundTaskList. queueStartupTasks adds
 * one task for each named start entry parsed from the command line, choosing the domain-model
 * start method by entry type. queueAutoStartTasksOnSecondaryQueue appends one task that, when run,
 * builds and executes a second list holding every auto-start template. Subclasses supply the
 * domain model and handle external command lines. The model is fetched when each task runs, not
 * when it is queued.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.guiutils.ForegroundTaskList;
import com.meldavex.rx.xmanager.BaseXManagerArgs;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplate;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplate;

import java.util.concurrent.Callable;

public abstract class CommandLineHandler {
    /**
     * Passed to every start call made by the queued tasks.
     */
    protected final UserPrompter prompter;

    protected CommandLineHandler(UserPrompter prompter) {
        this.prompter = prompter;
    }

    public abstract void handleExternalCommandLine(String[] args);
    
    protected abstract XManagerDomainModel getXManagerDomainModel();
    
    /**
     * Returns true once at least one entry with a non-empty name has been queued. Entries with
     * empty names are skipped and do not affect the result.
     */
    protected boolean queueStartupTasks(final BaseXManagerArgs options,
                                        final ForegroundTaskList runList) {
        boolean createdQueuedTasks = false;
        for (final BaseXManagerArgs.StartDefinition start : options.getStartList()) {
            // Copied into final locals so the anonymous Callables can capture them.
            final String thisName = start.getName();
            final String thisOwner = start.getOwner();
            if (!thisName.isEmpty()) {
                Callable<BackgroundTask> callable = null;
                switch (start.getStartDefinitionType()) {
                    case SESSION:
                        callable = new Callable<BackgroundTask>() {
                            @Override public BackgroundTask call() throws Exception {
                                final XManagerDomainModel dm = getXManagerDomainModel();
                                // If no domain model is available when the task runs, it returns
                                // null instead of starting anything. The same pattern applies to
                                // the three cases below.
                                return (dm != null) ? dm.startSession(thisName, thisOwner, prompter) : null;
                            }
                        };
                        break;
                    case CLIENT:
                        callable = new Callable<BackgroundTask>() {
                            @Override public BackgroundTask call() throws Exception {
                                final XManagerDomainModel dm = getXManagerDomainModel();
                                return (dm != null) ? dm.startClient(thisName, thisOwner, prompter) : null;
                            }
                        };
                        break;
                    case LAUNCH_GROUP:
                        callable = new Callable<BackgroundTask>() {
                            @Override public BackgroundTask call() throws Exception {
                                final XManagerDomainModel dm = getXManagerDomainModel();
                                return (dm != null) ? dm.startLaunchGroup(thisName, thisOwner, prompter) : null;
                            }
                        };
                        break;
                    case XDMCP:
                        callable = new Callable<BackgroundTask>() {
                            @Override public BackgroundTask call() throws Exception {
                                final XManagerDomainModel dm = getXManagerDomainModel();
                                return (dm != null) ? dm.startXDMCPDefinition(thisName, thisOwner, prompter) : null;
                            }
                        };
                        break;
                }
                // Set for each queued entry, so one named entry is enough for a true result.
                createdQueuedTasks = true;
                runList.add(callable);
            }
        }
        return createdQueuedTasks;
    }

    protected void queueAutoStartTasksOnSecondaryQueue(final ForegroundTaskList runList) {
        // Queue the auto-start items as a task behind those already in the run list,
        // so they are started after the command line items, in order.
        runList.add(new Callable<BackgroundTask>() {
            @Override public BackgroundTask call() throws Exception {
                // The secondary list runs on the model's foreground executor. Because it is built
                // only when this task runs, the template lists are read at that moment, after the
                // command-line tasks ahead of it.
                ForegroundTaskList secondaryRunList = new ForegroundTaskList(getXManagerDomainModel().getExecutors().getForegroundExecutor());
                queueAutoStartTasks(secondaryRunList);
                // Execution starts only after every auto-start task has been added.
                secondaryRunList.execute();  // now that we've added the tasks, run them
                return null;
            }
        });
    }

    /**
     * Queues templates whose definition is marked auto-start: sessions first, then clients, XDMCP
     * definitions and launch groups, each in list order.
     */
    private void queueAutoStartTasks(final ForegroundTaskList runList) {
        XManagerDomainModel model = getXManagerDomainModel();
        for (final XSessionTemplate template : model.getSessionTemplatesModel().getList()) {
            final XSessionTemplate copy = template;
            if (template.getDefinition().isAutoStart()) {
                runList.add(new Callable<BackgroundTask>() {
                    @Override
                    public BackgroundTask call() throws Exception {
                        // Each auto-start template starts with the handler's prompter, the same
                        // one the command-line tasks use.
                        return copy.start(prompter);
                    }
                });
            }
        }

        for (final XClientTemplate template : model.getClientTemplatesModel().getList()) {
            final XClientTemplate copy = template;
            if (template.getDefinition().isAutoStart()) {
                runList.add(new Callable<BackgroundTask>() {
                    @Override
                    public BackgroundTask call() throws Exception {
                        return copy.start(prompter);
                    }
                });
            }
        }

        for (final XDMCPTemplate template : model.getXdmcpTemplatesModel().getList()) {
            final XDMCPTemplate copy = template;
            if (template.getDefinition().isAutoStart()) {
                runList.add(new Callable<BackgroundTask>() {
                    @Override
                    public BackgroundTask call() throws Exception {
                        return copy.start(prompter);
                    }
                });
            }
        }

        for (final LaunchGroupTemplate template : model.getLaunchGroupTemplatesModel().getList()) {
            final LaunchGroupTemplate copy = template;
            if (template.getDefinition().isAutoStart()) {
                runList.add(new Callable<BackgroundTask>() {
                    @Override
                    public BackgroundTask call() throws Exception {
                        return copy.start(prompter);
                    }
                });
            }
        }
    }
}
