/*
 * Dialog component that opens the fonts.dir builder. From the shared preferences bean it creates a
 * presentation over a new, empty BuildFontsDirModel, wired to this component's close command.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.font.BuildFontsDirModel;
import com.meldavex.rx.xmanager.model.prefs.BuildFontsDirPreferences;

public class BuildFontsDirDialogComponent extends AbstractDialogComponent<BuildFontsDirDialogPresentation> {

    private final Bean<BuildFontsDirPreferences> preferences;


    public BuildFontsDirDialogComponent(final Bean<BuildFontsDirPreferences> preferences, final Value<Boolean> enabled) {
        super(enabled);

        this.preferences = preferences;
    }


    @Override
    protected BuildFontsDirDialogPresentation createPresentation() {
        // A new model is created on each call, so the directory field starts from the preferences
        // rather than from an earlier dialog's model.
        return new BuildFontsDirDialogPresentation(BeanHolder.create(new BuildFontsDirModel()), preferences,
                getCloseCommand());
    }
}
