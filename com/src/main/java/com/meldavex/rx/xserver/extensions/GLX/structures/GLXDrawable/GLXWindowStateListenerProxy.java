/*
 * Wraps a GLX window state listener so it can be serialized: the delegate is transient, and
 * writeObject stores its damage listener, resource type, GLX window XID, window XID, implicit flag
 * and client in that order. readObject reads them back in the same order, rebuilds a
 * GLXWindowStateListenerBasic with no window, and schedules a deserialization task that looks the
 * window up by XID. Event callbacks, equals and hashCode all defer to the delegate.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.extensions.GLX.structures.DamageListenerProxy;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;

public class GLXWindowStateListenerProxy extends NullWindowStateListener {
	
	@NotNull
	private transient GLXWindowStateListenerBasic delegate;
	
	public GLXWindowStateListenerProxy(@NotNull GLXWindowStateListenerBasic delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		GLXWindowStateListenerProxy that = (GLXWindowStateListenerProxy) o;
		
		return delegate.equals(that.delegate);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + delegate.hashCode();
		return result;
	}
	
	@Override
	public void windowDestroyed() {delegate.windowDestroyed();}
	
	@Override
	public void windowRealized() {delegate.windowRealized();}
	
	@Override
	public void windowResized() {delegate.windowResized();}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		DamageListenerProxy glxWindowDamageListener = (DamageListenerProxy) in.readObject();
		IResourceType rtGLXWindow = (IResourceType) in.readObject();
		
		XID glxWindowID = (XID) in.readObject();
		XID winID = (XID) in.readObject();
		
		boolean isImplicit = in.readBoolean();
		
		Client client = (Client) in.readObject();
		
		// The rebuilt delegate is a GLXWindowStateListenerBasic whichever subclass was written, so
		// realize and resize use the inherited NullWindowStateListener methods; its window stays
		// null until the scheduled task runs.
		delegate = new GLXWindowStateListenerBasic(glxWindowDamageListener, rtGLXWindow, glxWindowID, winID, null, isImplicit, client);
		
		DeserializationTaskManager.addTask(new Runnable() {
			@Override
			public void run() {
				// The lookup is deferred through DeserializationTaskManager at LOW_DEPENDENCY
				// priority instead of running inside readObject.
				delegate.setWin(DeserializationTaskManager.getWindow(winID.value()));
			}
		}, DeserializationPriority.LOW_DEPENDENCY);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(delegate.getDamageListener());
		out.writeObject(delegate.getRtGLXWindow());
		out.writeObject(delegate.getGLXWindowID());
		// Requires the delegate's window to be set, since getWin asserts it is not null.
		out.writeObject(delegate.getWin().getXID());
		out.writeBoolean(delegate.isImplicit());
		out.writeObject(delegate.getClient());
	}
}
