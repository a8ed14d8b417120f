/*
 * Adapts FontPresentation for use as a dialog. It gives the base class a prompt manager built from
 * the executors and wraps the supplied close command so that closing is blocked while fonts load.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.font.FontCollectionsModel;
import com.meldavex.rx.xmanager.model.prefs.FontPreferences;

public class FontDialogPresentation extends FontPresentation implements DialogPresentation {
    
    private final Command<Void> closeCommand;


    public FontDialogPresentation(
            final TaskExecutors executors,
            final Command<Void> closeCommand,
            final Bean<FontCollectionsModel> bean,
            final Bean<FontPreferences> preferences,
            final Value<Boolean> enabled) {
        super(new UserPromptManagerImpl(executors), bean, preferences, enabled);
        
        // The dialog counts as busy while the file set collection's load worker is non-null, and
        // the wrapped close command is gated on that worker being null.
        Value<Boolean> notBusy = Expression.isNull(getFontFileSetCollectionPresentation().getLoadFontsWorker());
        this.closeCommand = new VoidCommandDecorator(closeCommand, notBusy);
    }

    @Override
    public UserPromptManager getUserPromptManager() {
        return super.getUserPromptManager();
    }

    /**
     * There is nothing of its own to release.
     */
    public void dispose() {
    }

    public Command<Void> getCloseCommand() {
        return closeCommand;
    }
}
