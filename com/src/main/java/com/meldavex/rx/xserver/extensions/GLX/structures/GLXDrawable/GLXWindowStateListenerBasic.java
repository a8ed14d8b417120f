/*
 * Reacts to window state events for a GLX window bound to an X window, holding the damage
 * listener, resource type, both XIDs, the owning client and whether the GLX window was created
 * implicitly. Its windowDestroyed deregisters the damage listener from the window and, for
 * implicit GLX windows, frees the GLX window resource through the client. The window reference is
 * the only mutable field and is left out of equals and hashCode, so it can be filled in later
 * without changing the instance's identity in hashed collections.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.extensions.GLX.structures.DamageListenerProxy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLXWindowStateListenerBasic extends NullWindowStateListener {
	
	// being final and immutable is crucial to the 'equals/hashCode' methods in 'GLXWindowStateListenerProxy'
	@NotNull
	protected final DamageListenerProxy damageListener;
	@NotNull
	protected final IResourceType rtGLXWindow;
	@NotNull
	protected final XID glxWindowID;
	@NotNull
	protected final XID windowID;
	/**
	 * Null only until setWin supplies it, as happens when deserialization rebuilds the listener
	 * without a window; getWin asserts it is set.
	 */
	@OmitFromEqualsAndHashCode
	@Nullable
	protected Window win;
	
	protected final boolean isImplicit;
	@NotNull
	protected final Client client;
	
	GLXWindowStateListenerBasic(@NotNull DamageListenerProxy damageListener, @NotNull IResourceType rtGLXWindow,
										   @NotNull XID glxWindowID, @NotNull XID windowID, @Nullable Window win,
										   boolean isImplicit, @NotNull Client client) {
		this.damageListener = damageListener;
		this.rtGLXWindow = rtGLXWindow;
		this.glxWindowID = glxWindowID;
		this.windowID = windowID;
		this.win = win;
		this.isImplicit = isImplicit;
		this.client = client;
	}
	
	@NotNull
	public Client getClient() {
		return client;
	}
	
	@NotNull
	public DamageListenerProxy getDamageListener() {return damageListener;}
	
	@NotNull
	public IResourceType getRtGLXWindow() {return rtGLXWindow;}
	
	/**
	 * Callers must make sure setWin has run whenever the constructor was given a null window.
	 */
	@NotNull
	public Window getWin() {
		assert win != null;
		return win;
	}
	
	public void setWin(@Nullable Window win) {
		this.win = win;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		GLXWindowStateListenerBasic that = (GLXWindowStateListenerBasic) o;
		
		return isImplicit == that.isImplicit && client.equals(that.client) && damageListener.equals(that.damageListener) &&
				glxWindowID.equals(that.glxWindowID) && rtGLXWindow.equals(that.rtGLXWindow) && windowID.equals(that.windowID);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + damageListener.hashCode();
		result = 31 * result + rtGLXWindow.hashCode();
		result = 31 * result + glxWindowID.hashCode();
		result = 31 * result + windowID.hashCode();
		result = 31 * result + (isImplicit ? 1 : 0);
		result = 31 * result + client.hashCode();
		return result;
	}
	
	@Override
	public void windowDestroyed() {
		// Deregistration needs the window reference, so the window must be set by now; the GLX
		// window resource is freed only when it was implicit, and explicitly created GLX windows
		// are not freed here.
		getWin().deregisterDamageListener(damageListener);
		if(isImplicit) client.freeResourceSkipDelete(glxWindowID, rtGLXWindow);
	}
	
	
	public XID getGLXWindowID() {return glxWindowID;}
	
	public boolean isImplicit() {return isImplicit;}
}
