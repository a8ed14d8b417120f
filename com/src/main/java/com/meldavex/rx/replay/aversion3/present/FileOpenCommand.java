/*
 * Builds the command that opens a trace file and adds it to the application's trace files. The
 * static create method is the only way to build it, since the constructor is private. It enables
 * the command only while the application state is STARTING_UP or RUNNING. It also takes the
 * application model from the bean once, so later changes to the bean do not reach this command.
 * Each execution starts a background worker and returns it to the caller. A listener on that
 * worker registers the loaded file model when the task succeeds.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion3.model.OpenTraceFileWorker;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FileOpenCommand extends AbstractResultCommand<BackgroundTask<TraceFileModel3>>
{
    private final ReplayAppModel appModel;
    private final UserPromptManager promptManager;
    
    public static FileOpenCommand create(Bean<ReplayAppModel> appModelBean, UserPromptManager userPromptManager)
    {
        // The state property is not null-safe on its own, so the enable expression checks it for
        // null before testing which state it holds.
        Value<BaseApplicationModel.State> state = appModelBean.getProperty(BaseApplicationModel.STATE);
        // enabled only while the application is starting up or running
        Value<Boolean> runningState = Expression.and(Expression.isNotNull(state),
                Expression.in(state, new BaseApplicationModel.State[] { BaseApplicationModel.State.STARTING_UP, BaseApplicationModel.State.RUNNING }));

        return new FileOpenCommand(runningState, appModelBean.getValue(), userPromptManager);
    }
    
    private FileOpenCommand(Value<Boolean> enabled, ReplayAppModel appModel, UserPromptManager promptManager)
    {
        super(enabled);
        this.appModel = appModel;
        this.promptManager = promptManager;
    }

    protected BackgroundTask<TraceFileModel3> executeImpl()
    {
        // The worker runs on the application's executors, and the prompt manager lets it ask the
        // user which file to open.
        final BackgroundTask<TraceFileModel3> worker = OpenTraceFileWorker.execute(appModel.getExecutors(), promptManager, appModel.getPacketModelFactory());

        // The listener is attached after the worker has started, so only state changes that come
        // after this call are seen here.
        worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                TaskState state = (TaskState) evt.getNewValue();
                if (state == TaskState.SUCCEEDED)
                    try
                    {
                        // This runs only when the state is SUCCEEDED, so getResult is expected to
                        // return the loaded model. Its checked RXException is rethrown as an
                        // unchecked IllegalStateException.
                        appModel.getTraceFiles().addModel(worker.getResult());
                    }
                    catch (RXException ignore)
                    {
                        throw new IllegalStateException("You can't get here; the state is SUCCEEDED");
                    }
            }
        });
            
        return worker;                
    }
}
