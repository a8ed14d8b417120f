/*
 * Client starter proxy that collects the data a starter sends into an observable string buffer,
 * which the output property exposes.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.buffer.MutableArrayStringBuffer;
import com.meldavex.rx.bind.model.buffer.MutableStringBuffer;
import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;
import com.meldavex.rx.service.node.xconnector.client.exec.IExecStarterListener;

public class ExecStarterProxy extends ClientStarterProxy {

	public static final Property<ExecStarterProxy,ObservableStringBuffer> OUTPUT = Property.get(ExecStarterProxy.class, ObservableStringBuffer.class, "output");

	private final MutableStringBuffer output;

	public ExecStarterProxy(ForegroundExecutor foregroundExecutor, ClientStarterForUser clientStarter) throws InvocationException {
		super(foregroundExecutor, clientStarter);
		this.output = new MutableArrayStringBuffer();
		// Registers the exec listener only when this exact class is built, so a subclass can
		// register its own listener and not end up with two.
		if(getClass()==ExecStarterProxy.class) registerListener(new MyExecStarterListener());
	}

	public final ObservableStringBuffer getOutput() {
		return output;
	}

	private class MyExecStarterListener extends MyStarterListener implements IExecStarterListener {

		@Override
		public void dataReceived(byte[] data) {
			// Bytes become text with the platform default charset and are appended in the order
			// they arrive.
			ExecStarterProxy.this.output.append(new String(data));
		}
	}
}
