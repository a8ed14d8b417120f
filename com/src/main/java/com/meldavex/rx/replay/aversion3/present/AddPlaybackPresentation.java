/*
 * Backs the dialog that adds a playback to a trace file model. Three radio components share one
 * launch-type holder that starts at Manual, and a text field edits the playback server preference.
 * The OK command's enabled state is an expression built from the radios and the server text. When
 * executed, the OK command creates a PlaybackModel, appends it to the file model's playback list
 * and then runs the close command the caller supplied. That same close command is what
 * getCloseCommand returns.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.replay.aversion3.model.PlaybackLaunchType;
import com.meldavex.rx.replay.aversion3.model.PlaybackModel;
import com.meldavex.rx.replay.aversion3.model.ProgressUnit;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;

public class AddPlaybackPresentation extends AbstractDialogPresentation {

    private final TraceFileModel3 fileModel;
    /**
     * Single selection shared by all three radios, each created with its own PlaybackLaunchType;
     * OKCommand reads it only at execution time, so the choice made last is the one used.
     */
    private final MutableValue<PlaybackLaunchType> launchTypeHolder;
    private final MutableValue<String> playbackServerPreference;
    private final MutableValue<ProgressUnit> progressUnitPreference;
    private final MutableValue<Integer> maxPacketDelayPreference;
    private final boolean isAutomatedTest;
    private final Command<Void> closeCommand;
    private final Command<PlaybackModel> okCommand;
    private final RadioComponent connectRadio;
    private final TextField displayComponent;
    private final RadioComponent launchRXARadio;
    private final RadioComponent launchRXRadio;


    protected AddPlaybackPresentation(UserPromptManager userPromptManager, TraceFileModel3 fileModel,
        MutableValue<ProgressUnit> progressUnitPreference,
        MutableValue<String> playbackServerPreference, MutableValue<Integer> maxPacketDelayPreference,
        Command<Void> closeCommand, boolean isAutomatedTest) {
        super(userPromptManager);

        this.fileModel = fileModel;
        this.progressUnitPreference = progressUnitPreference;
        this.playbackServerPreference = playbackServerPreference;
        this.maxPacketDelayPreference = maxPacketDelayPreference;
        this.closeCommand = closeCommand;
        this.isAutomatedTest = isAutomatedTest;

        launchTypeHolder = ValueHolder.create( PlaybackLaunchType.Manual );
        connectRadio = RadioComponent.create( launchTypeHolder, PlaybackLaunchType.Manual, Expression.TRUE );
        launchRXARadio = RadioComponent.create( launchTypeHolder, PlaybackLaunchType.LaunchRXA, Expression.FALSE );
        launchRXRadio = RadioComponent.create( launchTypeHolder, PlaybackLaunchType.LaunchRX14, Expression.FALSE );
        displayComponent = TextField.create( playbackServerPreference, connectRadio );
        // ok button should be disabled if we choose Connect and hostname box is empty string
        okCommand = new OKCommand(Expression.or(  launchRXARadio, launchRXRadio,
                                                  Expression.and(connectRadio, Expression.isNotEmptyString( playbackServerPreference))));

    }


    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    public Command<PlaybackModel> getOkCommand() {
        return okCommand;
    }

    public RadioComponent getConnectRadio() {
        return connectRadio;
    }

    public TextField getDisplayComponent() {
        return displayComponent;
    }

    public RadioComponent getLaunchRXARadio() {
        return launchRXARadio;
    }

    public RadioComponent getLaunchRXRadio() {
        return launchRXRadio;
    }

    private class OKCommand extends AbstractResultCommand<PlaybackModel> {

        protected OKCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected PlaybackModel executeImpl() {

            // The preference holders themselves, not their current values, go into the model,
            // together with the file model, the launch type read now and the automated-test flag.
            PlaybackModel playbackModel = new PlaybackModel( AddPlaybackPresentation.this.fileModel,
                launchTypeHolder.getValue(),
                progressUnitPreference,
                maxPacketDelayPreference, isAutomatedTest);

            // Only the Manual choice uses the typed server name; with Launch RXA or RX14 selected,
            // any text left in the field is ignored and setDisplay is never called.
            if (launchTypeHolder.getValue() == PlaybackLaunchType.Manual) {
                playbackModel.setDisplay(playbackServerPreference.getValue());
            }
            // The model is added to the file's playback list before closeCommand runs and before
            // it is returned, so the list holds it even if the caller ignores the returned value.
            fileModel.getPlaybackList().add(playbackModel);

            closeCommand.execute();

            return playbackModel;
        }
    }

}
