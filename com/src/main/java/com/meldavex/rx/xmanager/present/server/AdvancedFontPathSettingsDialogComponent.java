/*
 * Dialog component that keeps the session definition bean and builds the advanced font path
 * settings presentation when asked, handing it that bean and the superclass's close command; the
 * enabled value passed in goes straight to the superclass.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

public class AdvancedFontPathSettingsDialogComponent extends AbstractDialogComponent<AdvancedFontPathSettingsDialogPresentation>
{
	private final Bean<SessionDefinition> definition;
	
	public AdvancedFontPathSettingsDialogComponent(Bean<SessionDefinition> definition, Value<Boolean> enabled)
	{
		super(enabled);
		
		this.definition = definition;
	}
	
	@Override
	protected AdvancedFontPathSettingsDialogPresentation createPresentation()
	{
		return new AdvancedFontPathSettingsDialogPresentation(definition, getCloseCommand());
	}
}
