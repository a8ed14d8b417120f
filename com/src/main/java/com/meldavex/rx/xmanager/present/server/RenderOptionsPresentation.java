/*
 * Presentation for the RENDER extension options dialog, holding one combo box bound to the
 * extension's colormap policy plus the close command it was given; editability comes entirely from
 * the caller.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.ColormapPolicyType;
import com.meldavex.rx.xmanager.model.server.RenderExtension;

public class RenderOptionsPresentation extends AbstractDialogPresentation
{
	private final ComboComponent<ColormapPolicyType> colormapPolicyCombo;
	
	private final Command<Void> closeCommand;
	
	public RenderOptionsPresentation(Bean<RenderExtension> bean, Value<Boolean> editable, Command<Void> closeCommand)
	{
		super(new NullUserPromptManager());
		
		// The choices are taken from ColormapPolicyType.values(), so every constant of that enum
		// is offered and a new constant becomes a choice without changes here.
		colormapPolicyCombo = ComboComponent.create(bean.getMutableProperty(RenderExtension.COLORMAP_POLICY), 
				ColormapPolicyType.values(), 
				editable);
		
		this.closeCommand = closeCommand;
	}
	
	public ComboComponent<ColormapPolicyType> getColormapPolicyCombo()
	{
		return colormapPolicyCombo;
	}

	@Override
	public Command<?> getCloseCommand()
	{
		return closeCommand;
	}
}
