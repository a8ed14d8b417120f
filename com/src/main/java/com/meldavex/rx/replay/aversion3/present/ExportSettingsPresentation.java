/*
 * Backs the dialog that exports a trace file's settings to a file named after the trace, written
 * either beside the trace or into a folder held by a preference. Radio components bound to the
 * folder-option preference pick the destination, a browse command updates the other-folder
 * preference through a folder prompt, and a check component picks which save worker writes the
 * file. The OK command reads those components, calls the chosen worker's execute with the task
 * executors, runs the caller's close command and returns the worker's BackgroundRunnable.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.AbstractCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.replay.aversion2.present.TraceSettingsFolderPrompt;
import com.meldavex.rx.replay.aversion3.model.ExportFolderOption;
import com.meldavex.rx.replay.aversion3.model.SavePlaybackSettingsFileWorker;
import com.meldavex.rx.replay.aversion3.model.SaveSettingsFileWorker;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;

import java.io.File;

public class ExportSettingsPresentation extends AbstractDialogPresentation {

	/**
	 * Handed only to the save workers in OKCommand.
	 */
	private final TaskExecutors executors;
	
	private final TraceFileModel3 fileModel;
	private final MutableValue<String> otherPathPreference;
	
    private final Command<Void> closeCommand;
    private final Command<BackgroundRunnable> okCommand;
	private final Command<Void> otherFolderBrowseCommand;
	
	private final TextLabel settingsNameText;
	private final RadioComponent toTraceFolderRadio;
	private final RadioComponent toOtherFolderRadio;
	private final TextLabel traceFolderText;
	private final TextLabel otherFolderText;
	private final CheckComponent modifyForPlaybackCheckBox;
	
	/**
	 * Constructor
	 */
	protected ExportSettingsPresentation(TaskExecutors executors,
										 UserPromptManager userPromptManager, 
										 TraceFileModel3 fileModel,
		                                 Command<Void> closeCommand,
		                                 MutableValue<ExportFolderOption> exportFolderPreference, 
		                                 MutableValue<String> otherPathPreference,
		                                 MutableValue<Boolean> modifyForPlaybackPreference) {
		super(userPromptManager);
		
		this.executors = executors;
		this.fileModel = fileModel;
		this.closeCommand = closeCommand;
		this.otherPathPreference = otherPathPreference;
		
		//
		// Construct the components for the dialog.
		//
		
		Value<String> settingsNameValue = ValueHolder.create(fileModel.getFileNameNoExtension() + "_settings.rxd");
		// The name is fixed when the dialog is built: a trace whose name without extension is run1
		// exports to run1_settings.rxd.
		settingsNameText = TextLabel.create(settingsNameValue);
		
		toTraceFolderRadio = RadioComponent.create(exportFolderPreference, ExportFolderOption.TRACE_FILE_FOLDER);
		toOtherFolderRadio = RadioComponent.create(exportFolderPreference, ExportFolderOption.OTHER_FOLDER);
		
		// The trace folder is the parent of the trace file's path, read once here; File.getParent
		// returns null for a path with no parent.
		Value<String> traceFolderValue = ValueHolder.create(new File(fileModel.getFilePath()).getParent());
		traceFolderText = TextLabel.create(traceFolderValue);
		
		// Uses the otherPathPreference holder itself, the same one the browse command updates.
		otherFolderText = TextLabel.create(otherPathPreference);
		
		// The radio serves as the enabled value, so browsing is available only while the
		// other-folder option is selected.
		otherFolderBrowseCommand = new OtherFolderBrowseCommand(this.toOtherFolderRadio);
		modifyForPlaybackCheckBox = CheckComponent.create(modifyForPlaybackPreference);
		
		okCommand = new OKCommand();
	}

	@Override
	public Command<?> getCloseCommand() {
		return closeCommand;
	}
	
	public Command<BackgroundRunnable> getOkCommand() {
		return okCommand;
	}
	
	public Command<Void> getOtherFolderBrowseCommand() {
		return this.otherFolderBrowseCommand;
	}

	public TextLabel getOtherFolderText() {
		return otherFolderText;
	}

	public TextLabel getSettingsNameText() {
		return settingsNameText;
	}

	public RadioComponent getToOtherFolderRadio() {
		return toOtherFolderRadio;
	}

	public RadioComponent getToTraceFolderRadio() {
		return toTraceFolderRadio;
	}

	public TextLabel getTraceFolderText() {
		return traceFolderText;
	}
	
	public CheckComponent getModifyForPlaybackCheckBox() {
		return modifyForPlaybackCheckBox;
	}

	private class OtherFolderBrowseCommand extends AbstractVoidCommand {

		protected OtherFolderBrowseCommand(Value<Boolean> enabled) {
			super( enabled );
		}

		@Override
		protected void executeImpl() {
			TraceSettingsFolderPrompt prompt = new TraceSettingsFolderPrompt();
			// The prompt opens at the current other-folder path; the preference changes only when
			// the user confirms with OK, and any other result leaves it as it was.
			prompt.setFile(new File(otherPathPreference.getValue()));

			if(getUserPromptManager().prompt(prompt) == PromptResult.OK) {
				FileChooserUtil.updateDirectoryPathValue(prompt.getFile(), otherPathPreference);
			}
		}
	}
	
    private class OKCommand extends AbstractCommand<BackgroundRunnable> {

        protected OKCommand() {
            // Constant TRUE: unlike the browse command, enablement does not depend on any
            // component.
            super(Expression.TRUE);
        }

        @Override
        public BackgroundRunnable execute() {
        	File outputFile;
            // The destination folder comes from the label values rather than from the preferences
            // directly; the file name is the same in both branches.
            if (toTraceFolderRadio.getValue()) {
            	outputFile = new File(traceFolderText.getValue(), settingsNameText.getValue());
            } else {
            	outputFile = new File(otherFolderText.getValue(), settingsNameText.getValue());
            }
            
            BackgroundRunnable result;
            // When checked, the playback variant also receives the connection setup reply from the
            // trace metadata; when unchecked, the plain worker gets false as its flag.
            if(modifyForPlaybackCheckBox.getValue()) {
            	result = SavePlaybackSettingsFileWorker.execute(executors, 
            			                                        outputFile, 
            			                                        fileModel.metadata.tracingSettings, 
            			                                        fileModel.metadata.connectionSetupReply);
            } else {
            	result = SaveSettingsFileWorker.execute(executors, false, outputFile, fileModel.metadata.tracingSettings);
            }          
            
            // The dialog is closed after the worker's execute returns and before the runnable
            // reaches the caller, who receives the handle for the save.
            closeCommand.execute();
            
            return result;
        }
    }
}
