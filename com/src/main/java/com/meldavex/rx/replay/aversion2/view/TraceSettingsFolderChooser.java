/*
 * Shows an open-mode chooser dialog for choosing a settings folder, titled from the package
 * resource bundle. getFactory returns one shared, stateless factory that builds a new dialog for
 * each window and presentation, so prompt code can create it through PromptViewFactory.
 */
package com.meldavex.rx.replay.aversion2.view;

import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.replay.aversion2.present.TraceSettingsFolderChooserPresentation;
import com.meldavex.rx.xmanager.view.file.SingleFileChooserDialog;

import java.awt.Window;

import javax.swing.JFileChooser;

@SuppressWarnings("unchecked")
public class TraceSettingsFolderChooser
    extends SingleFileChooserDialog<TraceSettingsFolderChooserPresentation>
{
    public static PromptViewFactory<TraceSettingsFolderChooserPresentation> getFactory()
    {
        return TraceSettingsFolderChooser.factory;
    }

    /**
     * The factory holds no fields, so one instance can serve every call.
     */
    private static final Factory factory = new Factory();

    private static class Factory
        implements PromptViewFactory<TraceSettingsFolderChooserPresentation>
    {
        @Override
        public UserPromptDialog<TraceSettingsFolderChooserPresentation> create(final Window window, final TraceSettingsFolderChooserPresentation presentation)
        {
            return new TraceSettingsFolderChooser(window, presentation);
        }
    }

    public TraceSettingsFolderChooser(final Window parent, final TraceSettingsFolderChooserPresentation presentation)
    {
        super(parent, presentation, SingleFileChooserDialog.ChooserType.OPEN);

        setTitle(ReplayV2Resources.resources.getString("LABEL_SelectSettingsFolder"));

        // With this mode, plain files cannot be selected, so the chosen item is always a
        // directory.
        this.chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
}
