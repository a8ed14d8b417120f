/*
 * Presentation for the GLX extension options dialog. Three check boxes are bound to mutable
 * boolean properties of a GLX extension bean and share one editable value supplied by the caller.
 * It is built with a NullUserPromptManager, and getCloseCommand returns the command passed to the
 * constructor.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.server.GLXExtension;

public class GLXOptionsPresentation extends AbstractDialogPresentation
{
	private final CheckComponent stereoCapabilitiesCheckBox;
	
	private final CheckComponent directRenderingCheckBox;
	
	private final CheckComponent downgradeToGlx11CheckBox;
	
	private final Command<Void> closeCommand;
	
	/**
	 * In ServerExtensionsPresentation the bean wraps the currently selected GLX extension, and
	 * editable is the enabled value given to that presentation.
	 */
	public GLXOptionsPresentation(Bean<GLXExtension> bean, Value<Boolean> editable, Command<Void> closeCommand)
	{
		super(new NullUserPromptManager());
		
		stereoCapabilitiesCheckBox = CheckComponent.create(bean.getMutableProperty(GLXExtension.STEREO_CAPABILITIES_ENABLED),
				editable);
		directRenderingCheckBox = CheckComponent.create(bean.getMutableProperty(GLXExtension.DIRECT_RENDERING_FORCED),
				editable);
		downgradeToGlx11CheckBox = CheckComponent.create(bean.getMutableProperty(GLXExtension.DOWNGRADE_TO_GLX_11_ENABLED),
				editable);

		this.closeCommand = closeCommand;
	}
	
	public CheckComponent getStereoCapabilitiesCheckBox()
	{
		return stereoCapabilitiesCheckBox;
	}
	
	public CheckComponent getDirectRenderingCheckBox()
	{
		return directRenderingCheckBox;
	}
	
	public CheckComponent getDowngradeToGlx11CheckBox()
	{
		return downgradeToGlx11CheckBox;
	}

	@Override
	public Command<?> getCloseCommand()
	{
		return closeCommand;
	}
}
