/*
 * Turns GLX operations on context and drawable objects into runnables that run on the owning
 * client's GLX thread, and passes only integer XID values to the IRXGLX back end. makeCurrent does
 * lazy setup in a fixed order: client thread initialisation, context creation, surface
 * initialisation, then the make-current call. The remaining methods either send one runnable to
 * the GLX thread or call the back end directly.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import com.meldavex.rx.xserver.extensions.GLX.runnables.ClientInitialize;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ContextCopy;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ContextCreate;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ContextDestroy;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ContextMakeCurrent;
import com.meldavex.rx.xserver.extensions.GLX.runnables.SwapBuffers;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLCaps;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLXImplementor
{
  private final IRXGLX iGLX;

  public GLXImplementor(final IRXGLX rxGLX) {iGLX = rxGLX;}

  public IRXGLX getiGLX() {return iGLX;}

  public boolean makeCurrent(@Nullable final GLXDrawable glXDraw, @Nullable final GLXDrawable glXReadDraw, @NotNull final GLXContext glXContext)
  {
    boolean result = false;
    final GLXClient glXClient = glXContext.getGLXClient();

    if (glXDraw != null)
    {
      // When a draw drawable is given, the read drawable is assumed to be non-null as well.
      assert glXReadDraw != null;
      final GLXContext share;
      final int sid;

      // A context with no share context sends 0 as the share id.
      if ((share = glXContext.getShare()) != null) sid = share.getXID().value();
      else sid = 0;

      final GLXSurfaceAttributes attr = glXContext.getSurfaceAttribs();
      assert attr != null;
      // The surface attributes must already be set on any context that reaches this point.
      final int nativeId = attr.nativeId();

      // If initThreadInstance returns true, the client is initialised on the GLX thread before any
      // context work runs there.
      if (glXClient.initThreadInstance()) {glXClient.runOnGLXThread(new ClientInitialize(iGLX, glXContext.getClient().getClientIndex()));}
      if (!glXContext.isRealized()) {glXClient.runOnGLXThread(new ContextCreate(iGLX, glXContext.getXID().value(), glXContext.getThreadData(), sid, nativeId, glXContext.getContextAttribs()));}

      // Realization is checked again because ContextCreate may not realize the context, in which
      // case makeCurrent returns false.
      if (glXContext.isRealized())
      {
        if (!glXDraw.isSurfaceInited())
        {
          glXClient.runOnGLXThread(glXDraw.buildInitSurface());
          // onInitSurface is called only when the init runnable actually left the surface
          // initialised. Otherwise the result stays false.
          if (glXDraw.isSurfaceInited()) {glXDraw.onInitSurface();}
        }
        if (glXDraw.isSurfaceInited())
        {
          final ContextMakeCurrent runnable = new ContextMakeCurrent(iGLX, glXDraw.getCoreXID().value(), glXReadDraw.getCoreXID().value(), glXContext.getXID().value(), nativeId);
          glXClient.runOnGLXThread(runnable);
          result = runnable.isSuccess();
        }
      }
    }
    else
    {
      // With no drawable, zero is passed for the draw, read, context and native ids, and the
      // result is whatever that call reports.
      final ContextMakeCurrent runnable = new ContextMakeCurrent(iGLX, 0, 0,0,0);
      glXClient.runOnGLXThread(runnable);
      result = runnable.isSuccess();
    }

    return result;
  }

  public void swapbuffers(@Nullable final GLXContext glXContext)
  {
    final GLXDrawable glXDraw;
    // Does nothing when the context is null or has no drawable bound.
    if (glXContext != null && (glXDraw = glXContext.getGLXDrawable()) != null) {glXContext.getGLXClient().runOnGLXThread(new SwapBuffers(iGLX, glXDraw.getCoreXID().value()));}
  }

  public void destroyContext(final GLXContext glXContext)
  {
    if (glXContext != null) {glXContext.getGLXClient().runOnGLXThread(new ContextDestroy(iGLX, glXContext.getXID().value()));}
  }

  /**
   * Skipped when either context is null or the mask is 0. Note that the source id comes before the
   * destination id.
   */
  public void copyContext(final GLXContext dst, final GLXContext src, final int mask) {if (dst != null && src != null && mask != 0)
    {dst.getGLXClient().runOnGLXThread(new ContextCopy(iGLX, src.getXID().value(), dst.getXID().value(), mask));}}

  public boolean isInited() {return iGLX.isInited();}

  public GLCaps[] queryForOGLCapabilities(final int plane){return iGLX.queryForOGLCapabilities(plane);}

  public void unInit() {iGLX.dispose();}

  public boolean hasCreateContextProfile() {return iGLX.hasCreateContextProfile();}
}
