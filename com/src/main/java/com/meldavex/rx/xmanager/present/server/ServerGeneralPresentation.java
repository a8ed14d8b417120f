/*
 * Presents the general server settings: a backing store combo listing every BackingStoreType
 * constant and a check box for allowing X11R3 bugs. Both are bound to mutable properties of a
 * session settings bean and are editable under the same caller-supplied value.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.BackingStoreType;
import com.meldavex.rx.xmanager.model.server.SessionSettings;

public class ServerGeneralPresentation
{
	private final ComboComponent<BackingStoreType> backingStoreCombo;
	
	private final CheckComponent x11R3BugsAllowedCheckBox;
	
	public ServerGeneralPresentation(Bean<SessionSettings> bean, Value<Boolean> editable)
	{
		backingStoreCombo = ComboComponent.create(bean.getMutableProperty(SessionSettings.BACKING_STORE),
				BackingStoreType.values(),
				editable);
		
		x11R3BugsAllowedCheckBox = CheckComponent.create(bean.getMutableProperty(SessionSettings.X11R3_BUGS_ALLOWED),
				editable);
	}
	
	public ComboComponent<BackingStoreType> getBackingStoreCombo()
	{
		return backingStoreCombo;
	}
	
	public CheckComponent getX11R3BugsAllowedCheckBox()
	{
		return x11R3BugsAllowedCheckBox;
	}
}
