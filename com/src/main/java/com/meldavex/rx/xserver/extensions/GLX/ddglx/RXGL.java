/*
 * Implements IRXGLX through JNI calls into the rxgl native library. A static initialiser loads the
 * library once and records the outcome in loaded. Each instance binds a session id, passes it as
 * the first argument to most native calls, and runs native initialisation in its constructor,
 * keeping the outcome in inited. queryForOGLCapabilities reads a flat table of attribute values
 * from native code and cuts it into one platform-specific GLCaps object per row.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import com.meldavex.rx.jni.awt.JNILoader;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.Windows.WindowsGLCaps;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.X11.X11GLCaps;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLCaps;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RXGL implements IRXGLX
{
  /**
   * Logs under the GLXExtension logger, so this class follows that logger's configuration.
   */
  private static final Logger logger = LogManager.getLogger(GLXExtension.class);

  public static final String LIBRARY_NAME = "rxgl";

  private static final boolean loaded;

  static
  {
    logger.debug("Loading {}", RXGL.LIBRARY_NAME);

    // JNILoader returns the error instead of throwing it, and null means the load succeeded.
    final UnsatisfiedLinkError err = JNILoader.loadLibrary(RXGL.LIBRARY_NAME);
    loaded = (err == null);
    if (!loaded)
    {
      logger.warn("Problem loading " + System.mapLibraryName(RXGL.LIBRARY_NAME) + ": " + err.getMessage());
      // The full error, with its stack trace, is logged only at debug level.
      if (logger.isDebugEnabled()) logger.debug(err);
    }
  }

  private final int sessionID;
  /**
   * Fixed at construction and never updated, even after dispose.
   */
  private final boolean inited;

  //declare native functions
  private static native boolean glXCreateContext(final int session, final int cid, final int sid, final int nativeId, final int[] contextAttribs);
  private static native boolean glXDestroyContext(final int session, final int cid);
  private static native boolean glXIsCurrent(int session, int cid);

  private static native boolean glXMakeContextCurrent(final int session, final int did, final int rid, final int cid, final int nativeId);

  private static native boolean glXCopyContext(final int session, final int sid, final int did, final int mask);

  private static native boolean glXCreatePbuffer(final int session, final int pid, final int nativeId, final int w, final int h, final int[] attrs);
  private static native boolean glXDestroyPbuffer(final int session, final int pid);

  private static native boolean glXGetPixelFormatAttribiv(final int session, final int plane, final int[] attrs, final int nAttrs,
                                                          final int[] results, final int nPairs);

  private static native int glXGetNumAttribPairs(final int session);

  /**
   * Unlike the pair count, this native call takes no session.
   */
  private static native int glXGetNumAttributes();

  private static native boolean glXHasCreateContextProfile();

  private static native void glXSwapBuffers(final int session, final  int did);

  private static native boolean glXSetSwapInterval(final int interval);

  private static native boolean glXClientInit(final int session, final int index);
  private static native void glXClientDispose(final int session, final int index);

  private static native boolean glXInit(final int session, final int clientBits, final Class extensionClass, final int countA,
                                        final int countB, final int countC, final int countD);

  private static native boolean glXDispose(final int session);

  /**
   * If the library failed to load, calling any native method here throws UnsatisfiedLinkError, so
   * callers can check this first.
   */
  public static boolean isLoaded() {return loaded;}

  public RXGL(final int sessionID)
  {
    boolean temp = false;
    this.sessionID = sessionID;
    // The log level is raised before init so that init's messages are recorded.
    if (SystemProperties.DebugGL.isTrue()) LogUtil.setLogLevel(RXGL.logger, Level.DEBUG);

    // If init fails, or glXInit returns false, inited stays false and the object still exists.
    try {temp = init(7);} catch(final GLXException e) {RXGL.logger.warn(e.getMessage());}
    this.inited = temp;
  }

  public boolean init(final int clientBits) throws GLXException
  {
    // Passes the session, the client bits, the extension class and four fixed values straight to
    // native initialisation.
    return glXInit(sessionID, clientBits, GLXExtension.class, 3, 4, 7, 8);
  }

  @Override
  public boolean isInited() {return inited;}
  @Override
  public boolean dispose() {return glXDispose(sessionID);}

  @Override
  public boolean clientInit(final int index) {return glXClientInit(sessionID, index);}
  @Override
  public void clientDispose(final int index) {glXClientDispose(sessionID, index);}

  @Override
  public boolean createContext(final int cid, final int sid, final int nativeId, final int[] contextAttribs)
  {
    return glXCreateContext(sessionID, cid, sid, nativeId, contextAttribs);
  }


  @Override
  public boolean destroyContext(final int cid)
  {
    return glXDestroyContext(sessionID, cid);
  }

  @Override
  public boolean copyContext(final int sid, final int did, final int mask)
  {
    return glXCopyContext(sessionID, sid, did, mask);
  }

  @Override
  public boolean createPbuffer(final int pid, final int nativeId, final int w, final int h, final int[] attrs)
  {
    return glXCreatePbuffer(sessionID, pid, nativeId, w, h, attrs);
  }

  @Override
  public boolean destroyPbuffer(final int pid)
  {
    return glXDestroyPbuffer(sessionID, pid);
  }

  @Override
  public void swapBuffers(int did){glXSwapBuffers(sessionID, did);}

  @Override
  public boolean setSwapInterval(int interval){return glXSetSwapInterval(interval);}

  @Override
  public boolean isCurrent(int cid)
  {
    return glXIsCurrent(sessionID, cid);
  }

  @Override
  public boolean makeCurrent(final int did, final int rid, final int cid, final int nativeId){return glXMakeContextCurrent(sessionID, did, rid, cid, nativeId);}


  @Override
  public int getNumAttribPairs() {return RXGL.glXGetNumAttribPairs(sessionID);}

  @Override
  public boolean hasCreateContextProfile() {return glXHasCreateContextProfile();}

  /**
   * Only at debug level, logs caps whose fields disagree. Pbuffer caps are exempt from the
   * RGB-bits and colour-bits checks, since those may lack colour bits.
   */
  private void debugLogCaps(final GLCaps cap)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug(cap.toString());

      final int r = cap.getRedBits();
      final int g = cap.getGreenBits();
      final int b = cap.getBlueBits();
      if (cap.isRgb())
      {
        if (r == 0 && g == 0 && b == 0 && !cap.isForPbuffer()) {logger.debug("cap is RGB but has no rgb bits");}
      }
      else
      {
        if (r != 0 || g != 0 || b != 0) {logger.debug("cap is CI but has rgb bits");}
      }

      if (cap.getcColorBits() == 0 && !cap.isForPbuffer()) {logger.debug("cap has no color bits");}

      // A cap with none of the window, pbuffer or pixmap flags set cannot back any drawable.
      if (!cap.isForWindow() && !cap.isForPbuffer() && !cap.isForPixmap()) {logger.debug("cap can't be used for any drawing surface type");}
    }
  }

  @Override
  public GLCaps[] queryForOGLCapabilities(final int plane)
  {
    /* Probe for OpenGL support by native code */
    final int nPairs = getNumAttribPairs();
    // Returns null when the native side reports no pairs or no attributes.
    if (nPairs > 0)
    {
      final int nAttrs = glXGetNumAttributes();
      if (nAttrs > 0)
      {
        final GLCaps[] caps = new GLCaps[nPairs];
        final int [] attrs = new int[nAttrs];
        // Row-major table with nAttrs values per pair. For example, 3 pairs of 5 attributes give
        // 15 ints, and row 2 starts at offset 10.
        final int []results = new int[nPairs * nAttrs];
        int i;
        // If this native call fails, the array is still returned, but every element is null.
        if (glXGetPixelFormatAttribiv(sessionID, plane, attrs, nAttrs, results, nPairs))
        {
          for (i =0; i < nPairs; i++)
          {
            final int[] aFullCap = new int[nAttrs];
            // Each cap gets its own copy of its row, so caps do not share storage.
            System.arraycopy(results, i * nAttrs, aFullCap, 0, nAttrs);
            // Windows and other platforms interpret the attribute ids and values with different
            // builders.
            if (Platform.isWindows()) caps[i] = new WindowsGLCaps(i, attrs, aFullCap).build();
            else caps[i] = new X11GLCaps(i, attrs, aFullCap).build();
            debugLogCaps(caps[i]);
          }
        }
        return caps;
      }
    }
    return null;
  }
}
