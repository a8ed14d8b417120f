/*
 * Callback for session-level changes: session state, tracing, client connectors and servers being
 * added or removed, and a change of input server.
 */
package com.meldavex.rx.session;

//--------------------------------------------------
/*
	State listener for XSession
*/
public interface XSessionListener
{
	void stateChanged(SessionState state);

	public void tracingChanged(boolean tracing);

	public void clientConnectorAdded(ClientConnectorEndPoint clientConnectorEndPoint);
	public void clientConnectorRemoved(ClientConnectorEndPoint clientConnectorEndPoint);
	public void serverAdded(XServerEndPoint server);
	public void serverRemoved(XServerEndPoint server);

	//*** INPUT DEVICE

	public void inputServerChanged(XServerEndPoint server);
}
