/*
 * Wraps a remote client starter and collects the progress messages it reports into an observable
 * queue. The static create method picks a shell or exec subclass by connection type. A registered
 * listener receives each progress call and hands the message to the foreground executor, which
 * appends it to the queue. dispose unregisters that listener and releases the remote starter.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.queue.MutableArrayQueue;
import com.meldavex.rx.bind.model.queue.MutableQueue;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterListener;
import com.meldavex.rx.service.node.xconnector.client.WeakClientStarterListener;

/**
 * Defines a proxy for talking to a client starter and collecting its progress messages.
 */
public class ClientStarterProxy extends AbstractBean {

	private final ForegroundExecutor foregroundExecutor;
	private final ClientStarterForUser clientStarter;
	private IClientStarterListener listener;
	private WeakClientStarterListener weakListener;

	private final MutableQueue<RXMsg> progressMessages = new MutableArrayQueue<RXMsg>();

	public static ClientStarterProxy create(ForegroundExecutor foregroundExecutor, ConnectionType connectionType, ClientStarterForUser clientStarter) throws InvocationException {
		// Only TELNET and RLOGIN get ShellStarterProxy. Every other type gets ExecStarterProxy,
		// and so does a null type, since both comparisons are then false.
		if (connectionType == ConnectionType.TELNET || connectionType == ConnectionType.RLOGIN) {
			return new ShellStarterProxy(foregroundExecutor, clientStarter);
		}
		else {
			return new ExecStarterProxy(foregroundExecutor, clientStarter);
		}
	}

	protected ClientStarterProxy(ForegroundExecutor foregroundExecutor, ClientStarterForUser clientStarter) throws InvocationException {
		this.foregroundExecutor = foregroundExecutor;
		this.clientStarter = clientStarter;
		// Only an instance of exactly this class gets the default listener here. A subclass gets
		// none from this constructor and must call registerListener before dispose, which reads
		// weakListener.
		if (getClass() == ClientStarterProxy.class) {
			registerListener(new MyStarterListener());
		}
	}

	protected void registerListener(IClientStarterListener newListener) throws InvocationException {
		// The listener field keeps a strong reference to newListener for the life of this proxy.
		// Registration itself goes through a weak wrapper built on the starter's invocation end
		// point.
		this.listener = newListener;
		InvocationEndPoint endPoint = InvocationEndPointFactory.getClientForService(clientStarter);
		weakListener = WeakClientStarterListener.create(endPoint, newListener);
		weakListener.register(clientStarter);
	}

	public ClientStarterForUser getClientStarter() {
		return clientStarter;
	}

	public ObservableQueue<RXMsg> getProgressMessages() {
		return progressMessages;
	}

	public void dispose() {
		// Guarded by isRegistered, so the starter is unregistered and released only while the
		// listener is still registered.
		if (weakListener.isRegistered()) {
			weakListener.unregister();
			InvocationCloser.release(clientStarter);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	protected class MyStarterListener implements IClientStarterListener {

		@Override
		public void progress(final RXMsg message) {
			// The append is deferred to the foreground executor, so the queue changes there rather
			// than on the thread that delivered the callback.
			foregroundExecutor.invokeLater(new InfallibleForegroundRunnable() {
				@Override
				protected void run() {
					progressMessages.add(message);
				}
			});
		}
	}

}
