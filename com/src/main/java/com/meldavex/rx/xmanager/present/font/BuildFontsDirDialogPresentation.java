/*
 * Backs a dialog that scans one directory for font files and writes a fonts.dir index into it. The
 * directory field is linked to preferences, and any edit to it resets the status, error, progress
 * and progress-bar visibility. The build command checks the path, reads each file through a font
 * renderer and takes its FONT string property. It then writes the file-to-name pairs in sorted
 * order and reports the outcome in the status or error field.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ProgressComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.messages.fonts.BuiltFontsDirFileFailedMsg;
import com.meldavex.rx.messages.fonts.BuiltFontsDirFileMsg;
import com.meldavex.rx.messages.fonts.InvalidFontDirectoryError;
import com.meldavex.rx.messages.fonts.NoFontFilesInDirectoryError;
import com.meldavex.rx.xmanager.model.font.BuildFontsDirModel;
import com.meldavex.rx.xmanager.model.prefs.BuildFontsDirPreferences;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.renderer.FontRendererFactory;
import com.meldavex.rx.xserver.dix.font.renderer.IRenderer;
import com.meldavex.rx.xserver.dix.font.stream.FileFontStream;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.jgoodies.binding.beans.PropertyConnector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BuildFontsDirDialogPresentation extends AbstractDialogPresentation {

    /**
     * Holds the stored directory, linked to directoryNameField through the PropertyConnector set
     * up in the constructor.
     */
    private final Bean<BuildFontsDirPreferences> preferences;
    private final TextField directoryNameField;
    private final TextField statusMessageField;
    private final TextField errorMessageField;
    private final MutableValue<Integer> progressPercent;
    private final ProgressComponent progressBar;
    private final Command<Void> buildFontsDirFileCommand;
    private final Command<Void> closeCommand;
    private final MutableValue<Boolean> showProgressBar;

    public BuildFontsDirDialogPresentation(final Bean<BuildFontsDirModel> bean,
            final Bean<BuildFontsDirPreferences> preferences,
            final Command<Void> closeCommand) {
        super(new NullUserPromptManager());

        this.preferences = preferences;
        this.closeCommand = closeCommand;

        directoryNameField = TextField.create(bean.getMutableProperty(BuildFontsDirModel.DIRECTORY_NAME));
        // The status starts as a single space rather than an empty string, and each directory edit
        // resets it to that.
        statusMessageField = TextField.create(ValueHolder.create(" "));
        errorMessageField = TextField.create(ValueHolder.<String> create(""));
        progressPercent = ValueHolder.create(0);
        // Range 0 to 100, matching the percentages set in processDirectory.
        progressBar = ProgressComponent.create(progressPercent, 0, 100);
        showProgressBar = ValueHolder.create(false);
        // The command's condition is Expression.TRUE, so it can always run. An invalid directory
        // is reported through errorMessageField instead.
        buildFontsDirFileCommand = new BuildFontsDirCommand();

        // updateProperty2 copies the preferences directory into "value" of the field
        PropertyConnector.connect(preferences.getValue(), BuildFontsDirPreferences.BUILD_FONTS_DIR_DIRECTORY.getName(),
                directoryNameField, "value").updateProperty2();
        // Clears the previous run's outcome whenever the directory changes. The listener is added
        // after the initial copy from preferences, so that copy does not trigger it.
        directoryNameField.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                statusMessageField.setValue(" ");
                errorMessageField.setValue("");
                progressPercent.setValue(0);
                showProgressBar.setValue(false);
            }
        });
    }


    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    public Bean<BuildFontsDirPreferences> getPreferences() {
        return preferences;
    }

    public TextField getDirectoryNameField() {
        return directoryNameField;
    }

    public TextField getStatusMessageField() {
        return statusMessageField;
    }

    public TextField getErrorMessageField() {
        return errorMessageField;
    }

    public MutableValue<Integer> getProgressPercent() {
        return progressPercent;
    }

    public ProgressComponent getProgressBar() {
        return progressBar;
    }

    public MutableValue<Boolean> getShowProgressBar() {
        return showProgressBar;
    }

    public Command<Void> getBuildFontsDirFileCommand() {
        return buildFontsDirFileCommand;
    }


    private class BuildFontsDirCommand extends AbstractVoidCommand {

        private BuildFontsDirCommand() {
            super(Expression.TRUE);
        }


        @Override
        protected void executeImpl() {
            // Trimmed so that spaces typed around the path do not make an existing directory look
            // invalid.
            String directoryName = directoryNameField.getValue().trim();
            File directory = new File(directoryName);

            if (directory.isDirectory()) {
                processDirectory(directory);
            } else {
                errorMessageField.setValue(new InvalidFontDirectoryError(directoryName).getMessage());
            }
        }


        private void processDirectory(final File directory) {
            // listFiles returns null when the path cannot be listed, and an empty array for an
            // empty directory. The empty case falls through to the no-fonts check after the loop.
            File[] files = directory.listFiles();

            if (files == null) {  // the directory could not be listed
                errorMessageField.setValue(new NoFontFilesInDirectoryError(directory.getAbsolutePath()).getMessage());
                showProgressBar.setValue(false);
                return;
            }

            showProgressBar.setValue(true);
            // The bar starts at 5 so it shows movement before the first file; the loop spreads the
            // remaining 95 over the files.
            progressPercent.setValue(5);

            // we use a treemap here because we want to output the fonts.dir file in alphabetical order
            Map<String, String> map = new TreeMap<String, String>();
            int fileCount = 0;

            for (File file : files) {
                // The value is computed before each file is read. With 4 files the bar shows 5,
                // 28, 52 and 76, and it reaches 100 only after fonts.dir is written.
                progressPercent.setValue(5 + (fileCount * 95 / files.length));
                fileCount++;

                // Files for which no renderer is returned are skipped.
                IRenderer renderer = FontRendererFactory.createRenderer(new FileFontStream(file));
                if (renderer != null) {
                    BitmapEntry entry = new BitmapEntry(new FontName(""), null, renderer);
                    ListFontsWithInfoResult result = renderer.getInfoBitmap(entry);
                    if (result.fontInfo != null) {
                        String name = null;
                        // find font name
                        for (IFontProperty p : result.fontInfo.getProps()) {
                            // The font name is taken from the first string property named FONT; a
                            // font without one is skipped.
                            if (p.isString() && p.getName().equals("FONT")) {
                                name = p.getStringValue();
                                break;
                            }
                        }
                        if (result.result == FontResult.Successful && name != null) {
                            // Keys are file names, so the TreeMap orders the lines by file name.
                            // Lower-casing with the English locale keeps the result independent of
                            // the user's locale.
                            map.put(file.getName(), name.toLowerCase(Locale.ENGLISH));
                        }
                    }
                }
            }

            // Reached both for an empty directory and when no file yielded a named font; both
            // cases get the same error.
            if (map.entrySet().size() == 0) {
                errorMessageField.setValue(new NoFontFilesInDirectoryError(directory.getAbsolutePath()).getMessage());
                showProgressBar.setValue(false);
                return;
            }

            try {
                File fontsDir = new File(directory, "fonts.dir");
                if (fontsDir.exists()) {
                    fontsDir.delete();
                }
                PrintWriter writer = new PrintWriter(fontsDir);
                // The file starts with the entry count, then has one "file<TAB>font name" line per
                // font. For example, three fonts give "3" followed by three tab-separated lines.
                writer.println(map.size());
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    writer.println(entry.getKey().toString() + "\t" + entry.getValue());
                }
                writer.close();
                // success
                progressPercent.setValue(100);
                // The status reports how many fonts were written, and the progress bar stays
                // visible until the directory is edited.
                statusMessageField.setValue(new BuiltFontsDirFileMsg(map.size()).getMessage());
            } catch (FileNotFoundException e) {
                // failed to create fonts.dir
                errorMessageField.setValue(new BuiltFontsDirFileFailedMsg(e.getLocalizedMessage()).getMessage());
            }
        }
    }

}
