/*
 * Builds an automator from a ReplayAppPresentation's model, prompt manager, startup arguments and
 * open commands, always constructing it on the foreground thread. processCommandArguments then
 * runs the file-open command as a task on a list bound to the foreground executor. ReplayV3
 * creates the automator before the controller and calls processCommandArguments only after the
 * controller has been started.
 */
package com.meldavex.rx.replay.aversion3.app;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.guiutils.ForegroundTaskList;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;
import com.meldavex.rx.replay.aversion3.present.FileOpenCommand;
import com.meldavex.rx.replay.aversion3.present.ReplayAppPresentation;
import com.meldavex.rx.replay.aversion3.present.ReplayMainFramePresentation;

import java.util.concurrent.Callable;

/**
 * Deals with processing command arguments.
 */
public class ReplayAutomator
{
    protected final UserPrompter prompter;
    protected final ReplayAppModel model;
    protected final ReplayArgs startupArgs;
    protected final Command<ReplayMainFramePresentation> openCommand;

    private final FileOpenCommand fileOpenCommand;

    public static ReplayAutomator createOnForegroundExecutor(final ReplayAppPresentation presentation)
    {
        TaskExecutors executors = presentation.getModel().getExecutors();
        // Off the foreground thread, the method re-enters itself through invokeAndWait, so the
        // nested call sees isForegroundThread as true and constructs directly; the calling thread
        // blocks until that instance is returned.
        if (executors.isForegroundThread())
        {
            return new ReplayAutomator(presentation.getModel(), presentation.getUserPromptManager(), presentation.getArgs(), presentation.getFrameTopic().getOpenCommand(), presentation.getFileOpenCommand());
        }
        else
        {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<ReplayAutomator>()
            {
                @Override
                protected ReplayAutomator call()
                {
                    return createOnForegroundExecutor(presentation);
                }
            });
        }
    }

    //CONSTRUCTOR
    private ReplayAutomator(ReplayAppModel model, UserPrompter prompter, ReplayArgs startupArgs,
                          Command<ReplayMainFramePresentation> openCommand,
                          FileOpenCommand fileOpenCommand)
    {
        this.prompter = prompter;
        this.model = model;
        this.startupArgs = startupArgs;
        this.openCommand = openCommand;
        this.fileOpenCommand = fileOpenCommand;
    }

    public ForegroundTaskList processCommandArguments(ReplayArgs options)
    {
        // The task list runs its callables on the foreground executor, so
        // fileOpenCommand.execute() runs on the same thread the automator was built on.
        ForegroundTaskList runList = new ForegroundTaskList(model.getExecutors().getForegroundExecutor());
        runList.add(new Callable<BackgroundTask>()
        {
            @Override
            public BackgroundTask call() throws Exception {
                // The cast requires execute() to return a BackgroundTask or null; any other result
                // makes this callable throw ClassCastException.
                return (BackgroundTask) fileOpenCommand.execute();
            }
        });

        // The list is returned after execute() has been called on it, so the caller receives a
        // list whose file-open task has already been submitted.
        runList.execute();
        return runList;
    }
}
