/*
 * Extends the basic listener with the GLXWindow and its per-thread drawable data, so window events
 * also drive the GL surface. Destroy tears down GLX state before the basic cleanup, realize
 * attaches the window's DDX surface if none is set, and resize rebuilds the surface and rebinds
 * any returned context.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.extensions.GLX.structures.DamageListenerProxy;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;

import org.jetbrains.annotations.NotNull;

public class GLXWindowStateListenerFull extends GLXWindowStateListenerBasic {
	
	@NotNull
	private final GLXWindow glxWindow;
	@NotNull
	private final GLXDrawableThreadData threadData;
	
	public GLXWindowStateListenerFull(@NotNull GLXWindow glxWindow,  DamageListenerProxy damageListener, @NotNull GLXDrawableThreadData threadData, boolean isImplicit, IResourceType rtGLXWindow) {
		super(damageListener, rtGLXWindow, glxWindow.getXID(), glxWindow.getWindow().getXID(), glxWindow.getWindow(), isImplicit, glxWindow.getClient());
		this.glxWindow = glxWindow;
		this.threadData = threadData;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		GLXWindowStateListenerFull that = (GLXWindowStateListenerFull) o;
		
		return glxWindow.equals(that.glxWindow) && threadData.equals(that.threadData);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + glxWindow.hashCode();
		result = 31 * result + threadData.hashCode();
		return result;
	}
	
	@Override
	public void windowDestroyed() {
		// The window is gone: tear down the GLX drawable state and drop its surface
		glxWindow.destroy();
		// Subclass state is reset first, then super.windowDestroyed deregisters the damage
		// listener and frees an implicit resource.
		threadData.setDamaged(false);
		glxWindow.setSurface(null);
		super.windowDestroyed();
	}
	
	@Override
	public void windowRealized() {
		if(glxWindow.getSurface() == null) {
			// If the glxWindow doesn't currently have a surface available, we can use this as our Chance to acquire one
			glxWindow.setSurface(getWin().getDDXWindow());
		}
	}
	
	@Override
	public void windowResized() {
		// The context returned by destroy, when not null, is rebound below once the new surface
		// exists.
		GLXContext context = glxWindow.destroy();
		
		glxWindow.setGLSurfaceSize();
		
		// Surface initialisation runs on the realized client's GLX thread, and onInitSurface
		// follows on the calling thread.
		glxWindow.getRealizedGLXClient().runOnGLXThread(glxWindow.buildInitSurface());
		glxWindow.onInitSurface();
		
		if(context != null) {
			// The cast assumes this window's XID is a GLXDrawableID. The draw drawable is pointed
			// at this window, and a missing read drawable gets a new GLXDrawableID of the same
			// value, so both refer to this window before remakeCurrent.
			GLXDrawableID glXDrawID = (GLXDrawableID) glxWindow.getXID();
			
			GLXDrawable readDraw = context.getReadDrawable();
			context.setDID(glXDrawID);
			if(readDraw == null) {
				context.setReadDrawID(new GLXDrawableID(glXDrawID.value()));
			}
			glxWindow.remakeCurrent(context);
		}
	}
	
}
