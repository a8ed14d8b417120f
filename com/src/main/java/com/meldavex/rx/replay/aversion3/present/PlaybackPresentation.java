/*
 * Builds the presentation for the playbacks of one trace file: a table of playback models,
 * controls bound to the selected playback, commands that act on it, and three dialogs. A single
 * list selection over the file model's playback list drives everything. A bean holder follows the
 * selected element, each field, slider and check box binds to that bean's properties, and each
 * command's enabled flag joins hasSelection with a test on the selected model's PlaybackState.
 * Commands read the selection when they run, and Play, Step and Reset return a BackgroundRunnable
 * from a worker or, for Play on a non-disconnected model, null.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.SliderComponent;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.model.PlaybackModel;
import com.meldavex.rx.replay.aversion3.model.PlaybackState;
import com.meldavex.rx.replay.aversion3.model.ResetPlaybackWorker;
import com.meldavex.rx.replay.aversion3.model.StartPlaybackWorker;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;

public class PlaybackPresentation
{
    /**
     * Supplies the trace file model, its filtered packets, its executors and the preferences bean
     * that the commands and dialogs read.
     */
    private final TraceFilePresentation filePresentation;

    private final TaskExecutors executors;
    /**
     * This is the shared selection: the table writes to it, and the bean, the controls, the
     * commands and the dialogs all read from it.
     */
    private final ListSelection<PlaybackModel> playbackSelection;
    
    /**
     * Every control and command is enabled only when this is true, so the commands can call
     * getSelection without a null check.
     */
    private final Value<Boolean> hasSelection;
    
    private final DialogComponent<AddPlaybackPresentation> addPlaybackDialog;
    private final Command<Void> deletePlaybackCommand;

    private final TableComponent<PlaybackModel> table;
    private final Value<Boolean> isWorking;

    private final Command<BackgroundRunnable> playCommand;
    private final Command<Void> pauseCommand;
    private final Command<BackgroundRunnable> stepCommand;
    private final Command<Void> stopCommand;
    private final Command<BackgroundRunnable> resetCommand;
    
    private final NumericField stepCountNumericField;
    private final SliderComponent speedSlider;
    private final Command<Void> realTimeCommand;
    private final NumericField stopAtPacketNumericField;
    private final CheckComponent stopOnErrorCheckBox;
    private final CheckComponent showPointerMotionCheckBox;

    private final TextLabel lastMessageTextField;
    
    private final DialogComponent<ViewMessagesPresentation> viewMessagesDialog;
    private final DialogComponent<ViewSurfacesPresentation> viewSurfacesDialog;
    
    public PlaybackPresentation(TraceFilePresentation filePresentation, TaskExecutors executors)
    {
        this.filePresentation = filePresentation;
        this.executors = executors;
        // The selection is built over the file model's PLAYBACK_LIST property, so the choices
        // track that list as playbacks are added or removed.
        playbackSelection = BasicListSelection.create(BeanHolder.create(filePresentation.getModel()).getProperty(TraceFileModel3.PLAYBACK_LIST), true);
        
        // The bean follows the selected element, so every property taken from it refers to
        // whichever playback is currently selected.
        Bean<PlaybackModel> modelBean = BeanHolder.create(PlaybackModel.class, playbackSelection.getSelectedElement());

        hasSelection = Expression.isNotNull(playbackSelection.getSelectedElement());  

        // Deleting is allowed in Disconnected, Paused or Done, but not while the model is
        // Connecting, Playing or Disconnecting.
        Value<Boolean> isNotBusy = Expression.in(modelBean.getProperty(PlaybackModel.STATE), new PlaybackState[] { PlaybackState.Disconnected, PlaybackState.Paused, PlaybackState.Done });
        // Play and Step are allowed only from Disconnected, which starts a new connection, or from
        // Paused, which resumes. Done is excluded.
        Value<Boolean> isReadyForPlay = Expression.in(modelBean.getMutableProperty(PlaybackModel.STATE), new PlaybackState[] { PlaybackState.Disconnected, PlaybackState.Paused });
        // True while the playback is Connecting or Playing. It enables Pause and is also exposed
        // through getIsWorking.
        isWorking = Expression.in(modelBean.getMutableProperty(PlaybackModel.STATE), new PlaybackState[] { PlaybackState.Connecting, PlaybackState.Playing });
        // Stop needs a live connection, so it is disabled both when Disconnected and while a
        // disconnect is already in progress.
        Value<Boolean> isConnected = Expression.not(Expression.in(modelBean.getMutableProperty(PlaybackModel.STATE), new PlaybackState[] { PlaybackState.Disconnected, PlaybackState.Disconnecting }));
        // Reset is allowed in every state except Disconnecting.
        Value<Boolean> isNotDisconnecting = Expression.notEqual(modelBean.getMutableProperty(PlaybackModel.STATE), Expression.constant(PlaybackState.Disconnecting));
        
        addPlaybackDialog = new AddPlaybackDialogComponent();
        // The table is given the shared selection, so picking a row updates every control that is
        // bound through modelBean.
        table = TableComponent.create(PlaybackModel.class, 
                new PropertyColumn[] { PropertyColumn.create(PlaybackModel.DISPLAY, false), 
                                       PropertyColumn.create(PlaybackModel.STATE, false),
                                       PropertyColumn.create(PlaybackModel.PROGRESS, false),
                                       PropertyColumn.create(PlaybackModel.LAST_PACKET_INDEX, false),
                                       PropertyColumn.create(PlaybackModel.LAST_PACKET_TIME, false),
                                       PropertyColumn.create(PlaybackModel.ELAPSED_TIME, false) },
                playbackSelection, Expression.TRUE);
        
        
        stepCountNumericField = NumericField.create(modelBean.getMutableProperty(PlaybackModel.STEP_COUNT), hasSelection);
        // Speed ranges from -100 to 100. RealTimeCommand sets it back to 0, the midpoint of that
        // range.
        speedSlider = SliderComponent.create(modelBean.getMutableProperty(PlaybackModel.SPEED), -100, 100, hasSelection);
        stopAtPacketNumericField = NumericField.create(modelBean.getMutableProperty(PlaybackModel.STOP_BEFORE_PACKET), hasSelection);
        stopOnErrorCheckBox = CheckComponent.create(modelBean.getMutableProperty(PlaybackModel.STOP_ON_ERROR), hasSelection);
        showPointerMotionCheckBox = CheckComponent.create(modelBean.getMutableProperty(PlaybackModel.SHOW_POINTER_MOTION), hasSelection);
        lastMessageTextField = TextLabel.create(modelBean.getProperty(PlaybackModel.LAST_MESSAGE), hasSelection);
        
        viewMessagesDialog = new ViewMessagesDialogComponent();
        viewSurfacesDialog = new ViewSurfacesDialogComponent();
                        
        // Each command gets its own enabled expression, built from the state tests above and
        // always combined with hasSelection.
        deletePlaybackCommand = new DeletePlaybackCommand(Expression.and(hasSelection, isNotBusy));
        realTimeCommand = new RealTimeCommand(hasSelection);
        playCommand = new PlayCommand(Expression.and(hasSelection, isReadyForPlay));
        pauseCommand = new PauseCommand(Expression.and(hasSelection, isWorking));
        stepCommand = new StepCommand(Expression.and(hasSelection, isReadyForPlay));
        stopCommand = new StopCommand(Expression.and(hasSelection, isConnected));
        resetCommand = new ResetCommand(Expression.and(hasSelection, isNotDisconnecting));
    }
        
    public DialogComponent<AddPlaybackPresentation> getAddPlaybackDialog()
    {
        return addPlaybackDialog;
    }

    public Command<Void> getDeletePlaybackCommand()
    {
        return deletePlaybackCommand;
    }
    
    public Value<Boolean> getIsWorking()
    {
        return isWorking;
    }
    
    public Command<Void> getPauseCommand()
    {
        return pauseCommand;
    }
    
    public Command<BackgroundRunnable> getPlayCommand()
    {
        return playCommand;
    }
    
    public Command<Void> getRealTimeCommand()
    {
        return realTimeCommand;
    }
    
    public Command<BackgroundRunnable> getResetCommand()
    {
        return resetCommand;
    }
    
    public CheckComponent getShowPointerMotionCheckBox()
    {
        return showPointerMotionCheckBox;
    }
    
    public SliderComponent getSpeedSlider()
    {
        return speedSlider;
    }
    
    public Command<BackgroundRunnable> getStepCommand()
    {
        return stepCommand;
    }
    
    public NumericField getStepCountNumericField()
    {
        return stepCountNumericField;
    }
    
    public NumericField getStopAtPacketNumericField()
    {
        return stopAtPacketNumericField;
    }
    
    public Command<Void> getStopCommand()
    {
        return stopCommand;
    }
    
    public CheckComponent getStopOnErrorCheckBox()
    {
        return stopOnErrorCheckBox;
    }
    
    public TableComponent<PlaybackModel> getTable()
    {
        return table;
    }
    
    public Command<AddPlaybackPresentation> getAddPlaybackCommand()
    {
        return addPlaybackDialog.getOpenCommand();
    }
    
    /**
     * Reads the metadata flag from the file model on every call rather than caching it.
     */
    public boolean isTraceInMicroseconds()
    {
        return filePresentation.getModel().metadata.isMicrosecondTiming;
    }
    
    public TextLabel getLastMessageTextField()
    {
        return lastMessageTextField;
    }
    
    public DialogComponent<ViewMessagesPresentation> getViewMessagesDialog()
    {
        return viewMessagesDialog;
    }
    
    public Command<ViewMessagesPresentation> getViewMessagesCommand()
    {
        return viewMessagesDialog.getOpenCommand();
    }

    /**
     * Changing the selection re-targets the bean, the controls, the commands' enabled state and
     * any dialog that follows the selection.
     */
    public void selectPlayback(PlaybackModel playbackModel)
    {
        playbackSelection.setValue(playbackModel);
    }
    
    public TaskExecutors getExecutors()
    {
        return filePresentation.getExecutors();
    }
    
    public Value<Boolean> getHasSelection()
    {
        return hasSelection;
    }
    
    public MutableValue<PlaybackModel> getSelectedPlaybackModel()
    {
        return playbackSelection.getSelectedElement();
    }
    
    public Command<ViewSurfacesPresentation> getViewSurfacesCommand()
    {
        return viewSurfacesDialog.getOpenCommand();
    }
    
    public DialogComponent<ViewSurfacesPresentation> getViewSurfacesDialog()
    {
        return viewSurfacesDialog;
    }
    
    /**
     * Removes the selected playback from the file model's playback list. It is enabled only when
     * the model is not busy.
     */
    private class DeletePlaybackCommand extends AbstractVoidCommand
    {
        protected DeletePlaybackCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        protected void executeImpl()
        {
            PlaybackModel model = playbackSelection.getSelection();

            // The model is disconnected before it leaves the playback list, so once it is removed
            // it is not left holding a connection.
            model.disconnect();
            filePresentation.getModel().getPlaybackList().remove(model);
        }        
    }

    /**
     * Plays a fixed number of filtered packets from the current position, then stops after the
     * last one.
     */
    private class StepCommand extends AbstractResultCommand<BackgroundRunnable>
    {
        private StepCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        public BackgroundRunnable executeImpl()
        {
            PlaybackModel model = playbackSelection.getSelection();
            
            // Finds the list index of the next packet that passes the filter after the last packet
            // played. A negative result means there is none, and that value is passed on
            // unchanged.
            int listIndex = filePresentation.getFilteredPackets().getListIndexForNextFilteredIndex(model.getLastPacketIndex());
            if (listIndex >= 0)
            {
                int filteredIndex = filePresentation.getFilteredPackets().getFilteredIndex(listIndex);
                // Advances by stepCount minus one filtered packets, because the next filtered
                // packet itself is the first step. A count of 0 or 1 advances by 0. For example,
                // with the next filtered index at 10 and a step count of 3, filteredIndex becomes
                // 12.
                filteredIndex += Math.max(0, stepCountNumericField.getValue().intValue()-1);
                
                // If the target lies past the end of the filtered packets, -1 is used instead of a
                // list index. For example, target 12 with a filtered size of 12 gives -1.
                if (filteredIndex < filePresentation.getFilteredPackets().size())
                    listIndex = filePresentation.getFilteredPackets().getListIndex(filteredIndex);
                else
                    listIndex = -1;
            }
            
            // Setting the stop point before delegating to Play means the started or resumed
            // playback halts after this packet.
            model.setStopAfterPacket(listIndex);
            
            // Play either starts a worker from Disconnected or resumes in place, so a step can
            // also open the connection.
            return playCommand.execute();
        }
        
    }
    
    private class StopCommand extends AbstractVoidCommand
    {
        private StopCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        /**
         * Disconnects the selected model. The enable rule allows this from any state except
         * Disconnected and Disconnecting.
         */
        protected void executeImpl()
        {
            PlaybackModel model = playbackSelection.getSelection();
            model.disconnect();
        }
    }
    
    private class PauseCommand extends AbstractVoidCommand
    {
        private PauseCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        protected void executeImpl()
        {
            PlaybackModel model = playbackSelection.getSelection();
            // Pauses by asking the selected model for a manual stop. The command is enabled only
            // while the model is Connecting or Playing.
            model.forwardManualStop();
        }
    }
    
    private class ResetCommand extends AbstractResultCommand<BackgroundRunnable>
    {
        private ResetCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        protected BackgroundRunnable executeImpl()
        {
            PlaybackModel model = playbackSelection.getSelection();
            // Runs the reset on the presentation's executors and returns the worker's runnable to
            // the caller.
            return ResetPlaybackWorker.execute(executors, model);
        }
    }
    
    private class RealTimeCommand extends AbstractVoidCommand
    {
        private RealTimeCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        @Override
        protected void executeImpl()
        {
            // Writes straight to the slider, which is bound to the selected model's SPEED
            // property, so the model takes 0 through that binding.
            speedSlider.setValue(0);
        }
    }
        
    private class PlayCommand extends AbstractResultCommand<BackgroundRunnable>
    {
        protected PlayCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        @Override
        public BackgroundRunnable executeImpl()
        {
            PlaybackModel model = playbackSelection.getSelection();

            // A Disconnected model needs a connection first, so a start worker runs on the
            // executors and its runnable is returned.
            if (model.getState() == PlaybackState.Disconnected)
            {
                return StartPlaybackWorker.execute(executors, model);
            }
            else
            {
                // Paused is the only other state in which Play is enabled, so this resumes the
                // existing connection and returns no runnable. Callers must allow for a null
                // result.
                model.play();
                return null;
            }
        }
    }

    private class AddPlaybackDialogComponent extends AbstractDialogComponent<AddPlaybackPresentation>
    {
        private AddPlaybackDialogComponent()
        {
            super(Expression.TRUE);
        }
        
        /**
         * Creates a new presentation each time the dialog opens. The first three preference
         * properties are passed as mutable values, so the dialog can write them back.
         * AUTOMATED_TEST is read once here as a plain value, so later changes do not reach a
         * dialog that is already open.
         */
        protected AddPlaybackPresentation createPresentation()
        {
            return new AddPlaybackPresentation(new NullUserPromptManager(),
                    filePresentation.getModel(),
                    filePresentation.getPreferencesBean().getMutableProperty(ReplayPreferences.PROGRESS_UNIT),
                    filePresentation.getPreferencesBean().getMutableProperty(ReplayPreferences.PLAYBACK_SERVER),
                    filePresentation.getPreferencesBean().getMutableProperty(ReplayPreferences.PLAYBACK_MAX_PACKET_DELAY),
                    getCloseCommand(),
                    filePresentation.getPreferencesBean().getProperty(ReplayPreferences.AUTOMATED_TEST).getValue());
        }
    }

    private class ViewMessagesDialogComponent extends AbstractDialogComponent<ViewMessagesPresentation>
    {
        protected ViewMessagesDialogComponent()
        {
            super(Expression.TRUE);
        }

        protected ViewMessagesPresentation createPresentation()
        {
            // The messages property follows the selection, so an open dialog switches to a
            // different playback's messages when the selection changes.
            Bean<PlaybackModel> playbackRef = BeanHolder.create(PlaybackModel.class, playbackSelection.getSelectedElement());
            
            // The clear action looks up the selection when it runs, not when the dialog opens, and
            // does nothing when no playback is selected.
            return new ViewMessagesPresentation(new NullUserPromptManager(), getCloseCommand(), playbackRef.getProperty(PlaybackModel.MESSAGES),
                    new Runnable() { public void run() { PlaybackModel model = playbackSelection.getValue(); if (model != null) model.clearMessages(); }});
        }        
    }

    private class ViewSurfacesDialogComponent extends AbstractDialogComponent<ViewSurfacesPresentation>
    {
        protected ViewSurfacesDialogComponent()
        {
            super(Expression.TRUE);
        }

        protected ViewSurfacesPresentation createPresentation()
        {
            Bean<PlaybackModel> playbackRef = BeanHolder.create(PlaybackModel.class, playbackSelection.getSelectedElement());
            // The file model is reached through the selected playback's TRACE_FILE property rather
            // than through filePresentation, so ADD_DIRECTIVE_RUNNABLE follows that playback.
            Bean<TraceFileModel3> fileModelRef = playbackRef.getBeanProperty(PlaybackModel.TRACE_FILE);
            
            // Each property is taken from the selection-following bean, while the window rectangle
            // and splitter location come from the preferences as mutable values, so the dialog can
            // store its layout back.
            return new ViewSurfacesPresentation(new NullUserPromptManager(), getCloseCommand(),
                    playbackRef.getBeanProperty(PlaybackModel.SURFACE_TREE_MODEL),
                    playbackRef.getProperty(PlaybackModel.SURFACE_GET_IMAGE_REPLY),
                    playbackRef.getProperty(PlaybackModel.SURFACE_IMAGE), 
                    playbackRef.getProperty(PlaybackModel.STATE), 
                    playbackRef.getProperty(PlaybackModel.SURFACE_QUERY_COMMAND),
                    playbackRef.getProperty(PlaybackModel.LAST_PACKET_INDEX),
                    playbackRef.getProperty(PlaybackModel.SURFACE_TREE_MODEL),
                    playbackRef.getProperty(PlaybackModel.THREAD),
                    fileModelRef.getProperty(TraceFileModel3.ADD_DIRECTIVE_RUNNABLE),
                    filePresentation.getPreferencesBean().getMutableProperty(ReplayPreferences.VIEW_SURFACES_RECTANGLE),
                    filePresentation.getPreferencesBean().getMutableProperty(ReplayPreferences.VIEW_SURFACES_SPLITTER_LOCATION));
        }
    }
}
