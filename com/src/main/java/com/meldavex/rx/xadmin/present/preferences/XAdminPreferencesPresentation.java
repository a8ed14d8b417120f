/*
 * Presents a bean of admin preferences and provides a factory for the dialog component that
 * creates this presentation. getDialogComponent returns a component that keeps the preferences
 * bean and passes the enabled flag to its base class. When that component's createPresentation
 * runs, it pairs the bean with the close command the base component supplies. The constructor
 * passes both unchanged to BasicPreferencesPresentation.
 */
package com.meldavex.rx.xadmin.present.preferences;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xmanager.present.preferences.BasicPreferencesPresentation;

public class XAdminPreferencesPresentation extends BasicPreferencesPresentation
{
    public static DialogComponent<XAdminPreferencesPresentation> getDialogComponent(
        final Bean<XAdminPreferences> preferences, final Value<Boolean> enabled )
    {
        return new MyDialogComponent( preferences, enabled );
    }

// Inner Classes

    private static class MyDialogComponent extends AbstractDialogComponent<XAdminPreferencesPresentation>
    {
        private MyDialogComponent( final Bean<XAdminPreferences> preferences, final Value<Boolean> enabled )
        {
            super( enabled );
            _preferences = preferences;
        }

        /**
         * Builds a new presentation from the stored bean and the base component's close command.
         */
        protected XAdminPreferencesPresentation createPresentation()
        {
            return new XAdminPreferencesPresentation( _preferences, getCloseCommand() );
        }

        private final Bean<XAdminPreferences> _preferences;
    }

// Constructors

    public XAdminPreferencesPresentation( final Bean<XAdminPreferences> preferences, final Command<Void> closeCommand )
    {
        super( preferences, closeCommand );
    }
}
