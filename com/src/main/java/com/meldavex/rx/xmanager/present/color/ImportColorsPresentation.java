/*
 * Drives a dialog that imports named colors from a file and adds them as a new color scheme. The
 * presentation owns the scheme name and file path text fields, an error label and two commands.
 * The import command starts a background load of the file, and while that task is held in
 * importTask the fields and the dialog's close command are disabled. On success the loaded
 * name-to-color map becomes a new scheme, which is added to the model and selected; the file's
 * directory is stored in the color preferences and the dialog closes. On failure the error is
 * shown in the label.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;
import com.meldavex.rx.xmanager.model.color.ColorEntry;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.worker.LoadRgbFileWorker;

import java.awt.Color;
import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Explore Import Colors functionality via the file system and add a new ColorScheme
 * based on imported values.
 */
public class ImportColorsPresentation extends AbstractDialogPresentation {
    private final Bean<ColorPreferences> preferences;
    private final TextField schemeNameField;
    private final TextField fileNameField;
    private final TextLabel errorLabel;
    /**
     * Holds the running import task, or null when idle; whether it is null is the busy flag for
     * the text fields and the close command.
     */
    private final MutableBean<BackgroundTask> importTask;
    /**
     * The last import error, cleared when a new import starts and shown through errorLabel.
     */
    private final MutableValue<RXMsg> importError;
    private final Command<BackgroundTask<Map<String, Color>>> importCommand;
    private final Command<Void> closeCommand;

    public ImportColorsPresentation(TaskExecutors executors, Command<Void> closeCommand, Bean<ColorSchemesModel> bean, MutableValue<ColorScheme> selectedColorScheme, Bean<ColorPreferences> preferences) {
        super(new UserPromptManagerImpl(executors));

        this.preferences = preferences;

        importTask = MutableBeanHolder.create(BackgroundTask.class);
        importError = ValueHolder.create(RXMsg.class);
        // True only while no import task is set, so neither text field can be edited during a
        // load.
        Value<Boolean> notBusy = Expression.isNull(importTask);

        schemeNameField = TextField.create(ValueHolder.create(""), notBusy);
        fileNameField = TextField.create(ValueHolder.create(""), notBusy);

        errorLabel = TextLabel.create(RXMsgString.create(importError));

        // The text fields double as the command's name and path values, so the command reads their
        // current text both for its enabled check and when it runs. The undecorated closeCommand
        // is passed here, so closing after a successful import does not depend on the busy check
        // placed on the dialog's own close command.
        importCommand = new ImportRgbFileCommand(executors, bean, schemeNameField, fileNameField, preferences, importTask, importError, selectedColorScheme, closeCommand);
        // Closing the dialog is disabled while an import task is set.
        this.closeCommand = new VoidCommandDecorator(closeCommand, Expression.isNull(importTask));
    }

    public Bean<ColorPreferences> getPreferences() {
        return preferences;
    }

    public TextField getSchemeNameField() {
        return schemeNameField;
    }

    public TextField getFileNameField() {
        return fileNameField;
    }

    public TextLabel getErrorLabel() {
        return errorLabel;
    }

    public Command<BackgroundTask<Map<String, Color>>> getImportCommand() {
        return importCommand;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    /**
     * Background command that loads a file of named colors and turns the result into a new color
     * scheme; it shares importWorker and importError with the presentation.
     */
    private static class ImportRgbFileCommand extends BackgroundTaskCommand<Map<String, Color>> {
        private final TaskExecutors executors;
        private final Value<ColorSchemesModel> model;
        private final Value<String> schemeName;
        private final Value<String> fileName;
        private final Bean<ColorPreferences> preferences;
        private final MutableBean<BackgroundTask> importWorker;
        private final MutableValue<RXMsg> importError;
        private final MutableValue<ColorScheme> selectedColorScheme;
        private final Command<Void> closeCommand;

        private ImportRgbFileCommand(TaskExecutors executors, Value<ColorSchemesModel> model, Value<String> schemeName, Value<String> fileName,
                                     Bean<ColorPreferences> preferences, MutableBean<BackgroundTask> importWorker,
                                     MutableValue<RXMsg> importError, MutableValue<ColorScheme> selectedColorScheme, Command<Void> closeCommand) {
            // Enabled only when a color schemes model is present and both the scheme name and file
            // name are non-empty; for example, a name of "Night" with an empty path keeps it
            // disabled.
            super(Expression.and(Expression.isNotNull(model), Expression.isNotEmptyString(schemeName), Expression.isNotEmptyString(fileName)));
            this.executors = executors;
            this.model = model;
            this.schemeName = schemeName;
            this.fileName = fileName;
            this.preferences = preferences;
            this.importWorker = importWorker;
            this.importError = importError;
            this.selectedColorScheme = selectedColorScheme;
            this.closeCommand = closeCommand;
        }

        @Override
        protected BackgroundTask<Map<String, Color>> executeImpl() {
            File file = new File(fileName.getValue());

            BackgroundTask<Map<String, Color>> worker = LoadRgbFileWorker.execute(executors, file);

            // Publishing the worker marks the dialog busy, and clearing the error hides any
            // message left from an earlier attempt.
            importWorker.setValue(worker);
            importError.setValue(null);

            return worker;
        }

        @Override
        protected void succeeded(Map<String, Color> result) {
            // Each entry of the loaded map becomes one ColorEntry of a fresh scheme made by the
            // model's factory, named with the text in the scheme name field.
            ColorScheme scheme = model.getValue().getColorSchemeFactory().create();

            scheme.setName(schemeName.getValue());

            for(Map.Entry<String, Color> entry : result.entrySet()) {
                scheme.getColors().add(new ColorEntry(entry.getKey(), entry.getValue()));
            }

            // Add the color scheme.
            model.getValue().getColorSchemeList().add(scheme);
            selectedColorScheme.setValue(scheme);

            // Remembers the directory of the imported file in the color preferences.
            FileChooserUtil.updateDirectoryPathValue(new File(fileName.getValue()), preferences.getMutableProperty(ColorPreferences.COLOR_DIRECTORY));

            // Runs last, after the scheme has been added and selected.
            closeCommand.execute();
        }

        @Override
        protected void failed(RXError error) {
            // The stored error reaches the user through errorLabel, and the dialog stays open.
            importError.setValue(error);
        }

        @Override
        protected void done(@Nullable BackgroundTask<Map<String, Color>> worker) {
            // Clearing the task re-enables the text fields and the close command.
            importWorker.setValue(null);
        }
    }
}
