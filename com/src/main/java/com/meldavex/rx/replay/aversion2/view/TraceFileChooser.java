/*
 * Shows an open-mode file chooser dialog for choosing a trace file. Its title comes from the
 * package resource bundle, and a filter limits the list to files ending in trc. getFactory returns
 * one shared, stateless factory that builds a new dialog for each window and presentation it is
 * given. Prompt code can therefore create this dialog through the PromptViewFactory interface.
 */
package com.meldavex.rx.replay.aversion2.view;

import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.replay.aversion2.present.TraceFileChooserPresentation;
import com.meldavex.rx.xmanager.view.file.SingleFileChooserDialog;

import java.awt.Window;

import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("unchecked")
public class TraceFileChooser
    extends SingleFileChooserDialog<TraceFileChooserPresentation>
{
    public static PromptViewFactory<TraceFileChooserPresentation> getFactory()
    {
        return TraceFileChooser.factory;
    }

    /**
     * The factory holds no fields, so one instance can serve every call.
     */
    private static final Factory factory = new Factory();

    private static class Factory
        implements PromptViewFactory<TraceFileChooserPresentation>
    {
        @Override
        public UserPromptDialog<TraceFileChooserPresentation> create(final Window window, final TraceFileChooserPresentation presentation)
        {
            return new TraceFileChooser(window, presentation);
        }
    }

    public TraceFileChooser(final Window primaryWindow, final TraceFileChooserPresentation presentation)
    {
        super(primaryWindow, presentation, SingleFileChooserDialog.ChooserType.OPEN);

        setTitle(ReplayV2Resources.resources.getString("LABEL_SelectTraceFile"));
        // FileNameExtensionFilter matches "trc" regardless of case, and directories stay visible
        // so the user can navigate.
        this.chooser.setFileFilter(new FileNameExtensionFilter(ReplayV2Resources.resources.getString("LABEL_TraceFileFilter"),
                                                               "trc"));
    }
}
