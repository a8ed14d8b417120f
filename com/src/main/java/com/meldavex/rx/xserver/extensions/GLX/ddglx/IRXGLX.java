/*
 * Contract for the native GLX back end. Contexts, pbuffers, current bindings, buffer swaps, swap
 * interval and capability queries are all addressed by integer ids, and most calls report success
 * as a boolean.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLCaps;

public interface IRXGLX
{
  boolean isInited();
  boolean dispose();

  boolean createContext(final int cid, final int sid, final int nativeId, final int[] contextAttribs);
  boolean destroyContext(final int cid);
  boolean makeCurrent(final int did, final int rid, final int cid, final int nativeId);

  boolean copyContext(final int sid, final int did, final int mask);

  boolean createPbuffer(final int pid, final int nativeId, final int w, final int h, final int[] attrs);
  boolean destroyPbuffer(final int pid);

  void swapBuffers(final int did);

  boolean setSwapInterval(int interval);

  boolean isCurrent(int cid);

  GLCaps [] queryForOGLCapabilities(final int plane);
  /**
   * RXGL uses this count as the number of capability entries that queryForOGLCapabilities returns.
   */
  int getNumAttribPairs();
  boolean hasCreateContextProfile();

  //these methods should be called from within the GLXClient thread
  boolean clientInit(int clientIndex);
  void clientDispose(final int clientIndex);
}
