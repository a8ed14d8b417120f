/*
 * Presentation for the main replay frame. It mirrors the model's trace file list into one
 * TraceFilePresentation per file, tracks a selection over those presentations and exposes the
 * selected one as the tab component. File close removes the selected file's model from the trace
 * file list through the foreground executor. The mirrored list and the selection are built over
 * that list and follow its changes. The class also holds a task list presentation over the model's
 * background tasks and a preferences dialog bound to the model's preferences.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.AddRemoveListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;
import com.meldavex.rx.replay.aversion3.model.TraceFileModelList;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentationManager;
import com.meldavex.rx.xmanager.present.task.TaskListPresentation;

public class ReplayMainFramePresentation extends AbstractDialogPresentation {
    private final TaskExecutors executors;
    private final TaskDialogPresentationManager taskDialogPresentationManager;
    private final TaskListPresentation taskListPresentation;
    private final Bean<ReplayAppModel> appModelBean;

    private final Command<Void> exitCommand;
    private final Command<Void> closeCommand;
    private final FileOpenCommand fileOpenCommand;
    private final Command<Void> fileCloseCommand;
    /**
     * Each element is built by the factory in the constructor for one TraceFileModel3 of the
     * model's trace file list.
     */
    private final MirroredList<TraceFileModel3, TraceFilePresentation> filePresentations;
    /**
     * A selected index of -1 means nothing is selected, which is what the hasSelection expression
     * tests.
     */
    private final ListSelection<TraceFilePresentation> fileSelection;
    private final MutableComponent<TraceFilePresentation> tabComponent;
    private final DialogComponent<PreferencesPresentation> preferencesDialog;

    protected ReplayMainFramePresentation(TaskExecutors executors, UserPromptManager userPromptManager, Bean<ReplayAppModel> appModelBean, Command<Void> exitCommand,
            Command<Void> closeCommand, FileOpenCommand fileOpenCommand) {
        super(userPromptManager);
        this.executors = executors;
        this.appModelBean = appModelBean;
        this.exitCommand = exitCommand;
        this.closeCommand = closeCommand;
        this.fileOpenCommand = fileOpenCommand;
        this.taskDialogPresentationManager = new TaskDialogPresentationManager();
        this.taskListPresentation = new TaskListPresentation(appModelBean.getBeanProperty(BaseApplicationModel.BACKGROUND_TASKS_MODEL), taskDialogPresentationManager);


        // The trace file list instance is read once here, and the mirrored list below is built
        // over that instance.
        TraceFileModelList modelList = appModelBean.getProperty(ReplayAppModel.TRACE_FILES).getValue();
        final Bean<ReplayPreferences> preferencesBean = appModelBean.getBeanProperty(ReplayAppModel.PREFERENCES);
        // Each new presentation shares the one preferences bean, prompt manager and executors.
        filePresentations = MirroredList.create(modelList, new MirroredElementFactory<TraceFileModel3, TraceFilePresentation>() {
            public TraceFilePresentation create(TraceFileModel3 element) {
                return new TraceFilePresentation(element, preferencesBean, userPromptManager, executors);
            }
        });
        fileSelection = BasicListSelection.create(filePresentations, true);
        fileSelection.getList().addListListener(new AddRemoveListListener<TraceFilePresentation>() {
            public void added(int index, TraceFilePresentation elementAdded) {
                // Only additions at index above 0 move the selection. Adding a second file at
                // index 1 selects it, while a file added at index 0 leaves the selected index
                // unchanged here.
                if (index > 0) {
                    fileSelection.getSelectedIndex().setValue(index);
                }
            }
            public void removed(int index, TraceFilePresentation elementRemoved) {}
        });
        // True while the selected index differs from -1; this is the close command's enabled
        // value.
        Value<Boolean> hasSelection = Expression.notEqual(fileSelection.getSelectedIndex(), Expression.constant(-1));
        // The tab component tracks the selected element and is always enabled.
        tabComponent = new MutableComponent<TraceFilePresentation>(fileSelection.getSelectedElement(), Expression.TRUE);
        fileCloseCommand = new FileCloseCommand(hasSelection);
        preferencesDialog = PreferencesPresentation.getDialogComponent(preferencesBean, Expression.TRUE);
    }

    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    public Command<Void> getExitCommand() {
        return exitCommand;
    }

    public Command<Void> getFileCloseCommand() {
        return fileCloseCommand;
    }    

    /**
     * The field is returned as Command<BackgroundTask<TraceFileModel3>>, so FileOpenCommand is a
     * command yielding the background task that opens a trace file.
     */
    public Command<BackgroundTask<TraceFileModel3>> getFileOpenCommand() {
        return fileOpenCommand;
    }

    public MutableComponent<TraceFilePresentation> getTabComponent() {
        return tabComponent;
    }

    public TaskListPresentation getTaskListPresentation() {
        return taskListPresentation;
    }

    public ForegroundExecutor getForegroundExecutor() {
        return executors.getForegroundExecutor();
    }

    /**
     * Reads the preferences bean property again on each call instead of reusing the one taken in
     * the constructor.
     */
    public Bean<ReplayPreferences> getPreferencesBean() {
        return appModelBean.getBeanProperty(ReplayAppModel.PREFERENCES);
    }

    public MutableValue<Integer> getSelectedIndex() {
        return fileSelection.getSelectedIndex();
    }

    public ObservableList<TraceFilePresentation> getTraceFilePresentations() {
        return filePresentations;
    }

    public DialogComponent<PreferencesPresentation> getPreferencesDialog() {
        return preferencesDialog;
    }

    /**
     * Closes the selected trace file by removing its model from the application's trace file list;
     * it is enabled only while a selection exists.
     */
    private class FileCloseCommand extends AbstractResultCommand<Void> {

        protected FileCloseCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected Void executeImpl() {
            TraceFilePresentation presentation = fileSelection.getValue();
            if (presentation == null) {
                // Guards a call made while nothing is selected, which the enabled value is meant
                // to prevent.
                throw new IllegalStateException("This command should be disabled when no trace file selection exists");
            }
            // The selected presentation mirrors a model in this same list, so removal is expected
            // to succeed; the assert checks that only when assertions are enabled.
            boolean result = appModelBean.getValue().getTraceFiles().removeModel(presentation.getModel(), getForegroundExecutor());
            assert result;
            return null;
        }
    }
}
