/*
 * Binds network security settings to six form components, each gated by the shared editable flag.
 * The remote connect check box is also gated by the settings' own editable property. The
 * remote-connection value it writes gates the host authorization check box and is passed to the
 * authorized hosts field as well, so those two follow the remote connect setting as it changes.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.server.NetworkSecuritySettings;

public class NetworkSecurityPresentation
{
	private final CheckComponent remoteConnectCheckBox;
	private final CheckComponent keepAlivesCheckBox;
	
	private final CheckComponent hostAuthCheckBox;
	private final TextField authorizedHostsField;

	private final CheckComponent userAuthCheckBox;
	private final NumericField userAuthTimeoutField;

	public NetworkSecurityPresentation(Bean<NetworkSecuritySettings> bean, Value<Boolean> editable)
	{
		MutableValue<Boolean> remoteConnectionsAllowed = bean.getMutableProperty(NetworkSecuritySettings.REMOTE_CONNECT_ENABLED);
		MutableValue<Boolean> remoteConnectionsEditable = bean.getMutableProperty(NetworkSecuritySettings.REMOTE_CONNECT_EDITABLE);
		// The check box can be edited only when both the outer editable flag and the settings'
		// editable property are true; it writes the same remoteConnectionsAllowed value that gates
		// the host fields below.
		remoteConnectCheckBox = CheckComponent.create(remoteConnectionsAllowed,
			Expression.and(editable, remoteConnectionsEditable));
		keepAlivesCheckBox = CheckComponent.create(bean.getMutableProperty(NetworkSecuritySettings.KEEP_ALIVES_ENABLED),
			editable);
		
		// Host authorization can be edited only while remote connections are allowed.
		hostAuthCheckBox = CheckComponent.create(bean.getMutableProperty(NetworkSecuritySettings.HOST_AUTH_ENABLED),
			Expression.and(editable, remoteConnectionsAllowed));
		// TextField takes two flags here, the remote connection value and editable, whereas every
		// other component takes one.
		authorizedHostsField = TextField.create(bean.getMutableProperty(NetworkSecuritySettings.AUTHORIZED_HOSTS),
			remoteConnectionsAllowed, editable);

		userAuthCheckBox = CheckComponent.create(bean.getMutableProperty(NetworkSecuritySettings.USER_AUTH_ENABLED),
			editable);
		// The timeout field depends only on editable, not on the user authorization check box.
		userAuthTimeoutField = NumericField.create(bean.getMutableProperty(NetworkSecuritySettings.USER_AUTH_TIMEOUT),
			editable);
	}
	
	public CheckComponent getRemoteConnectCheckBox()
	{
		return remoteConnectCheckBox;
	}
	
	public CheckComponent getKeepAlivesCheckBox()
	{
		return keepAlivesCheckBox;
	}
	
	public CheckComponent getHostAuthCheckBox()
	{
		return hostAuthCheckBox;
	}

	public TextField getAuthorizedHostsField()
	{
		return authorizedHostsField;
	}

	public CheckComponent getUserAuthCheckBox()
	{
		return userAuthCheckBox;
	}
	
	public NumericField getUserAuthTimeoutField()
	{
		return userAuthTimeoutField;
	}
}
