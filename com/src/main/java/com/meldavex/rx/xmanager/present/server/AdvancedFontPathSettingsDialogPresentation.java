/*
 * Presentation for the advanced font path settings dialog. It binds three check boxes to boolean
 * properties of a session definition bean and exposes them, together with the close command handed
 * in by its dialog component. Every box is editable only while the definition is not read-only,
 * and the send-error box also depends on the discard box.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

public class AdvancedFontPathSettingsDialogPresentation extends AbstractDialogPresentation
{
	private final CheckComponent treatFontServerAsInvalidFpeCheckBox;
	
	private final CheckComponent discardInvalidFontPathCheckBox;
	
	private final CheckComponent sendErrorOnInvalidFontPathCheckBox;
	
	private final Command<Void> closeCommand;
	
	public AdvancedFontPathSettingsDialogPresentation(Bean<SessionDefinition> bean, Command<Void> closeCommand)
	{
		super(new NullUserPromptManager());

		// Editability is derived from the definition's READONLY property, so changing that
		// property turns all three boxes on or off together.
		Value<Boolean> readOnly = bean.getProperty(SessionDefinition.READONLY);
		Value<Boolean> editable = Expression.not(readOnly);
		
		treatFontServerAsInvalidFpeCheckBox = CheckComponent.create(bean.getMutableProperty(SessionDefinition.TREAT_FONT_SERVER_AS_INVALID_FPE),
				editable);
		discardInvalidFontPathCheckBox = CheckComponent.create(bean.getMutableProperty(SessionDefinition.DISCARD_INVALID_FONT_PATH),
				editable);
		// The discard check box is itself passed as a boolean value, so send-error is editable
		// only when the definition is writable and discard is checked; for example, unchecking
		// discard makes this box uneditable.
		sendErrorOnInvalidFontPathCheckBox = CheckComponent.create(bean.getMutableProperty(SessionDefinition.SEND_ERROR_ON_INVALID_FONT_PATH),
				Expression.and(editable, discardInvalidFontPathCheckBox));
		
		this.closeCommand = closeCommand;
	}
	
	public CheckComponent getTreatFontServerAsInvalidFpeCheckBox()
	{
		return treatFontServerAsInvalidFpeCheckBox;
	}
	
	public CheckComponent getDiscardInvalidFontPathCheckBox()
	{
		return discardInvalidFontPathCheckBox;
	}
	
	public CheckComponent getSendErrorOnInvalidFontPathCheckBox()
	{
		return sendErrorOnInvalidFontPathCheckBox;
	}
	
	@Override
	public Command<?> getCloseCommand()
	{
		return closeCommand;
	}
}
