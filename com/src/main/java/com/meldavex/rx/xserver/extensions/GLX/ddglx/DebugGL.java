/*
 * Wraps a GL renderer so that most forwarded calls are bracketed by diagnostics. checkContext runs
 * first and prints a line to standard output for each context precondition that fails. The call
 * then goes to gl with its arguments unchanged, and checkError drains the GL error queue and
 * prints each error by name. Failed checks never throw or cancel the call; they are only printed.
 * Between calls the instance keeps inQuery, set by glBeginQuery and cleared by glEndQuery, which
 * silences the drain, and err, the last code read, which glGetError returns.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import java.nio.Buffer;

/**
 * IGLRender is implemented purely by delegation to gl. The two mutable fields are plain,
 * unsynchronized fields whose meaning depends on the order of calls on this one instance.
 * checkContext prints a line when the caller is not on a GLX worker thread, but it does not stop
 * the call from reaching gl.
 */
public class DebugGL implements IGLRender
    {	
		/**
		 * Bounds the drain in checkError. Because the loop tests with a post-decrement after the
		 * body, the body runs up to MAX_LOOPS + 1 times, so 10 allows at most 11 glGetError reads
		 * per check.
		 */
		private static final int MAX_LOOPS = 10;
		/**
		 * Platform line separator appended by hand to each diagnostic, because all messages here
		 * go through System.out.print rather than println.
		 */
		public static final String NEW_LINE = System.getProperty("line.separator");	
		/**
		 * Receives every forwarded call except glIsQuery. It is also the source of the glGetError
		 * reads inside checkError, so error codes reflect this object's queue.
		 */
		private final GL gl;
		/**
		 * Consulted only by checkContext, and only to ask whether gid is current for non-temporary
		 * contexts.
		 */
		private final IRXGLX iGL;
		/**
		 * Supplies the realized, current, temporary and begin/end state that both checks read.
		 * This class reads that state but never writes it, so the begin/end flag must be kept in
		 * step by whoever calls glBegin and glEnd.
		 */
		private final GLXContextThreadData contextThreadData;
		/**
		 * Identifier handed to iGL.isCurrent in checkContext; nothing else here uses it.
		 */
		private final int gid;					
		/**
		 * True from glBeginQuery until glEndQuery. While it is set, checkError returns without
		 * reading any errors, so they stay queued for the first check after the query ends.
		 */
		private boolean inQuery;
		/**
		 * Last code read by checkError. After a drain that emptied the queue it holds GL_NO_ERROR.
		 * It keeps an older value when a check is skipped because of begin/end state or inQuery.
		 */
		private int err;		
		
		/**
		 * Only stores the four collaborators; nothing is validated. A null contextThreadData or
		 * iGL surfaces as a NullPointerException on the first checked call, not here.
		 */
		public DebugGL(GL gl, IRXGLX iGL, GLXContextThreadData contextThreadData, int gid)
		{
			this.gl = gl;
			this.iGL = iGL;
			this.contextThreadData = contextThreadData;
			this.gid = gid;
		}
		
		/**
		 * Runs four independent tests, each printing its own line. One call can therefore print up
		 * to four messages. Execution always continues to the forwarded GL call afterwards.
		 */
		private void checkContext()
		{
			// Thread affinity is reported, not enforced: a call from another thread still reaches
			// gl after the message.
			if (!ThreadUtil.isGLX())
				System.out.print("not on a GLX worker thread!" + NEW_LINE);
			if (!this.contextThreadData.isRealized())
				System.out.print("context is not realized" + NEW_LINE);			
			if (!this.contextThreadData.isCurrent())
				System.out.print("GLX context is not current" + NEW_LINE);
			// Temporary contexts are exempt from the GL-current test. The short-circuit && means
			// iGL.isCurrent is not even called for them.
			if (!this.contextThreadData.isTemporary() && !iGL.isCurrent(gid))
				System.out.print("GL context is not current" + NEW_LINE);
		}
		
		/**
		 * Reads and prints queued GL errors after a forwarded call. It stores each code in err and
		 * stops at the first GL_NO_ERROR or after the bounded number of reads.
		 */
		private void checkError()
		{
			// glGetError is not allowed between glBegin/glEnd or while a query is active
			if (!this.contextThreadData.isNotBetweenBeginEnd() || inQuery)
				return;
			// Trace with MAX_LOOPS at 10: body, test 10>0, body, and so on until body, test 1>0,
			// body, test 0>0 fails. That is eleven reads. If three errors are queued, reads one to
			// three print them and read four returns GL_NO_ERROR, ending early.
			int loopDepth = MAX_LOOPS;
			do
			{
				// Written to the field rather than a local so that glGetError can later hand back
				// the last code seen.
				err = gl.glGetError();
				// Returning here is the normal exit. It leaves err equal to GL_NO_ERROR, which is
				// what glGetError will report next.
				if (err ==  GLConstants.GL_NO_ERROR.getValue()) 
					return;
				// A fresh builder per error means each queued error becomes its own printed line.
				// An unlisted code falls through to the hex branch; for example, a value of 255
				// would print as unknown error 0xff.
				StringBuilder buf = new StringBuilder("got GL error ");
				if (err == GLConstants.GL_INVALID_ENUM.getValue())
					buf.append("GL_INVALID_ENUM");
				else if (err == GLConstants.GL_INVALID_VALUE.getValue())
					buf.append("GL_INVALID_VALUE");
				else if (err == GLConstants.GL_INVALID_OPERATION.getValue())
					buf.append("GL_INVALID_OPERATION");
				else if (err == GLConstants.GL_STACK_OVERFLOW.getValue())
					buf.append("GL_STACK_OVERFLOW");
				else if (err == GLConstants.GL_STACK_UNDERFLOW.getValue())
					buf.append("GL_STACK_UNDERFLOW");
				else if (err == GLConstants.GL_OUT_OF_MEMORY.getValue())
					buf.append("GL_OUT_OF_MEMORY");
				else if (err == GLConstants.GL_INVALID_FRAMEBUFFER_OPERATION.getValue())
					buf.append("GL_INVALID_FRAMEBUFFER_OPERATION");
				else buf.append("unknown error 0x" + Integer.toHexString(err));
				// The separator is appended before printing because print, unlike println, adds
				// none.
				buf.append(NEW_LINE);
				System.out.print(buf.toString());				
			}
			while (loopDepth-- > 0);
		}
		
		/**
		 * Typical wrapper shape: context diagnostics, the forwarded call with unchanged arguments,
		 * then the error drain. Neither check throws, so the GL call happens even right after
		 * checkContext reports no current context, and its errors are printed afterwards.
		 */
		@Override
		public void glAccum(int op, float value)
		{
			checkContext();
			gl.glAccum(op, value);
			checkError();
		}
		
		/**
		 * ref is forwarded as given. No range handling happens here; a rejected value shows up
		 * only as a printed error line from the drain.
		 */
		@Override
		public void glAlphaFunc(int func, float ref)
		{
			checkContext();
			gl.glAlphaFunc(func, ref);
			checkError();
		
		}
		
		/**
		 * The residency answer is saved in ret before checkError runs, so draining errors cannot
		 * change what is returned. residences is filled by the wrapped call, and the caller sees
		 * the result through its own array.
		 */
		@Override
		public boolean glAreTexturesResident(int n, int[] textures, byte[] residences)
		{
			checkContext();
			boolean ret = gl.glAreTexturesResident(n, textures, residences);
			checkError();
			return ret;
		}
		
		/**
		 * When this runs between glBegin and glEnd and contextThreadData reports that state, the
		 * following checkError returns without reading anything. Any error from it then waits in
		 * the queue for a later check.
		 */
		@Override
		public void glArrayElement(int i)
		{
			checkContext();
			gl.glArrayElement(i);
			checkError();
		
		}
		
		/**
		 * Calls made between this and glEnd still invoke checkError. They return at once only if
		 * contextThreadData reports begin/end state, since this class keeps no begin/end flag of
		 * its own.
		 */
		@Override
		public void glBegin(int mode)
		{
			checkContext();
			// no error check here: glGetError is not allowed inside glBegin/glEnd
			gl.glBegin(mode);
		}
		
		/**
		 * The binding is not tracked here. A failed bind is visible to later calls only through
		 * the line printed by this drain.
		 */
		@Override
		public void glBindTexture(int target, int texture)
		{
			checkContext();
			gl.glBindTexture(target, texture);
			checkError();
		
		}
		
		/**
		 * bitmap is forwarded as the caller's array, with no check of its length against w and h.
		 */
		@Override
		public void glBitmap(int w, int h, float xorg, float yorg, float xmove, float ymove, byte[] bitmap)
		{
			checkContext();
			gl.glBitmap(w, h, xorg, yorg, xmove, ymove, bitmap);
			checkError();
		}
		
		@Override
		public void glBlendFunc(int sfactor, int dfactor)
		{
			checkContext();
			gl.glBlendFunc(sfactor, dfactor);
			checkError();
		
		}
		
		/**
		 * Commands executed from the list run inside the wrapped call, so errors they raise are
		 * already queued when this drain runs and are printed here.
		 */
		@Override
		public void glCallList(int list)
		{
			checkContext();
			gl.glCallList(list);
			checkError();
		
		}
		
		/**
		 * lists is an untyped Object whose element type is named by type. The two are not checked
		 * against each other before reaching gl.
		 */
		@Override
		public void glCallLists(int n, int type, Object lists)
		{
			checkContext();
			gl.glCallLists(n, type, lists);
			checkError();
		
		}
		
		/**
		 * mask is a bit set forwarded unchanged. An invalid bit is reported only as the printed
		 * error after the call.
		 */
		@Override
		public void glClear(int mask)
		{
			checkContext();
			gl.glClear(mask);
			checkError();
		
		}
		
		/**
		 * The clear values are forwarded unclamped; whatever range handling applies is done by the
		 * wrapped GL.
		 */
		@Override
		public void glClearAccum(float red, float green, float blue, float alpha)
		{
			checkContext();
			gl.glClearAccum(red, green, blue, alpha);
			checkError();
		
		}
		
		@Override
		public void glClearColor(float red, float green, float blue, float alpha)
		{
			checkContext();
			gl.glClearColor(red, green, blue, alpha);
			checkError();
		
		}
		
		/**
		 * The depth clear value goes through as a double, with no narrowing here.
		 */
		@Override
		public void glClearDepth(double d)
		{
			checkContext();
			gl.glClearDepth(d);
			checkError();
		
		}
		
		@Override
		public void glClearIndex(float c)
		{
			checkContext();
			gl.glClearIndex(c);
			checkError();
		
		}
		
		@Override
		public void glClearStencil(int s)
		{
			checkContext();
			gl.glClearStencil(s);
			checkError();
		
		}
		
		/**
		 * equation is read by the wrapped call. This wrapper neither copies it nor checks its
		 * length.
		 */
		@Override
		public void glClipPlane(int plane, double[] equation)
		{
			checkContext();
			gl.glClipPlane(plane, equation);
			checkError();
		
		}
		
		/**
		 * This group of color setters differs only in element type. Each forwards v unchanged, and
		 * inside begin/end each relies on contextThreadData to suppress the drain.
		 */
		@Override
		public void glColor3bv(byte[] v)
		{
			checkContext();
			gl.glColor3bv(v);
			checkError();
		
		}
		
		@Override
		public void glColor3dv(double[] v)
		{
			checkContext();
			gl.glColor3dv(v);
			checkError();
		
		}
		
		@Override
		public void glColor3fv(float[] v)
		{
			checkContext();
			gl.glColor3fv(v);
			checkError();
		
		}
		
		@Override
		public void glColor3iv(int[] v)
		{
			checkContext();
			gl.glColor3iv(v);
			checkError();
		
		}
		
		@Override
		public void glColor3sv(short[] v)
		{
			checkContext();
			gl.glColor3sv(v);
			checkError();
		
		}
		
		/**
		 * Unsigned variants still take Java signed arrays. Byte values above 127 arrive as
		 * negatives and are passed as is; for example, 200 is stored as -56.
		 */
		@Override
		public void glColor3ubv(byte[] v)
		{
			checkContext();
			gl.glColor3ubv(v);
			checkError();
		
		}
		
		/**
		 * Unsigned int components above Integer.MAX_VALUE arrive as negative ints and are
		 * forwarded without conversion.
		 */
		@Override
		public void glColor3uiv(int[] v)
		{
			checkContext();
			gl.glColor3uiv(v);
			checkError();
		
		}
		
		@Override
		public void glColor3usv(short[] v)
		{
			checkContext();
			gl.glColor3usv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4bv(byte[] v)
		{
			checkContext();
			gl.glColor4bv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4dv(double[] v)
		{
			checkContext();
			gl.glColor4dv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4fv(float[] v)
		{
			checkContext();
			gl.glColor4fv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4iv(int[] v)
		{
			checkContext();
			gl.glColor4iv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4sv(short[] v)
		{
			checkContext();
			gl.glColor4sv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4ubv(byte[] v)
		{
			checkContext();
			gl.glColor4ubv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4uiv(int[] v)
		{
			checkContext();
			gl.glColor4uiv(v);
			checkError();
		
		}
		
		@Override
		public void glColor4usv(short[] v)
		{
			checkContext();
			gl.glColor4usv(v);
			checkError();
		
		}
		
		/**
		 * The four mask flags are plain booleans forwarded directly; no mask state is kept here.
		 */
		@Override
		public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha)
		{
			checkContext();
			gl.glColorMask(red, green, blue, alpha);
			checkError();
		
		}
		
		@Override
		public void glColorMaterial(int face, int mode)
		{
			checkContext();
			gl.glColorMaterial(face, mode);
			checkError();
		
		}
		
		/**
		 * The Buffer and offset pair go to gl together. How offset applies to the buffer is left
		 * to the wrapped implementation.
		 */
		@Override
		public void glColorPointer(int size, int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glColorPointer(size, type, stride, pointer, offset);
			checkError();
		
		}
		
		/**
		 * Reads from the current read buffer. A missing read buffer is reported only as the
		 * printed error after the copy.
		 */
		@Override
		public void glCopyPixels(int x, int y, int w, int h, int type)
		{
			checkContext();
			gl.glCopyPixels(x, y, w, h, type);
			checkError();
		
		}
		
		@Override
		public void glCopyTexImage1D(int target, int level, int internalFormat, int x, int y, int w, int border)
		{
			checkContext();
			gl.glCopyTexImage1D(target, level, internalFormat, x, y, w, border);
			checkError();
		
		}
		
		@Override
		public void glCopyTexImage2D(int target, int level, int internalFormat, int x, int y, int w, int h, int border)
		{
			checkContext();
			gl.glCopyTexImage2D(target, level, internalFormat, x, y, w, h, border);
			checkError();
		
		}
		
		@Override
		public void glCopyTexSubImage1D(int target, int level, int xoff, int x, int y, int w)
		{
			checkContext();
			gl.glCopyTexSubImage1D(target, level, xoff, x, y, w);
			checkError();
		
		}
		
		@Override
		public void glCopyTexSubImage2D(int target, int level, int xoff, int yoff, int x, int y, int w, int h)
		{
			checkContext();
			gl.glCopyTexSubImage2D(target, level, xoff, yoff, x, y, w, h);
			checkError();
		
		}
		
		/**
		 * Simple state setters such as this one follow the same check, forward and drain sequence,
		 * adding nothing but diagnostics.
		 */
		@Override
		public void glCullFace(int mode)
		{
			checkContext();
			gl.glCullFace(mode);
			checkError();
		}
		
		@Override
		public void glDeleteLists(int list, int range)
		{
			checkContext();
			gl.glDeleteLists(list, range);
			checkError();
		}
		
		/**
		 * n and textures are passed through as a pair. A mismatch between n and textures.length is
		 * not caught by this wrapper.
		 */
		@Override
		public void glDeleteTextures(int n, int[] textures)
		{
			checkContext();
			gl.glDeleteTextures(n, textures);
			checkError();
		}
		
		@Override
		public void glDepthFunc(int func)
		{
			checkContext();
			gl.glDepthFunc(func);
			checkError();
		}
		
		@Override
		public void glDepthMask(boolean flag)
		{
			checkContext();
			gl.glDepthMask(flag);
			checkError();
		}
		
		/**
		 * zNear and zFar are forwarded as doubles, with no ordering or range check here.
		 */
		@Override
		public void glDepthRange(double zNear, double zFar)
		{
			checkContext();
			gl.glDepthRange(zNear, zFar);
			checkError();
		}
		
		/**
		 * Paired with glEnable below. The wrapper does not remember which capabilities are on;
		 * glIsEnabled asks gl directly.
		 */
		@Override
		public void glDisable(int cap)
		{
			checkContext();
			gl.glDisable(cap);
			checkError();
		}
		
		@Override
		public void glDisableClientState(int array)
		{
			checkContext();
			gl.glDisableClientState(array);
			checkError();
		}
		
		/**
		 * The draw is attempted first. Errors such as an invalid mode are queued by the wrapped
		 * call and printed by this drain afterwards.
		 */
		@Override
		public void glDrawArrays(int mode, int first, int count)
		{
			checkContext();
			gl.glDrawArrays(mode, first, count);
			checkError();
		}
		
		@Override
		public void glDrawBuffer(int mode)
		{
			checkContext();
			gl.glDrawBuffer(mode);
			checkError();
		}
		
		/**
		 * indices arrive as raw bytes, and type tells gl how to read them; the pairing is not
		 * checked here.
		 */
		@Override
		public void glDrawElements(int mode, int count, int type, byte[] indices)
		{
			checkContext();
			gl.glDrawElements(mode, count, type, indices);
			checkError();
		}
		
		/**
		 * pixels is an untyped Object handed to gl along with format and type, with no conversion
		 * in this wrapper.
		 */
		@Override
		public void glDrawPixels(int w, int h, int format, int type, Object pixels)
		{
			checkContext();
			gl.glDrawPixels(w, h, format, type, pixels);
			checkError();
		}
		
		@Override
		public void glEdgeFlag(boolean flag)
		{
			checkContext();
			gl.glEdgeFlag(flag);
			checkError();
		
		}
		
		/**
		 * The stride, Buffer and offset are forwarded together in the same form as the other array
		 * pointer setters.
		 */
		@Override
		public void glEdgeFlagPointer(int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glEdgeFlagPointer(stride, pointer, offset);
			checkError();
		
		}
		
		@Override
		public void glEdgeFlagv(boolean[] flag)
		{
			checkContext();
			gl.glEdgeFlagv(flag);
			checkError();
		
		}
		
		/**
		 * An unknown cap value is reported by the drain as a printed GL_INVALID_ENUM line, if the
		 * wrapped GL raises it.
		 */
		@Override
		public void glEnable(int cap)
		{
			checkContext();
			gl.glEnable(cap);
			checkError();
		
		}
		
		@Override
		public void glEnableClientState(int array)
		{
			checkContext();
			gl.glEnableClientState(array);
			checkError();
		
		}
		
		/**
		 * Unlike glBegin, this is followed by checkError. Whether that drain actually reads errors
		 * depends on the begin/end flag in contextThreadData at that moment.
		 */
		@Override
		public void glEnd()
		{
			checkContext();
			gl.glEnd();
			checkError();
		
		}
		
		/**
		 * Closes the list opened through glNewList. The wrapper does not track whether a list is
		 * open, so an unmatched call is visible only through a printed error.
		 */
		@Override
		public void glEndList()
		{
			checkContext();
			gl.glEndList();
			checkError();
		
		}
		
		/**
		 * The evaluator coordinate setters forward their values unchanged. Inside begin/end their
		 * drains depend on contextThreadData in the same way as vertex calls.
		 */
		@Override
		public void glEvalCoord1d(double u)
		{
			checkContext();
			gl.glEvalCoord1d(u);
			checkError();
		
		}
		
		@Override
		public void glEvalCoord1f(float u)
		{
			checkContext();
			gl.glEvalCoord1f(u);
			checkError();
		
		}
		
		@Override
		public void glEvalCoord2d(double u, double v)
		{
			checkContext();
			gl.glEvalCoord2d(u, v);
			checkError();
		
		}
		
		@Override
		public void glEvalCoord2f(float u, float v)
		{
			checkContext();
			gl.glEvalCoord2f(u, v);
			checkError();
		
		}
		
		@Override
		public void glEvalMesh1(int mode, int i1, int i2)
		{
			checkContext();
			gl.glEvalMesh1(mode, i1, i2);
			checkError();
		}
		
		@Override
		public void glEvalMesh2(int mode, int i1, int i2, int j1, int j2)
		{
			checkContext();
			gl.glEvalMesh2(mode, i1, i2, j1, j2);
			checkError();
		}
		
		@Override
		public void glEvalPoint1(int i)
		{
			checkContext();
			gl.glEvalPoint1(i);
			checkError();
		}
		
		@Override
		public void glEvalPoint2(int i, int j)
		{
			checkContext();
			gl.glEvalPoint2(i, j);
			checkError();
		}
		
		/**
		 * buffer is handed to gl for feedback output; this wrapper keeps no reference to it after
		 * the call returns.
		 */
		@Override
		public void glFeedbackBuffer(int size, int type, Buffer buffer)
		{
			checkContext();
			gl.glFeedbackBuffer(size, type, buffer);
			checkError();
		}
		
		/**
		 * The drain after glFinish also picks up errors left queued by earlier calls whose checks
		 * were skipped, for example calls made while inQuery was set.
		 */
		@Override
		public void glFinish()
		{
			checkContext();
			gl.glFinish();
			checkError();
		}
		
		/**
		 * Like glFinish, this drains whatever earlier skipped checks left in the queue, not only
		 * errors raised by the flush itself.
		 */
		@Override
		public void glFlush()
		{
			checkContext();
			gl.glFlush();
			checkError();
		}
		
		/**
		 * The fog setters differ only in parameter type and shape. pname and the value or array go
		 * to gl unchanged.
		 */
		@Override
		public void glFogf(int pname, float param)
		{
			checkContext();
			gl.glFogf(pname, param);
			checkError();
		}
		
		@Override
		public void glFogfv(int pname, float[] params)
		{
			checkContext();
			gl.glFogfv(pname, params);
			checkError();
		}
		
		@Override
		public void glFogi(int pname, int param)
		{
			checkContext();
			gl.glFogi(pname, param);
			checkError();
		}
		
		@Override
		public void glFogiv(int pname, int[] params)
		{
			checkContext();
			gl.glFogiv(pname, params);
			checkError();
		}
		
		@Override
		public void glFrontFace(int mode)
		{
			checkContext();
			gl.glFrontFace(mode);
			checkError();
		}
		
		/**
		 * The six frustum bounds are forwarded as doubles, with no ordering check here.
		 */
		@Override
		public void glFrustum(double left, double right, double bottom, double top, double zNear, double zFar)
		{
			checkContext();
			gl.glFrustum(left, right, bottom, top, zNear, zFar);
			checkError();
		}
		
		/**
		 * The list base returned by gl is saved before the drain and returned unchanged, even when
		 * the drain prints an error for this call.
		 */
		@Override
		public int glGenLists(int range)
		{
			checkContext();
			int ret = gl.glGenLists(range);
			checkError();
			return ret;
		}
		
		/**
		 * textures is filled by the wrapped call. On error the caller's array holds whatever gl
		 * left in it, and the only extra signal is the printed line.
		 */
		@Override
		public void glGenTextures(int n, int[] textures)
		{
			checkContext();
			gl.glGenTextures(n, textures);
			checkError();
		}
		
		/**
		 * Booleans come back in a byte array, one byte per value, filled in place by the wrapped
		 * call.
		 */
		@Override
		public void glGetBooleanv(int pname, byte[] params)
		{
			checkContext();
			gl.glGetBooleanv(pname, params);
			checkError();
		}
		
		@Override
		public void glGetClipPlane(int plane, double[] equation)
		{
			checkContext();
			gl.glGetClipPlane(plane, equation);
			checkError();
		}
		
		@Override
		public void glGetDoublev(int pname, double[] params)
		{
			checkContext();
			gl.glGetDoublev(pname, params);
			checkError();
		}
		
		/**
		 * This is not forwarded to gl.glGetError. The value comes from err, the code left by the
		 * previous drain, so it is GL_NO_ERROR whenever that drain emptied the queue.
		 */
		@Override
		public int glGetError()
		{
			//return the error recorded by the last check
			checkContext();
			// Saved before checkError runs, because the drain below overwrites err.
			int error = err;
			checkError();    //get another error to throw away
			return error;   				
		}
		
		@Override
		public void glGetFloatv(int pname, float[] params)
		{
			checkContext();
			gl.glGetFloatv(pname, params);
			checkError();
		}
		
		@Override
		public void glGetIntegerv(int pname, int[] params)
		{
			checkContext();
			gl.glGetIntegerv(pname, params);
			checkError();
		}
		
		@Override
		public void glGetLightfv(int light, int pname, float[] params)
		{
			checkContext();
			gl.glGetLightfv(light, pname, params);
			checkError();
		}
		
		@Override
		public void glGetLightiv(int light, int pname, int[] params)
		{
			checkContext();
			gl.glGetLightiv(light, pname, params);
			checkError();
		}
		
		@Override
		public void glGetMapdv(int target, int query, double[] v)
		{
			checkContext();
			gl.glGetMapdv(target, query, v);
			checkError();
		}
		
		@Override
		public void glGetMapfv(int target, int query, float[] v)
		{
			checkContext();
			gl.glGetMapfv(target, query, v);
			checkError();
		}
		
		@Override
		public void glGetMapiv(int target, int query, int[] v)
		{
			checkContext();
			gl.glGetMapiv(target, query, v);
			checkError();
		}
		
		@Override
		public void glGetMaterialfv(int face, int pname, float[] params)
		{
			checkContext();
			gl.glGetMaterialfv(face, pname, params);
			checkError();
		}
		
		@Override
		public void glGetMaterialiv(int face, int pname, int[] params)
		{
			checkContext();
			gl.glGetMaterialiv(face, pname, params);
			checkError();
		}
		
		@Override
		public void glGetPixelMapfv(int map, float[] values)
		{
			checkContext();
			gl.glGetPixelMapfv(map, values);
			checkError();
		}
		
		@Override
		public void glGetPixelMapuiv(int map, int[] values)
		{
			checkContext();
			gl.glGetPixelMapuiv(map, values);
			checkError();
		}
		
		@Override
		public void glGetPixelMapusv(int map, short[] values)
		{
			checkContext();
			gl.glGetPixelMapusv(map, values);
			checkError();
		}
		
		@Override
		public void glGetPolygonStipple(byte[] mask)
		{
			checkContext();
			gl.glGetPolygonStipple(mask);
			checkError();
		}
		
		/**
		 * The array returned by gl is passed back after the drain without being decoded into a
		 * Java String.
		 */
		@Override
		public byte[] glGetString(int name)
		{
			checkContext();
			byte[] r = gl.glGetString(name);
			checkError();
			return r;
		}
		
		@Override
		public void glGetTexEnvfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glGetTexEnvfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexEnviv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetTexEnviv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexGendv(int coord, int pname, double[] params)
		{
			checkContext();
			gl.glGetTexGendv(coord, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexGenfv(int coord, int pname, float[] params)
		{
			checkContext();
			gl.glGetTexGenfv(coord, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexGeniv(int coord, int pname, int[] params)
		{
			checkContext();
			gl.glGetTexGeniv(coord, pname, params);
			checkError();
		}
		
		/**
		 * pixels is the caller's array, filled in place; its size is not compared with the level's
		 * dimensions.
		 */
		@Override
		public void glGetTexImage(int target, int level, int format, int type, byte[] pixels)
		{
			checkContext();
			gl.glGetTexImage(target, level, format, type, pixels);
			checkError();
		}
		
		@Override
		public void glGetTexLevelParameterfv(int target, int level, int pname, float[] params)
		{
			checkContext();
			gl.glGetTexLevelParameterfv(target, level, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexLevelParameteriv(int target, int level, int pname, int[] params)
		{
			checkContext();
			gl.glGetTexLevelParameteriv(target, level, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glGetTexParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetTexParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glHint(int target, int mode)
		{
			checkContext();
			gl.glHint(target, mode);
			checkError();
		}
		
		@Override
		public void glIndexMask(int mask)
		{
			checkContext();
			gl.glIndexMask(mask);
			checkError();
		}
		
		/**
		 * The color index setters differ only in argument type. Each value goes to gl without
		 * conversion.
		 */
		@Override
		public void glIndexd(double c)
		{
			checkContext();
			gl.glIndexd(c);
			checkError();
		
		}
		
		@Override
		public void glIndexf(float c)
		{
			checkContext();
			gl.glIndexf(c);
			checkError();
		
		}
		
		@Override
		public void glIndexi(int c)
		{
			checkContext();
			gl.glIndexi(c);
			checkError();
		
		}
		
		@Override
		public void glIndexs(short c)
		{
			checkContext();
			gl.glIndexs(c);
			checkError();
		
		}
		
		/**
		 * c is a signed Java byte standing for an unsigned index, so 200 arrives as -56 and is
		 * forwarded as is.
		 */
		@Override
		public void glIndexub(byte c)
		{
			checkContext();
			gl.glIndexub(c);
			checkError();
		}
		
		@Override
		public void glInitNames()
		{
			checkContext();
			gl.glInitNames();
			checkError();
		}
		
		/**
		 * The capability state comes from gl, not from any cache here, and is saved before the
		 * drain so it is unaffected by it.
		 */
		@Override
		public boolean glIsEnabled(int cap)
		{
			checkContext();
			boolean r = gl.glIsEnabled(cap);
			checkError();
			return r;
		}
		
		@Override
		public boolean glIsList(int list)
		{
			checkContext();
			boolean r = gl.glIsList(list);
			checkError();
			return r;
		}
		
		@Override
		public boolean glIsTexture(int texture)
		{
			checkContext();
			boolean r = gl.glIsTexture(texture);
			checkError();
			return r;
		}
		
		/**
		 * The light model setters forward pname and value unchanged; the wrapper stores no
		 * lighting state.
		 */
		@Override
		public void glLightModelf(int pname, float param)
		{
			checkContext();
			gl.glLightModelf(pname, param);
			checkError();
		}
		
		@Override
		public void glLightModelfv(int pname, float[] params)
		{
			checkContext();
			gl.glLightModelfv(pname, params);
			checkError();
		}
		
		@Override
		public void glLightModeli(int pname, int param)
		{
			checkContext();
			gl.glLightModeli(pname, param);
			checkError();
		}
		
		@Override
		public void glLightModeliv(int pname, int[] params)
		{
			checkContext();
			gl.glLightModeliv(pname, params);
			checkError();
		}
		
		/**
		 * The per-light setters identify the light by the light argument and pass it straight
		 * through.
		 */
		@Override
		public void glLightf(int light, int pname, float param)
		{
			checkContext();
			gl.glLightf(light, pname, param);
			checkError();
		}
		
		@Override
		public void glLightfv(int light, int pname, float[] params)
		{
			checkContext();
			gl.glLightfv(light, pname, params);
			checkError();
		}
		
		@Override
		public void glLighti(int light, int pname, int param)
		{
			checkContext();
			gl.glLighti(light, pname, param);
			checkError();
		}
		
		@Override
		public void glLightiv(int light, int pname, int[] params)
		{
			checkContext();
			gl.glLightiv(light, pname, params);
			checkError();
		}
		
		/**
		 * pattern is a Java short, so patterns with the top bit set arrive negative. For example,
		 * 0xF0F0 is held as -3856 and passed as is.
		 */
		@Override
		public void glLineStipple(int factor, short pattern)
		{
			checkContext();
			gl.glLineStipple(factor, pattern);
			checkError();
		}
		
		/**
		 * The width is not clamped here. An unsupported width may be adjusted or rejected by the
		 * wrapped GL, and a rejection appears only as a printed error.
		 */
		@Override
		public void glLineWidth(float w)
		{
			checkContext();
			gl.glLineWidth(w);
			checkError();
		}
		
		@Override
		public void glListBase(int base)
		{
			checkContext();
			gl.glListBase(base);
			checkError();
		}
		
		/**
		 * The matrix stack operations keep no shadow matrix here; every read of matrix state goes
		 * back to gl.
		 */
		@Override
		public void glLoadIdentity()
		{
			checkContext();
			gl.glLoadIdentity();
			checkError();
		
		}
		
		/**
		 * m is forwarded whole, and its element count is not checked here.
		 */
		@Override
		public void glLoadMatrixd(double[] m)
		{
			checkContext();
			gl.glLoadMatrixd(m);
			checkError();
		
		}
		
		@Override
		public void glLoadMatrixf(float[] m)
		{
			checkContext();
			gl.glLoadMatrixf(m);
			checkError();
		
		}
		
		@Override
		public void glLoadName(int name)
		{
			checkContext();
			gl.glLoadName(name);
			checkError();
		
		}
		
		@Override
		public void glLogicOp(int opcode)
		{
			checkContext();
			gl.glLogicOp(opcode);
			checkError();
		
		}
		
		/**
		 * points, stride and order describe the control points together and are forwarded
		 * unchecked.
		 */
		@Override
		public void glMap1d(int target, double u1, double u2, int stride, int order, double[] points)
		{
			checkContext();
			gl.glMap1d(target, u1, u2, stride, order, points);
			checkError();
		
		}
		
		@Override
		public void glMap1f(int target, float u1, float u2, int stride, int order, float[] points)
		{
			checkContext();
			gl.glMap1f(target, u1, u2, stride, order, points);
			checkError();
		}
		
		@Override
		public void glMap2d(int target, double u1, double u2, int ustride, int uorder, double v1, double v2, int vstride, int vorder, double[] points)
		{
			checkContext();
			gl.glMap2d(target, u1, u2, ustride, uorder, v1, v2, vstride, vorder, points);
			checkError();
		}
		
		@Override
		public void glMap2f(int target, float u1, float u2, int ustride, int uorder, float v1, float v2, int vstride, int vorder, float[] points)
		{
			checkContext();
			gl.glMap2f(target, u1, u2, ustride, uorder, v1, v2, vstride, vorder, points);
			checkError();
		}
		
		@Override
		public void glMapGrid1d(int un, double u1, double u2)
		{
			checkContext();
			gl.glMapGrid1d(un, u1, u2);
			checkError();
		}
		
		@Override
		public void glMapGrid1f(int un, float u1, float u2)
		{
			checkContext();
			gl.glMapGrid1f(un, u1, u2);
			checkError();
		}
		
		@Override
		public void glMapGrid2d(int un, double u1, double u2, int vn, double v1, double v2)
		{
			checkContext();
			gl.glMapGrid2d(un, u1, u2, vn, v1, v2);
			checkError();
		}
		
		@Override
		public void glMapGrid2f(int un, float u1, float u2, int vn, float v1, float v2)
		{
			checkContext();
			gl.glMapGrid2f(un, u1, u2, vn, v1, v2);
			checkError();
		}
		
		@Override
		public void glMaterialf(int face, int pname, float param)
		{
			checkContext();
			gl.glMaterialf(face, pname, param);
			checkError();
		}
		
		@Override
		public void glMaterialfv(int face, int pname, float[] params)
		{
			checkContext();
			gl.glMaterialfv(face, pname, params);
			checkError();
		}
		
		@Override
		public void glMateriali(int face, int pname, int param)
		{
			checkContext();
			gl.glMateriali(face, pname, param);
			checkError();
		}
		
		@Override
		public void glMaterialiv(int face, int pname, int[] params)
		{
			checkContext();
			gl.glMaterialiv(face, pname, params);
			checkError();
		}
		
		/**
		 * The matrix mode is not recorded here, so later matrix calls act on whatever mode gl
		 * holds.
		 */
		@Override
		public void glMatrixMode(int mode)
		{
			checkContext();
			gl.glMatrixMode(mode);
			checkError();
		}
		
		@Override
		public void glMultMatrixd(double[] m)
		{
			checkContext();
			gl.glMultMatrixd(m);
			checkError();
		}
		
		@Override
		public void glMultMatrixf(float[] m)
		{
			checkContext();
			gl.glMultMatrixf(m);
			checkError();
		}
		
		/**
		 * Opening a list is not tracked. Commands issued until glEndList still pass through the
		 * same check, forward and drain sequence.
		 */
		@Override
		public void glNewList(int list, int mode)
		{
			checkContext();
			gl.glNewList(list, mode);
			checkError();
		}
		
		@Override
		public void glNormal3bv(byte[] v)
		{
			checkContext();
			gl.glNormal3bv(v);
			checkError();
		}
		
		@Override
		public void glNormal3dv(double[] v)
		{
			checkContext();
			gl.glNormal3dv(v);
			checkError();
		}
		
		@Override
		public void glNormal3fv(float[] v)
		{
			checkContext();
			gl.glNormal3fv(v);
			checkError();
		}
		
		@Override
		public void glNormal3iv(int[] v)
		{
			checkContext();
			gl.glNormal3iv(v);
			checkError();
		}
		
		@Override
		public void glNormal3sv(short[] v)
		{
			checkContext();
			gl.glNormal3sv(v);
			checkError();
		}
		
		/**
		 * The index pointer is forwarded like the other array pointers: type, stride, Buffer and
		 * offset unchanged.
		 */
		@Override
		public void glIndexPointer(int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glIndexPointer(type, stride, pointer, offset);
			checkError();
		}
		
		@Override
		public void glNormalPointer(int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glNormalPointer(type, stride, pointer, offset);
			checkError();
		}
		
		@Override
		public void glSecondaryColorPointer(int size, int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glSecondaryColorPointer(size, type, stride, pointer, offset);
			checkError();
		}
		
		/**
		 * The orthographic bounds are forwarded unchanged. Degenerate values such as equal left
		 * and right are reported only through the drain.
		 */
		@Override
		public void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar)
		{
			checkContext();
			gl.glOrtho(left, right, bottom, top, zNear, zFar);
			checkError();
		}
		
		@Override
		public void glPassThrough(float token)
		{
			checkContext();
			gl.glPassThrough(token);
			checkError();
		}
		
		@Override
		public void glPixelMapfv(int map, int mapsize, float[] values)
		{
			checkContext();
			gl.glPixelMapfv(map, mapsize, values);
			checkError();
		}
		
		@Override
		public void glPixelMapuiv(int map, int mapsize, int[] values)
		{
			checkContext();
			gl.glPixelMapuiv(map, mapsize, values);
			checkError();
		}
		
		@Override
		public void glPixelMapusv(int map, int mapsize, short[] values)
		{
			checkContext();
			gl.glPixelMapusv(map, mapsize, values);
			checkError();
		}
		
		/**
		 * Pixel store state set here governs how later uploads such as glTexImage2D read the
		 * caller's arrays. The wrapper does not track it.
		 */
		@Override
		public void glPixelStoref(int pname, float param)
		{
			checkContext();
			gl.glPixelStoref(pname, param);
			checkError();
		}
		
		@Override
		public void glPixelStorei(int pname, int param)
		{
			checkContext();
			gl.glPixelStorei(pname, param);
			checkError();
		}
		
		@Override
		public void glPixelTransferf(int pname, float param)
		{
			checkContext();
			gl.glPixelTransferf(pname, param);
			checkError();
		}
		
		@Override
		public void glPixelTransferi(int pname, int param)
		{
			checkContext();
			gl.glPixelTransferi(pname, param);
			checkError();
		}
		
		@Override
		public void glPixelZoom(float xfactor, float yfactor)
		{
			checkContext();
			gl.glPixelZoom(xfactor, yfactor);
			checkError();
		
		}
		
		/**
		 * The point size is forwarded as given, with no clamp in this wrapper.
		 */
		@Override
		public void glPointSize(float size)
		{
			checkContext();
			gl.glPointSize(size);
			checkError();
		}
		
		@Override
		public void glPolygonMode(int face, int mode)
		{
			checkContext();
			gl.glPolygonMode(face, mode);
			checkError();
		}
		
		@Override
		public void glPolygonOffset(float factor, float units)
		{
			checkContext();
			gl.glPolygonOffset(factor, units);
			checkError();
		}
		
		@Override
		public void glPolygonStipple(byte[] mask)
		{
			checkContext();
			gl.glPolygonStipple(mask);
			checkError();
		}
		
		/**
		 * Popping an empty attribute stack surfaces as a printed GL_STACK_UNDERFLOW line from the
		 * drain; the method itself returns normally.
		 */
		@Override
		public void glPopAttrib()
		{
			checkContext();
			gl.glPopAttrib();
			checkError();
		}
		
		@Override
		public void glPopClientAttrib()
		{
			checkContext();
			gl.glPopClientAttrib();
			checkError();
		}
		
		@Override
		public void glPopMatrix()
		{
			checkContext();
			gl.glPopMatrix();
			checkError();
		}
		
		@Override
		public void glPopName()
		{
			checkContext();
			gl.glPopName();
			checkError();
		}
		
		/**
		 * n, textures and priorities travel together unchanged, with no length check against one
		 * another.
		 */
		@Override
		public void glPrioritizeTextures(int n, int[] textures, float[] priorities)
		{
			checkContext();
			gl.glPrioritizeTextures(n, textures, priorities);
			checkError();
		}
		
		/**
		 * Pushing past the attribute stack limit surfaces as a printed GL_STACK_OVERFLOW line; the
		 * caller is not otherwise told.
		 */
		@Override
		public void glPushAttrib(int mask)
		{
			checkContext();
			gl.glPushAttrib(mask);
			checkError();
		}
		
		@Override
		public void glPushClientAttrib(int mask)
		{
			checkContext();
			gl.glPushClientAttrib(mask);
			checkError();
		}
		
		/**
		 * Matrix stack overflow or underflow from the push and pop below shows up in the same way,
		 * through the printed stack error names.
		 */
		@Override
		public void glPushMatrix()
		{
			checkContext();
			gl.glPushMatrix();
			checkError();
		}
		
		@Override
		public void glPushName(int name)
		{
			checkContext();
			gl.glPushName(name);
			checkError();
		}
		
		@Override
		public void glRasterPos2dv(double[] v)
		{
			checkContext();
			gl.glRasterPos2dv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos2fv(float[] v)
		{
			checkContext();
			gl.glRasterPos2fv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos2iv(int[] v)
		{
			checkContext();
			gl.glRasterPos2iv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos2sv(short[] v)
		{
			checkContext();
			gl.glRasterPos2sv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos3dv(double[] v)
		{
			checkContext();
			gl.glRasterPos3dv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos3fv(float[] v)
		{
			checkContext();
			gl.glRasterPos3fv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos3iv(int[] v)
		{
			checkContext();
			gl.glRasterPos3iv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos3sv(short[] v)
		{
			checkContext();
			gl.glRasterPos3sv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos4dv(double[] v)
		{
			checkContext();
			gl.glRasterPos4dv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos4fv(float[] v)
		{
			checkContext();
			gl.glRasterPos4fv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos4iv(int[] v)
		{
			checkContext();
			gl.glRasterPos4iv(v);
			checkError();
		}
		
		@Override
		public void glRasterPos4sv(short[] v)
		{
			checkContext();
			gl.glRasterPos4sv(v);
			checkError();
		}
		
		@Override
		public void glReadBuffer(int mode)
		{
			checkContext();
			gl.glReadBuffer(mode);
			checkError();
		}
		
		/**
		 * pixels is an untyped destination handed to gl. Whatever gl writes reaches the caller
		 * through that same object.
		 */
		@Override
		public void glReadPixels(int x, int y, int w, int h, int format, int type, Object pixels)
		{
			checkContext();
			gl.glReadPixels(x, y, w, h, format, type, pixels);
			checkError();
		}
		
		/**
		 * The rectangle variants take two corner arrays each and forward both unchanged.
		 */
		@Override
		public void glRectdv(double[] v1, double[] v2)
		{
			checkContext();
			gl.glRectdv(v1, v2);
			checkError();
		
		}
		
		@Override
		public void glRectfv(float[] v1, float[] v2)
		{
			checkContext();
			gl.glRectfv(v1, v2);
			checkError();
		
		}
		
		@Override
		public void glRectiv(int[] v1, int[] v2)
		{
			checkContext();
			gl.glRectiv(v1, v2);
			checkError();
		
		}
		
		@Override
		public void glRectsv(short[] v1, short[] v2)
		{
			checkContext();
			gl.glRectsv(v1, v2);
			checkError();
		
		}
		
		/**
		 * The count returned when leaving a render mode is saved in r before the drain, so the
		 * caller receives it even if an error is printed.
		 */
		@Override
		public int glRenderMode(int mode)
		{
			checkContext();
			int r = gl.glRenderMode(mode);
			checkError();
			return r;
		}
		
		/**
		 * Rotation angle and axis are forwarded unchanged; the axis is not normalized here.
		 */
		@Override
		public void glRotated(double angle, double x, double y, double z)
		{
			checkContext();
			gl.glRotated(angle, x, y, z);
			checkError();
		
		}
		
		@Override
		public void glRotatef(float angle, float x, float y, float z)
		{
			checkContext();
			gl.glRotatef(angle, x, y, z);
			checkError();
		
		}
		
		@Override
		public void glScaled(double x, double y, double z)
		{
			checkContext();
			gl.glScaled(x, y, z);
			checkError();
		}
		
		@Override
		public void glScalef(float x, float y, float z)
		{
			checkContext();
			gl.glScalef(x, y, z);
			checkError();
		}
		
		/**
		 * The scissor box takes effect only while the scissor test is enabled through glEnable;
		 * this wrapper does not link the two.
		 */
		@Override
		public void glScissor(int x, int y, int w, int h)
		{
			checkContext();
			gl.glScissor(x, y, w, h);
			checkError();
		}
		
		/**
		 * buffer is handed to gl for selection hits. No reference to it is kept here after the
		 * call.
		 */
		@Override
		public void glSelectBuffer(int size, Buffer buffer)
		{
			checkContext();
			gl.glSelectBuffer(size, buffer);
			checkError();
		}
		
		@Override
		public void glShadeModel(int mode)
		{
			checkContext();
			gl.glShadeModel(mode);
			checkError();
		}
		
		/**
		 * func, ref and mask go to gl as given. Stencil state is not mirrored in this wrapper.
		 */
		@Override
		public void glStencilFunc(int func, int ref, int mask)
		{
			checkContext();
			gl.glStencilFunc(func, ref, mask);
			checkError();
		}
		
		@Override
		public void glStencilMask(int mask)
		{
			checkContext();
			gl.glStencilMask(mask);
			checkError();
		}
		
		@Override
		public void glStencilOp(int fail, int zfail, int zpass)
		{
			checkContext();
			gl.glStencilOp(fail, zfail, zpass);
			checkError();
		}
		
		/**
		 * The texture coordinate setters differ only in element type and arity. Each forwards its
		 * value unchanged.
		 */
		@Override
		public void glTexCoord1d(double s)
		{
			checkContext();
			gl.glTexCoord1d(s);
			checkError();
		
		}
		
		@Override
		public void glTexCoord1f(float s)
		{
			checkContext();
			gl.glTexCoord1f(s);
			checkError();
		
		}
		
		@Override
		public void glTexCoord1i(int s)
		{
			checkContext();
			gl.glTexCoord1i(s);
			checkError();
		
		}
		
		@Override
		public void glTexCoord1s(short s)
		{
			checkContext();
			gl.glTexCoord1s(s);
			checkError();
		
		}
		
		@Override
		public void glTexCoord2dv(double[] v)
		{
			checkContext();
			gl.glTexCoord2dv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord2fv(float[] v)
		{
			checkContext();
			gl.glTexCoord2fv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord2iv(int[] v)
		{
			checkContext();
			gl.glTexCoord2iv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord2sv(short[] v)
		{
			checkContext();
			gl.glTexCoord2sv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord3dv(double[] v)
		{
			checkContext();
			gl.glTexCoord3dv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord3fv(float[] v)
		{
			checkContext();
			gl.glTexCoord3fv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord3iv(int[] v)
		{
			checkContext();
			gl.glTexCoord3iv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord3sv(short[] v)
		{
			checkContext();
			gl.glTexCoord3sv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord4dv(double[] v)
		{
			checkContext();
			gl.glTexCoord4dv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord4fv(float[] v)
		{
			checkContext();
			gl.glTexCoord4fv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord4iv(int[] v)
		{
			checkContext();
			gl.glTexCoord4iv(v);
			checkError();
		
		}
		
		@Override
		public void glTexCoord4sv(short[] v)
		{
			checkContext();
			gl.glTexCoord4sv(v);
			checkError();
		
		}
		
		/**
		 * The texture coordinate pointer is forwarded in the same Buffer-plus-offset form as the
		 * vertex and color pointers.
		 */
		@Override
		public void glTexCoordPointer(int size, int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glTexCoordPointer(size, type, stride, pointer, offset);
			checkError();
		
		}
		
		@Override
		public void glTexEnvf(int target, int pname, float param)
		{
			checkContext();
			gl.glTexEnvf(target, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexEnvfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glTexEnvfv(target, pname, params);
			checkError();
		
		}
		
		@Override
		public void glTexEnvi(int target, int pname, int param)
		{
			checkContext();
			gl.glTexEnvi(target, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexEnviv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glTexEnviv(target, pname, params);
			checkError();
		
		}
		
		@Override
		public void glTexGend(int coord, int pname, double param)
		{
			checkContext();
			gl.glTexGend(coord, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexGendv(int coord, int pname, double[] params)
		{
			checkContext();
			gl.glTexGendv(coord, pname, params);
			checkError();
		
		}
		
		@Override
		public void glTexGenf(int coord, int pname, float param)
		{
			checkContext();
			gl.glTexGenf(coord, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexGenfv(int coord, int pname, float[] params)
		{
			checkContext();
			gl.glTexGenfv(coord, pname, params);
			checkError();
		
		}
		
		@Override
		public void glTexGeni(int coord, int pname, int param)
		{
			checkContext();
			gl.glTexGeni(coord, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexGeniv(int coord, int pname, int[] params)
		{
			checkContext();
			gl.glTexGeniv(coord, pname, params);
			checkError();
		
		}
		
		/**
		 * pixels is an untyped Object. Its layout is described to gl by format, type and the
		 * current pixel store state.
		 */
		@Override
		public void glTexImage1D(int target, int level, int internalformat, int w, int border, int format, int type, Object pixels)
		{
			checkContext();
			gl.glTexImage1D(target, level, internalformat, w, border, format, type, pixels);
			checkError();
		
		}
		
		/**
		 * GL_OUT_OF_MEMORY from a large upload appears here as a printed line. The method still
		 * returns normally, and the caller cannot tell from the return.
		 */
		@Override
		public void glTexImage2D(int target, int level, int internalformat, int w, int h, int border, int format, int type, Object pixels)
		{
			checkContext();
			gl.glTexImage2D(target, level, internalformat, w, h, border, format, type, pixels);
			checkError();
		
		}
		
		/**
		 * The texture parameter setters forward target, pname and value unchanged and keep no copy
		 * of texture state.
		 */
		@Override
		public void glTexParameterf(int target, int pname, float param)
		{
			checkContext();
			gl.glTexParameterf(target, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glTexParameterfv(target, pname, params);
			checkError();
		
		}
		
		@Override
		public void glTexParameteri(int target, int pname, int param)
		{
			checkContext();
			gl.glTexParameteri(target, pname, param);
			checkError();
		
		}
		
		@Override
		public void glTexParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glTexParameteriv(target, pname, params);
			checkError();
		
		}
		
		@Override
		public void glTexSubImage1D(int target, int level, int xoff, int w, int format, int type, Object pixels)
		{
			checkContext();
			gl.glTexSubImage1D(target, level, xoff, w, format, type, pixels);
			checkError();
		
		}
		
		@Override
		public void glTexSubImage2D(int target, int level, int xoff, int yoff, int w, int h, int format, int type, Object pixels)
		{
			checkContext();
			gl.glTexSubImage2D(target, level, xoff, yoff, w, h, format, type, pixels);
			checkError();
		
		}
		
		/**
		 * Translation values go to gl unchanged; like the other matrix operations, nothing is
		 * cached.
		 */
		@Override
		public void glTranslated(double x, double y, double z)
		{
			checkContext();
			gl.glTranslated(x, y, z);
			checkError();
		
		}
		
		@Override
		public void glTranslatef(float x, float y, float z)
		{
			checkContext();
			gl.glTranslatef(x, y, z);
			checkError();
		
		}
		
		/**
		 * The vertex setters are the calls most often made between glBegin and glEnd. There the
		 * drain's early return depends on contextThreadData reporting that state.
		 */
		@Override
		public void glVertex2dv(double[] v)
		{
			checkContext();
			gl.glVertex2dv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex2fv(float[] v)
		{
			checkContext();
			gl.glVertex2fv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex2iv(int[] v)
		{
			checkContext();
			gl.glVertex2iv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex2sv(short[] v)
		{
			checkContext();
			gl.glVertex2sv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex3dv(double[] v)
		{
			checkContext();
			gl.glVertex3dv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex3fv(float[] v)
		{
			checkContext();
			gl.glVertex3fv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex3iv(int[] v)
		{
			checkContext();
			gl.glVertex3iv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex3sv(short[] v)
		{
			checkContext();
			gl.glVertex3sv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex4dv(double[] v)
		{
			checkContext();
			gl.glVertex4dv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex4fv(float[] v)
		{
			checkContext();
			gl.glVertex4fv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex4iv(int[] v)
		{
			checkContext();
			gl.glVertex4iv(v);
			checkError();
		
		}
		
		@Override
		public void glVertex4sv(short[] v)
		{
			checkContext();
			gl.glVertex4sv(v);
			checkError();
		
		}
		
		/**
		 * Vertex arrays are set in the same stride, Buffer and offset form as the other pointer
		 * setters.
		 */
		@Override
		public void glVertexPointer(int size, int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glVertexPointer(size, type, stride, pointer, offset);
			checkError();
		}
		
		/**
		 * The viewport rectangle is forwarded as given; negative sizes are reported only through
		 * the drain.
		 */
		@Override
		public void glViewport(int x, int y, int w, int h)
		{
			checkContext();
			gl.glViewport(x, y, w, h);
			checkError();
		}
		
		/**
		 * The blend color components are forwarded unchanged, with no clamping in this wrapper.
		 */
		@Override
		public void glBlendColor(float red, float green, float blue, float alpha)
		{
			checkContext();
			gl.glBlendColor(red, green, blue, alpha);
			checkError();
		}
		
		@Override
		public void glBlendEquation(int mode)
		{
			checkContext();
			gl.glBlendEquation(mode);
			checkError();
		}
		
		/**
		 * indices is a Buffer here, unlike the byte array taken by glDrawElements. Both forms are
		 * passed to gl untouched.
		 */
		@Override
		public void glDrawRangeElements(int mode, int start, int end, int count, int type, Buffer indices)
		{
			checkContext();
			gl.glDrawRangeElements(mode, start, end, count, type, indices);
			checkError();
		}
		
		/**
		 * The 3D upload mirrors glTexImage2D, adding depth d; pixels is still an untyped Object
		 * forwarded as is.
		 */
		@Override
		public void glTexImage3D(int target, int level, int internalformat, int w, int h, int d, int border, int format, int type, Object pixels)
		{
			checkContext();
			gl.glTexImage3D(target, level, internalformat, w, h, d, border, format, type, pixels);
			checkError();
		}
		
		@Override
		public void glTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int type, Object pixels)
		{
			checkContext();
			gl.glTexSubImage3D(target, level, xoff, yoff, zoff, w, h, d, format, type, pixels);
			checkError();
		}
		
		@Override
		public void glCopyTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int x, int y, int w, int h)
		{
			checkContext();
			gl.glCopyTexSubImage3D(target, level, xoff, yoff, zoff, x, y, w, h);
			checkError();
		}
		
		/**
		 * table is a raw byte array, and format and type tell gl how to read it.
		 */
		@Override
		public void glColorTable(int target, int internalformat, int w, int format, int type, byte[] table)
		{
			checkContext();
			gl.glColorTable(target, internalformat, w, format, type, table);
			checkError();
		}
		
		@Override
		public void glColorTableParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glColorTableParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glColorTableParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glColorTableParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glCopyColorTable(int target, int internalformat, int x, int y, int w)
		{
			checkContext();
			gl.glCopyColorTable(target, internalformat, x, y, w);
			checkError();
		}
		
		@Override
		public void glGetColorTable(int target, int format, int type, byte[] table)
		{
			checkContext();
			gl.glGetColorTable(target, format, type, table);
			checkError();
		}
		
		@Override
		public void glGetColorTableParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glGetColorTableParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetColorTableParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetColorTableParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glColorSubTable(int target, int start, int count, int format, int type, byte[] data)
		{
			checkContext();
			gl.glColorSubTable(target, start, count, format, type, data);
			checkError();
		}
		
		@Override
		public void glCopyColorSubTable(int target, int start, int x, int y, int w)
		{
			checkContext();
			gl.glCopyColorSubTable(target, start, x, y, w);
			checkError();
		}
		
		/**
		 * The convolution filter image is passed as raw bytes, with format and type describing it.
		 */
		@Override
		public void glConvolutionFilter1D(int target, int internalformat, int w, int format, int type, byte[] image)
		{
			checkContext();
			gl.glConvolutionFilter1D(target, internalformat, w, format, type, image);
			checkError();
		}
		
		@Override
		public void glConvolutionFilter2D(int target, int internalformat, int w, int h, int format, int type, byte[] image)
		{
			checkContext();
			gl.glConvolutionFilter2D(target, internalformat, w, h, format, type, image);
			checkError();
		}
		
		@Override
		public void glConvolutionParameterf(int target, int pname, float params)
		{
			checkContext();
			gl.glConvolutionParameterf(target, pname, params);
			checkError();
		}
		
		@Override
		public void glConvolutionParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glConvolutionParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glConvolutionParameteri(int target, int pname, int params)
		{
			checkContext();
			gl.glConvolutionParameteri(target, pname, params);
			checkError();
		}
		
		@Override
		public void glConvolutionParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glConvolutionParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glCopyConvolutionFilter1D(int target, int internalformat, int x, int y, int w)
		{
			checkContext();
			gl.glCopyConvolutionFilter1D(target, internalformat, x, y, w);
			checkError();
		}
		
		@Override
		public void glCopyConvolutionFilter2D(int target, int internalformat, int x, int y, int w, int h)
		{
			checkContext();
			gl.glCopyConvolutionFilter2D(target, internalformat, x, y, w, h);
			checkError();
		}
		
		@Override
		public void glGetConvolutionFilter(int target, int format, int type, byte[] image)
		{
			checkContext();
			gl.glGetConvolutionFilter(target, format, type, image);
			checkError();
		}
		
		@Override
		public void glGetConvolutionParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glGetConvolutionParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetConvolutionParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetConvolutionParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetSeparableFilter(int target, int format, int type, byte[] row, byte[] column, byte[] span)
		{
			checkContext();
			gl.glGetSeparableFilter(target, format, type, row, column, span);
			checkError();
		}
		
		@Override
		public void glSeparableFilter2D(int target, int internalformat, int w, int h, int format, int type, byte[] row, byte[] column)
		{
			checkContext();
			gl.glSeparableFilter2D(target, internalformat, w, h, format, type, row, column);
			checkError();
		}
		
		/**
		 * reset arrives as a boolean here. values is filled in place by the wrapped call.
		 */
		@Override
		public void glGetHistogram(int target, boolean reset, int format, int type, byte[] values)
		{
			checkContext();
			gl.glGetHistogram(target, reset, format, type, values);
			checkError();
		}
		
		@Override
		public void glGetHistogramParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glGetHistogramParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetHistogramParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetHistogramParameteriv(target, pname, params);
			checkError();
		}
		
		/**
		 * reset arrives as a byte here, unlike glGetHistogram's boolean, and is forwarded without
		 * conversion.
		 */
		@Override
		public void glGetMinmax(int target, byte reset, int format, int type, byte[] values)
		{
			checkContext();
			gl.glGetMinmax(target, reset, format, type, values);
			checkError();
		}
		
		@Override
		public void glGetMinmaxParameterfv(int target, int pname, float[] params)
		{
			checkContext();
			gl.glGetMinmaxParameterfv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetMinmaxParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetMinmaxParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glHistogram(int target, int w, int internalformat, boolean sink)
		{
			checkContext();
			gl.glHistogram(target, w, internalformat, sink);
			checkError();
		}
		
		@Override
		public void glMinmax(int target, int internalformat, boolean sink)
		{
			checkContext();
			gl.glMinmax(target, internalformat, sink);
			checkError();
		}
		
		@Override
		public void glResetHistogram(int target)
		{
			checkContext();
			gl.glResetHistogram(target);
			checkError();
		}
		
		@Override
		public void glResetMinmax(int target)
		{
			checkContext();
			gl.glResetMinmax(target);
			checkError();
		}
		
		/**
		 * The active texture unit is not recorded here. Later texture calls act on whatever unit
		 * gl holds.
		 */
		@Override
		public void glActiveTexture(int texture)
		{
			checkContext();
			gl.glActiveTexture(texture);
			checkError();
		}
		
		@Override
		public void glSampleCoverage(float value, boolean invert)
		{
			checkContext();
			gl.glSampleCoverage(value, invert);
			checkError();
		}
		
		/**
		 * imageSize is forwarded alongside data and is not compared with data.length.
		 */
		@Override
		public void glCompressedTexImage3D(int target, int level, int internalformat, int w, int h, int d, int border, int imageSize, byte[] data)
		{
			checkContext();
			gl.glCompressedTexImage3D(target, level, internalformat, w, h, d, border, imageSize, data);
			checkError();
		}
		
		@Override
		public void glCompressedTexImage2D(int target, int level, int internalformat, int w, int h, int border, int imageSize, byte[] data)
		{
			checkContext();
			gl.glCompressedTexImage2D(target, level, internalformat, w, h, border, imageSize, data);
			checkError();
		}
		
		@Override
		public void glCompressedTexImage1D(int target, int level, int internalformat, int w, int border, int imageSize, byte[] data)
		{
			checkContext();
			gl.glCompressedTexImage1D(target, level, internalformat, w, border, imageSize, data);
			checkError();
		}
		
		@Override
		public void glCompressedTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int imageSize, byte[] data)
		{
			checkContext();
			gl.glCompressedTexSubImage3D(target, level, xoff, yoff, zoff, w, h, d, format, imageSize, data);
			checkError();
		}
		
		@Override
		public void glCompressedTexSubImage2D(int target, int level, int xoff, int yoff, int w, int h, int format, int imageSize, byte[] data)
		{
			checkContext();
			gl.glCompressedTexSubImage2D(target, level, xoff, yoff, w, h, format, imageSize, data);
			checkError();
		}
		
		@Override
		public void glCompressedTexSubImage1D(int target, int level, int xoff, int w, int format, int imageSize, byte[] data)
		{
			checkContext();
			gl.glCompressedTexSubImage1D(target, level, xoff, w, format, imageSize, data);
			checkError();
		}
		
		@Override
		public void glGetCompressedTexImage(int target, int level, byte[] img)
		{
			checkContext();
			gl.glGetCompressedTexImage(target, level, img);
			checkError();
		}
		
		/**
		 * This sets the client-side unit used by the array pointer setters, separately from
		 * glActiveTexture; neither is tracked here.
		 */
		@Override
		public void glClientActiveTexture(int texture)
		{
			checkContext();
			gl.glClientActiveTexture(texture);
			checkError();
		}
		
		/**
		 * The multi-texture coordinate setters name the unit through target and forward the values
		 * unchanged.
		 */
		@Override
		public void glMultiTexCoord1d(int target, double s)
		{
			checkContext();
			gl.glMultiTexCoord1d(target, s);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord1f(int target, float s)
		{
			checkContext();
			gl.glMultiTexCoord1f(target, s);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord1i(int target, int s)
		{
			checkContext();
			gl.glMultiTexCoord1i(target, s);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord1s(int target, short s)
		{
			checkContext();
			gl.glMultiTexCoord1s(target, s);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord2dv(int target, double[] v)
		{
			checkContext();
			gl.glMultiTexCoord2dv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord2fv(int target, float[] v)
		{
			checkContext();
			gl.glMultiTexCoord2fv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord2iv(int target, int[] v)
		{
			checkContext();
			gl.glMultiTexCoord2iv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord2sv(int target, short[] v)
		{
			checkContext();
			gl.glMultiTexCoord2sv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord3dv(int target, double[] v)
		{
			checkContext();
			gl.glMultiTexCoord3dv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord3fv(int target, float[] v)
		{
			checkContext();
			gl.glMultiTexCoord3fv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord3iv(int target, int[] v)
		{
			checkContext();
			gl.glMultiTexCoord3iv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord3sv(int target, short[] v)
		{
			checkContext();
			gl.glMultiTexCoord3sv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord4dv(int target, double[] v)
		{
			checkContext();
			gl.glMultiTexCoord4dv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord4fv(int target, float[] v)
		{
			checkContext();
			gl.glMultiTexCoord4fv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord4iv(int target, int[] v)
		{
			checkContext();
			gl.glMultiTexCoord4iv(target, v);
			checkError();
		}
		
		@Override
		public void glMultiTexCoord4sv(int target, short[] v)
		{
			checkContext();
			gl.glMultiTexCoord4sv(target, v);
			checkError();
		}
		
		/**
		 * The separate blend factors for color and alpha are forwarded unchanged.
		 */
		@Override
		public void glBlendFuncSeparate(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha)
		{
			checkContext();
			gl.glBlendFuncSeparate(sfactorRGB, dfactorRGB, sfactorAlpha, dfactorAlpha);
			checkError();
		}
		
		/**
		 * first and count are parallel arrays of length primcount. Their lengths are not checked
		 * here.
		 */
		@Override
		public void glMultiDrawArrays(int mode, int[] first, int[] count, int primcount)
		{
			checkContext();
			gl.glMultiDrawArrays(mode, first, count, primcount);
			checkError();
		}
		
		/**
		 * indices is an array of byte arrays, one per primitive run, forwarded untouched.
		 */
		@Override
		public void glMultiDrawElements(int mode, int[] count, int type, byte[][] indices, int primcount)
		{
			checkContext();
			gl.glMultiDrawElements(mode, count, type, indices, primcount);
			checkError();
		}
		
		@Override
		public void glPointParameterf(int pname, float param)
		{
			checkContext();
			gl.glPointParameterf(pname, param);
			checkError();
		}
		
		@Override
		public void glPointParameterfv(int pname, float[] params)
		{
			checkContext();
			gl.glPointParameterfv(pname, params);
			checkError();
		}
		
		/**
		 * The fog coordinate setters forward a single value; inside begin/end their drains depend
		 * on contextThreadData.
		 */
		@Override
		public void glFogCoordf(float coord)
		{
			checkContext();
			gl.glFogCoordf(coord);
			checkError();
		}
		
		@Override
		public void glFogCoordd(double coord)
		{
			checkContext();
			gl.glFogCoordd(coord);
			checkError();
		}
		
		@Override
		public void glFogCoordPointer(int type, int stride, Buffer pointer, int offset)
		{
			checkContext();
			gl.glFogCoordPointer(type, stride, pointer, offset);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3bv(byte[] v)
		{
			checkContext();
			gl.glSecondaryColor3bv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3dv(double[] v)
		{
			checkContext();
			gl.glSecondaryColor3dv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3fv(float[] v)
		{
			checkContext();
			gl.glSecondaryColor3fv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3iv(int[] v)
		{
			checkContext();
			gl.glSecondaryColor3iv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3sv(short[] v)
		{
			checkContext();
			gl.glSecondaryColor3sv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3ubv(byte[] v)
		{
			checkContext();
			gl.glSecondaryColor3ubv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3uiv(int[] v)
		{
			checkContext();
			gl.glSecondaryColor3uiv(v);
			checkError();
		}
		
		@Override
		public void glSecondaryColor3usv(short[] v)
		{
			checkContext();
			gl.glSecondaryColor3usv(v);
			checkError();
		}
		
		/**
		 * The window position is forwarded as three floats, bypassing the matrix state.
		 */
		@Override
		public void glWindowPos3f(float x, float y, float z)
		{
			checkContext();
			gl.glWindowPos3f(x, y, z);
			checkError();
		}
		
		/**
		 * ids is filled in place by gl; n and ids.length are not compared here.
		 */
		@Override
		public void glGenQueries(int n, int[] ids)
		{
			checkContext();
			gl.glGenQueries(n, ids);
			checkError();
		}
		
		@Override
		public void glDeleteQueries(int n, int[] ids)
		{
			checkContext();
			gl.glDeleteQueries(n, ids);
			checkError();
		}
		
		@Override
		public boolean glIsQuery(int id)
		{
			return false;
		}
		
		/**
		 * inQuery is set after the forwarded call and before checkError, so the drain right after
		 * beginning a query is itself skipped. Errors raised by glBeginQuery wait for the check
		 * after glEndQuery.
		 */
		@Override
		public void glBeginQuery(int target, int id)
		{
			checkContext();
			gl.glBeginQuery(target, id);
			inQuery = true;
			checkError();
		}
		
		/**
		 * inQuery is cleared before forwarding, so the drain after this call runs. It prints
		 * errors queued during the whole query, including any from glBeginQuery.
		 */
		@Override
		public void glEndQuery(int target)
		{
			checkContext();
			inQuery = false;
			gl.glEndQuery(target);
			checkError();
		}
		
		/**
		 * Called while inQuery is set, the drain after this is skipped; any error it raises waits
		 * until the glEndQuery check.
		 */
		@Override
		public void glGetQueryiv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetQueryiv(target, pname, params);
			checkError();
		}
		
		/**
		 * The query object results are written into params in place. The usual drain follows
		 * unless a query is still open.
		 */
		@Override
		public void glGetQueryObjectiv(int id, int pname, int[] params)
		{
			checkContext();
			gl.glGetQueryObjectiv(id, pname, params);
			checkError();
		}
		
		@Override
		public void glGetQueryObjectuiv(int id, int pname, int[] params)
		{
			checkContext();
			gl.glGetQueryObjectuiv(id, pname, params);
			checkError();
		}
		
		/**
		 * The buffer binding is not tracked. Calls such as glBufferData act on whatever buffer gl
		 * has bound to target.
		 */
		@Override
		public void glBindBuffer(int target, int buffer)
		{
			checkContext();
			gl.glBindBuffer(target, buffer);
			checkError();
		}
		
		/**
		 * This deletion entry point has an ARB suffix while generation uses glGenBuffers. Both are
		 * forwarded as named.
		 */
		@Override
		public void glDeleteBuffersARB(int n, int[] buffers)
		{
			checkContext();
			gl.glDeleteBuffersARB(n, buffers);
			checkError();
		}
		
		@Override
		public void glGenBuffers(int n, int[] buffers)
		{
			checkContext();
			gl.glGenBuffers(n, buffers);
			checkError();
		}
		
		@Override
		public boolean glIsBuffer(int buffer)
		{
			checkContext();
			boolean r = gl.glIsBuffer(buffer);
			checkError();
			return r;
		}
		
		/**
		 * size is a long and data a byte array; the two are not compared before reaching gl.
		 */
		@Override
		public void glBufferData(int target, long size, byte[] data, int usage)
		{
			checkContext();
			gl.glBufferData(target, size, data, usage);
			checkError();
		}
		
		/**
		 * off and size are longs forwarded unchanged, with no bounds check against data.length.
		 */
		@Override
		public void glBufferSubData(int target, long off, long size, byte[] data)
		{
			checkContext();
			gl.glBufferSubData(target, off, size, data);
			checkError();
		}
		
		@Override
		public void glGetBufferSubData(int target, long off, long size, byte[] data)
		{
			checkContext();
			gl.glGetBufferSubData(target, off, size, data);
			checkError();
		}
		
		/**
		 * The mapping comes back as a long and is returned without being interpreted or tracked
		 * here.
		 */
		@Override
		public long glMapBuffer(int target, int access)
		{
			checkContext();
			long r = gl.glMapBuffer(target, access);
			checkError();
			return r;
		}
		
		/**
		 * The unmap result is saved before the drain and returned even when an error is printed.
		 */
		@Override
		public boolean glUnmapBuffer(int target)
		{
			checkContext();
			boolean r = gl.glUnmapBuffer(target);
			checkError();
			return r;
		}
		
		@Override
		public void glGetBufferParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetBufferParameteriv(target, pname, params);
			checkError();
		}
		
		/**
		 * Pointer values come back in a long array, filled in place by the wrapped call.
		 */
		@Override
		public void glGetBufferPointerv(int target, int pname, long[] params)
		{
			checkContext();
			gl.glGetBufferPointerv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glBlendEquationSeparate(int modeRGB, int modeAlpha)
		{
			checkContext();
			gl.glBlendEquationSeparate(modeRGB, modeAlpha);
			checkError();
		}
		
		/**
		 * n and bufs are forwarded together unchanged.
		 */
		@Override
		public void glDrawBuffers(int n, int[] bufs)
		{
			checkContext();
			gl.glDrawBuffers(n, bufs);
			checkError();
		}
		
		@Override
		public void glStencilOpSeparate(int face, int sfail, int dpfail, int dppass)
		{
			checkContext();
			gl.glStencilOpSeparate(face, sfail, dpfail, dppass);
			checkError();
		}
		
		/**
		 * Both this NV name and the ATI variant below are forwarded separately, each to its own gl
		 * method.
		 */
		@Override
		public void glStencilFuncSeparateNV(int face, int func, int ref, int mask)
		{
			checkContext();
			gl.glStencilFuncSeparateNV(face, func, ref, mask);
			checkError();
		}
		
		@Override
		public void glStencilMaskSeparate(int face, int mask)
		{
			checkContext();
			gl.glStencilMaskSeparate(face, mask);
			checkError();
		}
		
		/**
		 * Shader and program object handles are plain ints forwarded as given; this wrapper keeps
		 * no object table.
		 */
		@Override
		public void glAttachShader(int program, int shader)
		{
			checkContext();
			gl.glAttachShader(program, shader);
			checkError();
		}
		
		@Override
		public void glBindAttribLocation(int program, int index, byte[] name)
		{
			checkContext();
			gl.glBindAttribLocation(program, index, name);
			checkError();
		}
		
		/**
		 * A shader that fails to compile does not raise a GL error, so this drain stays silent for
		 * it. Compile status is read through glGetShaderiv.
		 */
		@Override
		public void glCompileShader(int shader)
		{
			checkContext();
			gl.glCompileShader(shader);
			checkError();
		}
		
		@Override
		public void glDeleteProgram(int program)
		{
			checkContext();
			gl.glDeleteProgram(program);
			checkError();
		}
		
		@Override
		public void glDeleteShader(int shader)
		{
			checkContext();
			gl.glDeleteShader(shader);
			checkError();
		}
		
		@Override
		public void glDetachShader(int program, int shader)
		{
			checkContext();
			gl.glDetachShader(program, shader);
			checkError();
		}
		
		/**
		 * length, size, type and name are each filled in place by the wrapped call.
		 */
		@Override
		public void glGetActiveAttrib(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name)
		{
			checkContext();
			gl.glGetActiveAttrib(program, index, bufSize, length, size, type, name);
			checkError();
		}
		
		@Override
		public void glGetActiveUniform(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name)
		{
			checkContext();
			gl.glGetActiveUniform(program, index, bufSize, length, size, type, name);
			checkError();
		}
		
		@Override
		public void glGetAttachedShaders(int program, int maxCount, int[] count, int[] obj)
		{
			checkContext();
			gl.glGetAttachedShaders(program, maxCount, count, obj);
			checkError();
		}
		
		/**
		 * A -1 result for an unknown attribute name is returned unchanged. It is not a GL error,
		 * so nothing is printed for it.
		 */
		@Override
		public int glGetAttribLocation(int program, byte[] name)
		{
			checkContext();
			int r = gl.glGetAttribLocation(program, name);
			checkError();
			return r;
		}
		
		@Override
		public void glGetProgramiv(int program, int pname, int[] params)
		{
			checkContext();
			gl.glGetProgramiv(program, pname, params);
			checkError();
		}
		
		/**
		 * infoLog is filled up to bufSize bytes by gl, and length receives the written count.
		 */
		@Override
		public void glGetProgramInfoLog(int program, int bufSize, int[] length, byte[] infoLog)
		{
			checkContext();
			gl.glGetProgramInfoLog(program, bufSize, length, infoLog);
			checkError();
		}
		
		@Override
		public void glGetShaderiv(int shader, int pname, int[] params)
		{
			checkContext();
			gl.glGetShaderiv(shader, pname, params);
			checkError();
		}
		
		@Override
		public void glGetShaderInfoLog(int shader, int bufSize, int[] length, byte[] infoLog)
		{
			checkContext();
			gl.glGetShaderInfoLog(shader, bufSize, length, infoLog);
			checkError();
		}
		
		@Override
		public void glGetShaderSource(int shader, int bufSize, int[] length, byte[] source)
		{
			checkContext();
			gl.glGetShaderSource(shader, bufSize, length, source);
			checkError();
		}
		
		/**
		 * As with attributes, a -1 location is a normal result and passes back without a printed
		 * line.
		 */
		@Override
		public int glGetUniformLocation(int program, byte[] name)
		{
			checkContext();
			int r = gl.glGetUniformLocation(program, name);
			checkError();
			return r;
		}
		
		@Override
		public void glGetUniformfv(int program, int location, float[] params)
		{
			checkContext();
			gl.glGetUniformfv(program, location, params);
			checkError();
		}
		
		@Override
		public void glGetUniformiv(int program, int location, int[] params)
		{
			checkContext();
			gl.glGetUniformiv(program, location, params);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribdv(int index, int pname, double[] params)
		{
			checkContext();
			gl.glGetVertexAttribdv(index, pname, params);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribfv(int index, int pname, float[] params)
		{
			checkContext();
			gl.glGetVertexAttribfv(index, pname, params);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribiv(int index, int pname, int[] params)
		{
			checkContext();
			gl.glGetVertexAttribiv(index, pname, params);
			checkError();
		}
		
		/**
		 * pointer is an array of byte arrays here, forwarded as is.
		 */
		@Override
		public void glGetVertexAttribPointerv(int index, int pname, byte[][] pointer)
		{
			checkContext();
			gl.glGetVertexAttribPointerv(index, pname, pointer);
			checkError();
		}
		
		@Override
		public boolean glIsProgram(int program)
		{
			checkContext();
			boolean r = gl.glIsProgram(program);
			checkError();
			return r;
		}
		
		@Override
		public boolean glIsShader(int shader)
		{
			checkContext();
			boolean r = gl.glIsShader(shader);
			checkError();
			return r;
		}
		
		/**
		 * A failed link, like a failed compile, is not a GL error; the drain reports only API
		 * misuse such as an invalid program handle.
		 */
		@Override
		public void glLinkProgram(int program)
		{
			checkContext();
			gl.glLinkProgram(program);
			checkError();
		}
		
		/**
		 * source is a single byte array passed with count and length, unsplit by this wrapper.
		 */
		@Override
		public void glShaderSource(int shader, int count, byte[] source, int[] length)
		{
			checkContext();
			gl.glShaderSource(shader, count, source, length);
			checkError();
		}
		
		@Override
		public void glUseProgram(int program)
		{
			checkContext();
			gl.glUseProgram(program);
			checkError();
		}
		
		/**
		 * Uniform setters act on the program made current by glUseProgram, which this wrapper does
		 * not track.
		 */
		@Override
		public void glUniform1f(int location, float v0)
		{
			checkContext();
			gl.glUniform1f(location, v0);
			checkError();
		}
		
		@Override
		public void glUniform2f(int location, float v0, float v1)
		{
			checkContext();
			gl.glUniform2f(location, v0, v1);
			checkError();
		}
		
		@Override
		public void glUniform3f(int location, float v0, float v1, float v2)
		{
			checkContext();
			gl.glUniform3f(location, v0, v1, v2);
			checkError();
		}
		
		@Override
		public void glUniform4f(int location, float v0, float v1, float v2, float v3)
		{
			checkContext();
			gl.glUniform4f(location, v0, v1, v2, v3);
			checkError();
		}
		
		@Override
		public void glUniform1i(int location, int v0)
		{
			checkContext();
			gl.glUniform1i(location, v0);
			checkError();
		}
		
		@Override
		public void glUniform2i(int location, int v0, int v1)
		{
			checkContext();
			gl.glUniform2i(location, v0, v1);
			checkError();
		}
		
		@Override
		public void glUniform3i(int location, int v0, int v1, int v2)
		{
			checkContext();
			gl.glUniform3i(location, v0, v1, v2);
			checkError();
		}
		
		@Override
		public void glUniform4i(int location, int v0, int v1, int v2, int v3)
		{
			checkContext();
			gl.glUniform4i(location, v0, v1, v2, v3);
			checkError();
		}
		
		@Override
		public void glUniform1fv(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform1fv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform2fv(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform2fv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform3fv(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform3fv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform4fv(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform4fv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform1iv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform1iv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform2iv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform2iv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform3iv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform3iv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform4iv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform4iv(location, count, value);
			checkError();
		}
		
		/**
		 * transpose is a byte rather than a boolean and is forwarded without conversion.
		 */
		@Override
		public void glUniformMatrix2fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix2fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix3fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix3fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix4fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix4fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glValidateProgram(int program)
		{
			checkContext();
			gl.glValidateProgram(program);
			checkError();
		}
		
		/**
		 * The generic vertex attribute setters name the attribute by index and forward values
		 * unchanged.
		 */
		@Override
		public void glVertexAttrib1d(int index, double x)
		{
			checkContext();
			gl.glVertexAttrib1d(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1f(int index, float x)
		{
			checkContext();
			gl.glVertexAttrib1f(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1s(int index, short x)
		{
			checkContext();
			gl.glVertexAttrib1s(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2dv(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib2dv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2fv(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib2fv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2sv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib2sv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3dv(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib3dv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3fv(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib3fv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3sv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib3sv(index, v);
			checkError();
		}
		
		/**
		 * The normalized variants forward raw integer arrays; any normalization happens in gl.
		 */
		@Override
		public void glVertexAttrib4Nbv(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4Nbv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4Niv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4Niv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4Nsv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4Nsv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4Nubv(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4Nubv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4Nuiv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4Nuiv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4Nusv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4Nusv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4bv(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4bv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4dv(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib4dv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4fv(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib4fv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4iv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4iv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4sv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4sv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4ubv(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4ubv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4uiv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4uiv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4usv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4usv(index, v);
			checkError();
		}
		
		/**
		 * This form takes an int offset with no data array, unlike the ARB variant, which takes a
		 * byte array.
		 */
		@Override
		public void glVertexAttribPointer(int index, int size, int type, byte normalized, int stride, int offset)
		{
			checkContext();
			gl.glVertexAttribPointer(index, size, type, normalized, stride, offset);
			checkError();
		}
		
		@Override
		public void glUniformMatrix2x3fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix2x3fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix3x2fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix3x2fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix2x4fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix2x4fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix4x2fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix4x2fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix3x4fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix3x4fv(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix4x3fv(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix4x3fv(location, count, transpose, value);
			checkError();
		}
		
		/**
		 * The indexed color mask forwards its buffer index and four flags unchanged.
		 */
		@Override
		public void glColorMaski(int index, boolean r, boolean g, boolean b, boolean a)
		{
			checkContext();
			gl.glColorMaski(index, r, g, b, a);
			checkError();
		}
		
		/**
		 * This indexed query fills a boolean array, whereas glGetBooleanv fills a byte array.
		 */
		@Override
		public void glGetBooleani_v(int target, int index, boolean[] data)
		{
			checkContext();
			gl.glGetBooleani_v(target, index, data);
			checkError();
		}
		
		@Override
		public void glGetIntegeri_v(int target, int index, int[] data)
		{
			checkContext();
			gl.glGetIntegeri_v(target, index, data);
			checkError();
		}
		
		@Override
		public void glEnablei(int target, int index)
		{
			checkContext();
			gl.glEnablei(target, index);
			checkError();
		}
		
		@Override
		public void glDisablei(int target, int index)
		{
			checkContext();
			gl.glDisablei(target, index);
			checkError();
		}
		
		@Override
		public boolean glIsEnabledi(int target, int index)
		{
			checkContext();
			boolean r = gl.glIsEnabledi(target, index);
			checkError();
			return r;
		}
		
		/**
		 * Unlike glBeginQuery, beginning transform feedback does not set inQuery, so drains keep
		 * running while it is active.
		 */
		@Override
		public void glBeginTransformFeedback(int primitiveMode)
		{
			checkContext();
			gl.glBeginTransformFeedback(primitiveMode);
			checkError();
		}
		
		@Override
		public void glEndTransformFeedback()
		{
			checkContext();
			gl.glEndTransformFeedback();
			checkError();
		}
		
		/**
		 * off and size are longs forwarded unchanged.
		 */
		@Override
		public void glBindBufferRange(int target, int index, int buffer, long off, long size)
		{
			checkContext();
			gl.glBindBufferRange(target, index, buffer, off, size);
			checkError();
		}
		
		@Override
		public void glBindBufferBase(int target, int index, int buffer)
		{
			checkContext();
			gl.glBindBufferBase(target, index, buffer);
			checkError();
		}
		
		@Override
		public void glTransformFeedbackVaryings(int program, int count, byte[][] varyings, int bufferMode)
		{
			checkContext();
			gl.glTransformFeedbackVaryings(program, count, varyings, bufferMode);
			checkError();
		}
		
		@Override
		public void glGetTransformFeedbackVarying(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name)
		{
			checkContext();
			gl.glGetTransformFeedbackVarying(program, index, bufSize, length, size, type, name);
			checkError();
		}
		
		@Override
		public void glClampColor(int target, int clamp)
		{
			checkContext();
			gl.glClampColor(target, clamp);
			checkError();
		}
		
		/**
		 * Conditional rendering also leaves inQuery untouched, so checkError runs normally inside
		 * it.
		 */
		@Override
		public void glBeginConditionalRender(int id, int mode)
		{
			checkContext();
			gl.glBeginConditionalRender(id, mode);
			checkError();
		}
		
		@Override
		public void glEndConditionalRender()
		{
			checkContext();
			gl.glEndConditionalRender();
			checkError();
		}
		
		/**
		 * pointer is a byte array here, forwarded as is.
		 */
		@Override
		public void glVertexAttribIPointer(int index, int size, int type, int stride, byte[] pointer)
		{
			checkContext();
			gl.glVertexAttribIPointer(index, size, type, stride, pointer);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribIiv(int index, int pname, int[] params)
		{
			checkContext();
			gl.glGetVertexAttribIiv(index, pname, params);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribIuiv(int index, int pname, int[] params)
		{
			checkContext();
			gl.glGetVertexAttribIuiv(index, pname, params);
			checkError();
		}
		
		@Override
		public void glVertexAttribI1i(int index, int x)
		{
			checkContext();
			gl.glVertexAttribI1i(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttribI2i(int index, int x, int y)
		{
			checkContext();
			gl.glVertexAttribI2i(index, x, y);
			checkError();
		}
		
		@Override
		public void glVertexAttribI3i(int index, int x, int y, int z)
		{
			checkContext();
			gl.glVertexAttribI3i(index, x, y, z);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4i(int index, int x, int y, int z, int w)
		{
			checkContext();
			gl.glVertexAttribI4i(index, x, y, z, w);
			checkError();
		}
		
		/**
		 * Unsigned integer attribute values travel as Java ints, so values above Integer.MAX_VALUE
		 * arrive negative and are passed bit for bit.
		 */
		@Override
		public void glVertexAttribI1ui(int index, int x)
		{
			checkContext();
			gl.glVertexAttribI1ui(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttribI2ui(int index, int x, int y)
		{
			checkContext();
			gl.glVertexAttribI2ui(index, x, y);
			checkError();
		}
		
		@Override
		public void glVertexAttribI3ui(int index, int x, int y, int z)
		{
			checkContext();
			gl.glVertexAttribI3ui(index, x, y, z);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4ui(int index, int x, int y, int z, int w)
		{
			checkContext();
			gl.glVertexAttribI4ui(index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glVertexAttribI1iv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI1iv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI2iv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI2iv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI3iv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI3iv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4iv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI4iv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI1uiv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI1uiv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI2uiv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI2uiv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI3uiv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI3uiv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4uiv(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttribI4uiv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4bv(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttribI4bv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4sv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttribI4sv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4ubv(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttribI4ubv(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttribI4usv(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttribI4usv(index, v);
			checkError();
		}
		
		@Override
		public void glGetUniformuiv(int program, int location, int[] params)
		{
			checkContext();
			gl.glGetUniformuiv(program, location, params);
			checkError();
		}
		
		@Override
		public void glBindFragDataLocation(int program, int color, byte[] name)
		{
			checkContext();
			gl.glBindFragDataLocation(program, color, name);
			checkError();
		}
		
		/**
		 * The fragment data location is saved before the drain. A -1 result is passed back like
		 * the other location lookups.
		 */
		@Override
		public int glGetFragDataLocation(int program, byte[] name)
		{
			checkContext();
			int r = gl.glGetFragDataLocation(program, name);
			checkError();
			return r;
		}
		
		/**
		 * Unsigned uniform values arrive as signed ints and are forwarded without conversion.
		 */
		@Override
		public void glUniform1ui(int location, int v0)
		{
			checkContext();
			gl.glUniform1ui(location, v0);
			checkError();
		}
		
		@Override
		public void glUniform2ui(int location, int v0, int v1)
		{
			checkContext();
			gl.glUniform2ui(location, v0, v1);
			checkError();
		}
		
		@Override
		public void glUniform3ui(int location, int v0, int v1, int v2)
		{
			checkContext();
			gl.glUniform3ui(location, v0, v1, v2);
			checkError();
		}
		
		@Override
		public void glUniform4ui(int location, int v0, int v1, int v2, int v3)
		{
			checkContext();
			gl.glUniform4ui(location, v0, v1, v2, v3);
			checkError();
		}
		
		@Override
		public void glUniform1uiv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform1uiv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform2uiv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform2uiv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform3uiv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform3uiv(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform4uiv(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform4uiv(location, count, value);
			checkError();
		}
		
		/**
		 * The integer texture parameter variants forward their arrays unchanged.
		 */
		@Override
		public void glTexParameterIiv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glTexParameterIiv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glTexParameterIuiv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glTexParameterIuiv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexParameterIiv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetTexParameterIiv(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetTexParameterIuiv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetTexParameterIuiv(target, pname, params);
			checkError();
		}
		
		/**
		 * The typed clear calls name the buffer and draw buffer index and forward the clear values
		 * as given.
		 */
		@Override
		public void glClearBufferiv(int buffer, int drawbuffer, int[] value)
		{
			checkContext();
			gl.glClearBufferiv(buffer, drawbuffer, value);
			checkError();
		}
		
		@Override
		public void glClearBufferuiv(int buffer, int drawbuffer, int[] value)
		{
			checkContext();
			gl.glClearBufferuiv(buffer, drawbuffer, value);
			checkError();
		}
		
		@Override
		public void glClearBufferfv(int buffer, int drawbuffer, float[] value)
		{
			checkContext();
			gl.glClearBufferfv(buffer, drawbuffer, value);
			checkError();
		}
		
		@Override
		public void glClearBufferfi(int buffer, int drawbuffer, float d, int stencil)
		{
			checkContext();
			gl.glClearBufferfi(buffer, drawbuffer, d, stencil);
			checkError();
		}
		
		/**
		 * Instanced draws follow the same order as glDrawArrays: the draw is attempted, then
		 * errors are printed.
		 */
		@Override
		public void glDrawArraysInstanced(int mode, int first, int count, int primcount)
		{
			checkContext();
			gl.glDrawArraysInstanced(mode, first, count, primcount);
			checkError();
		}
		
		@Override
		public void glDrawElementsInstanced(int mode, int count, int type, byte[] indices, int primcount)
		{
			checkContext();
			gl.glDrawElementsInstanced(mode, count, type, indices, primcount);
			checkError();
		}
		
		@Override
		public void glTexBuffer(int target, int internalformat, int buffer)
		{
			checkContext();
			gl.glTexBuffer(target, internalformat, buffer);
			checkError();
		}
		
		@Override
		public void glPrimitiveRestartIndex(int index)
		{
			checkContext();
			gl.glPrimitiveRestartIndex(index);
			checkError();
		}
		
		/**
		 * 64-bit results are written into the caller's long array in place.
		 */
		@Override
		public void glGetInteger64i_v(int target, int index, long[] data)
		{
			checkContext();
			gl.glGetInteger64i_v(target, index, data);
			checkError();
		}
		
		@Override
		public void glGetBufferParameteri64v(int target, int pname, long[] params)
		{
			checkContext();
			gl.glGetBufferParameteri64v(target, pname, params);
			checkError();
		}
		
		@Override
		public void glFramebufferTexture(int target, int attachment, int texture, int level)
		{
			checkContext();
			gl.glFramebufferTexture(target, attachment, texture, level);
			checkError();
		}
		
		@Override
		public void glVertexAttribDivisor(int index, int divisor)
		{
			checkContext();
			gl.glVertexAttribDivisor(index, divisor);
			checkError();
		}
		
		@Override
		public void glMinSampleShading(float value)
		{
			checkContext();
			gl.glMinSampleShading(value);
			checkError();
		}
		
		@Override
		public void glBlendEquationi(int buf, int mode)
		{
			checkContext();
			gl.glBlendEquationi(buf, mode);
			checkError();
		}
		
		@Override
		public void glBlendEquationSeparatei(int buf, int modeRGB, int modeAlpha)
		{
			checkContext();
			gl.glBlendEquationSeparatei(buf, modeRGB, modeAlpha);
			checkError();
		}
		
		@Override
		public void glBlendFunci(int buf, int src, int dst)
		{
			checkContext();
			gl.glBlendFunci(buf, src, dst);
			checkError();
		}
		
		@Override
		public void glBlendFuncSeparatei(int buf, int srcRGB, int dstRGB, int srcAlpha, int dstAlpha)
		{
			checkContext();
			gl.glBlendFuncSeparatei(buf, srcRGB, dstRGB, srcAlpha, dstAlpha);
			checkError();
		}
		
		/**
		 * The object predicates in this group save their answer before draining and return it
		 * unchanged.
		 */
		@Override
		public boolean glIsRenderbuffer(int renderbuffer)
		{
			checkContext();
			boolean r = gl.glIsRenderbuffer(renderbuffer);
			checkError();
			return r;
		}
		
		@Override
		public void glBindRenderbuffer(int target, int renderbuffer)
		{
			checkContext();
			gl.glBindRenderbuffer(target, renderbuffer);
			checkError();
		}
		
		@Override
		public void glDeleteRenderbuffers(int n, int[] renderbuffers)
		{
			checkContext();
			gl.glDeleteRenderbuffers(n, renderbuffers);
			checkError();
		}
		
		@Override
		public void glGenRenderbuffers(int n, int[] renderbuffers)
		{
			checkContext();
			gl.glGenRenderbuffers(n, renderbuffers);
			checkError();
		}
		
		@Override
		public void glRenderbufferStorage(int target, int internalformat, int w, int h)
		{
			checkContext();
			gl.glRenderbufferStorage(target, internalformat, w, h);
			checkError();
		}
		
		@Override
		public void glGetRenderbufferParameteriv(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetRenderbufferParameteriv(target, pname, params);
			checkError();
		}
		
		@Override
		public boolean glIsFramebuffer(int framebuffer)
		{
			checkContext();
			boolean r = gl.glIsFramebuffer(framebuffer);
			checkError();
			return r;
		}
		
		/**
		 * The framebuffer binding is not tracked here, so glCheckFramebufferStatus and attachment
		 * calls act on gl's current binding.
		 */
		@Override
		public void glBindFramebuffer(int target, int framebuffer)
		{
			checkContext();
			gl.glBindFramebuffer(target, framebuffer);
			checkError();
		}
		
		@Override
		public void glDeleteFramebuffers(int n, int[] framebuffers)
		{
			checkContext();
			gl.glDeleteFramebuffers(n, framebuffers);
			checkError();
		}
		
		@Override
		public void glGenFramebuffers(int n, int[] framebuffers)
		{
			checkContext();
			gl.glGenFramebuffers(n, framebuffers);
			checkError();
		}
		
		/**
		 * An incomplete framebuffer is reported through the returned status, not as a GL error, so
		 * it produces no printed line here.
		 */
		@Override
		public int glCheckFramebufferStatus(int target)
		{
			checkContext();
			int r = gl.glCheckFramebufferStatus(target);
			checkError();
			return r;
		}
		
		@Override
		public void glFramebufferTexture1D(int target, int attachment, int textarget, int texture, int level)
		{
			checkContext();
			gl.glFramebufferTexture1D(target, attachment, textarget, texture, level);
			checkError();
		}
		
		@Override
		public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level)
		{
			checkContext();
			gl.glFramebufferTexture2D(target, attachment, textarget, texture, level);
			checkError();
		}
		
		@Override
		public void glFramebufferTexture3D(int target, int attachment, int textarget, int texture, int level, int zoff)
		{
			checkContext();
			gl.glFramebufferTexture3D(target, attachment, textarget, texture, level, zoff);
			checkError();
		}
		
		@Override
		public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer)
		{
			checkContext();
			gl.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
			checkError();
		}
		
		@Override
		public void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, int[] params)
		{
			checkContext();
			gl.glGetFramebufferAttachmentParameteriv(target, attachment, pname, params);
			checkError();
		}
		
		/**
		 * Mipmap generation errors, such as an invalid target, appear only as printed lines after
		 * the call.
		 */
		@Override
		public void glGenerateMipmap(int target)
		{
			checkContext();
			gl.glGenerateMipmap(target);
			checkError();
		}
		
		/**
		 * The source and destination rectangles, mask and filter are forwarded unchanged.
		 */
		@Override
		public void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter)
		{
			checkContext();
			gl.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
			checkError();
		}
		
		/**
		 * samples is forwarded as given, with no clamp against any limit in this wrapper.
		 */
		@Override
		public void glRenderbufferStorageMultisample(int target, int samples, int internalformat, int w, int h)
		{
			checkContext();
			gl.glRenderbufferStorageMultisample(target, samples, internalformat, w, h);
			checkError();
		}
		
		@Override
		public void glFramebufferTextureLayer(int target, int attachment, int texture, int level, int layer)
		{
			checkContext();
			gl.glFramebufferTextureLayer(target, attachment, texture, level, layer);
			checkError();
		}
		
		/**
		 * The ARB attribute setters below mirror the core ones name for name, forwarding each
		 * value unchanged to the ARB method on gl.
		 */
		@Override
		public void glVertexAttrib1dARB(int index, double x)
		{
			checkContext();
			gl.glVertexAttrib1dARB(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1dvARB(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib1dvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1fARB(int index, float x)
		{
			checkContext();
			gl.glVertexAttrib1fARB(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1fvARB(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib1fvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1sARB(int index, short x)
		{
			checkContext();
			gl.glVertexAttrib1sARB(index, x);
			checkError();
		}
		
		@Override
		public void glVertexAttrib1svARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib1svARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2dARB(int index, double x, double y)
		{
			checkContext();
			gl.glVertexAttrib2dARB(index, x, y);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2dvARB(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib2dvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2fARB(int index, float x, float y)
		{
			checkContext();
			gl.glVertexAttrib2fARB(index, x, y);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2fvARB(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib2fvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2sARB(int index, short x, short y)
		{
			checkContext();
			gl.glVertexAttrib2sARB(index, x, y);
			checkError();
		}
		
		@Override
		public void glVertexAttrib2svARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib2svARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3dARB(int index, double x, double y, double z)
		{
			checkContext();
			gl.glVertexAttrib3dARB(index, x, y, z);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3dvARB(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib3dvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3fARB(int index, float x, float y, float z)
		{
			checkContext();
			gl.glVertexAttrib3fARB(index, x, y, z);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3fvARB(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib3fvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3sARB(int index, short x, short y, short z)
		{
			checkContext();
			gl.glVertexAttrib3sARB(index, x, y, z);
			checkError();
		}
		
		@Override
		public void glVertexAttrib3svARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib3svARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NbvARB(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4NbvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NivARB(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4NivARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NsvARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4NsvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NubARB(int index, byte x, byte y, byte z, byte w)
		{
			checkContext();
			gl.glVertexAttrib4NubARB(index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NubvARB(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4NubvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NuivARB(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4NuivARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4NusvARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4NusvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4bvARB(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4bvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4dARB(int index, double x, double y, double z, double w)
		{
			checkContext();
			gl.glVertexAttrib4dARB(index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4dvARB(int index, double[] v)
		{
			checkContext();
			gl.glVertexAttrib4dvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4fARB(int index, float x, float y, float z, float w)
		{
			checkContext();
			gl.glVertexAttrib4fARB(index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4fvARB(int index, float[] v)
		{
			checkContext();
			gl.glVertexAttrib4fvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4ivARB(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4ivARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4sARB(int index, short x, short y, short z, short w)
		{
			checkContext();
			gl.glVertexAttrib4sARB(index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4svARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4svARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4ubvARB(int index, byte[] v)
		{
			checkContext();
			gl.glVertexAttrib4ubvARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4uivARB(int index, int[] v)
		{
			checkContext();
			gl.glVertexAttrib4uivARB(index, v);
			checkError();
		}
		
		@Override
		public void glVertexAttrib4usvARB(int index, short[] v)
		{
			checkContext();
			gl.glVertexAttrib4usvARB(index, v);
			checkError();
		}
		
		/**
		 * The ARB pointer setter takes a byte array, unlike the core form's int offset.
		 */
		@Override
		public void glVertexAttribPointerARB(int index, int size, int type, byte normalized, int stride, byte[] pointer)
		{
			checkContext();
			gl.glVertexAttribPointerARB(index, size, type, normalized, stride, pointer);
			checkError();
		}
		
		@Override
		public void glEnableVertexAttribArrayARB(int index)
		{
			checkContext();
			gl.glEnableVertexAttribArrayARB(index);
			checkError();
		}
		
		@Override
		public void glDisableVertexAttribArrayARB(int index)
		{
			checkContext();
			gl.glDisableVertexAttribArrayARB(index);
			checkError();
		}
		
		/**
		 * The program text is a byte array of len bytes, forwarded without decoding.
		 */
		@Override
		public void glProgramStringARB(int target, int format, int len, byte[] source)
		{
			checkContext();
			gl.glProgramStringARB(target, format, len, source);
			checkError();
		}
		
		@Override
		public void glBindProgramARB(int target, int program)
		{
			checkContext();
			gl.glBindProgramARB(target, program);
			checkError();
		}
		
		@Override
		public void glDeleteProgramsARB(int n, int[] programs)
		{
			checkContext();
			gl.glDeleteProgramsARB(n, programs);
			checkError();
		}
		
		@Override
		public void glGenProgramsARB(int n, int[] programs)
		{
			checkContext();
			gl.glGenProgramsARB(n, programs);
			checkError();
		}
		
		@Override
		public void glProgramEnvParameter4dARB(int target, int index, double x, double y, double z, double w)
		{
			checkContext();
			gl.glProgramEnvParameter4dARB(target, index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glProgramEnvParameter4dvARB(int target, int index, double[] params)
		{
			checkContext();
			gl.glProgramEnvParameter4dvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glProgramEnvParameter4fARB(int target, int index, float x, float y, float z, float w)
		{
			checkContext();
			gl.glProgramEnvParameter4fARB(target, index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glProgramEnvParameter4fvARB(int target, int index, float[] params)
		{
			checkContext();
			gl.glProgramEnvParameter4fvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glProgramLocalParameter4dARB(int target, int index, double x, double y, double z, double w)
		{
			checkContext();
			gl.glProgramLocalParameter4dARB(target, index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glProgramLocalParameter4dvARB(int target, int index, double[] params)
		{
			checkContext();
			gl.glProgramLocalParameter4dvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glProgramLocalParameter4fARB(int target, int index, float x, float y, float z, float w)
		{
			checkContext();
			gl.glProgramLocalParameter4fARB(target, index, x, y, z, w);
			checkError();
		}
		
		@Override
		public void glProgramLocalParameter4fvARB(int target, int index, float[] params)
		{
			checkContext();
			gl.glProgramLocalParameter4fvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glGetProgramEnvParameterdvARB(int target, int index, double[] params)
		{
			checkContext();
			gl.glGetProgramEnvParameterdvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glGetProgramEnvParameterfvARB(int target, int index, float[] params)
		{
			checkContext();
			gl.glGetProgramEnvParameterfvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glGetProgramLocalParameterdvARB(int target, int index, double[] params)
		{
			checkContext();
			gl.glGetProgramLocalParameterdvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glGetProgramLocalParameterfvARB(int target, int index, float[] params)
		{
			checkContext();
			gl.glGetProgramLocalParameterfvARB(target, index, params);
			checkError();
		}
		
		@Override
		public void glGetProgramivARB(int target, int pname, int[] params)
		{
			checkContext();
			gl.glGetProgramivARB(target, pname, params);
			checkError();
		}
		
		@Override
		public void glGetProgramStringARB(int target, int pname, byte[] source)
		{
			checkContext();
			gl.glGetProgramStringARB(target, pname, source);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribdvARB(int index, int pname, double[] params)
		{
			checkContext();
			gl.glGetVertexAttribdvARB(index, pname, params);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribfvARB(int index, int pname, float[] params)
		{
			checkContext();
			gl.glGetVertexAttribfvARB(index, pname, params);
			checkError();
		}
		
		@Override
		public void glGetVertexAttribivARB(int index, int pname, int[] params)
		{
			checkContext();
			gl.glGetVertexAttribivARB(index, pname, params);
			checkError();
		}
		
		/**
		 * This ARB query fills a single byte array, whereas the core variant takes an array of
		 * arrays.
		 */
		@Override
		public void glGetVertexAttribPointervARB(int index, int pname, byte[] pointer)
		{
			checkContext();
			gl.glGetVertexAttribPointervARB(index, pname, pointer);
			checkError();
		}
		
		@Override
		public boolean glIsProgramARB(int program)
		{
			checkContext();
			boolean r = gl.glIsProgramARB(program);
			checkError();
			return r;
		}
		
		@Override
		public void glActiveStencilFaceEXT(int face)
		{
			checkContext();
			gl.glActiveStencilFaceEXT(face);
			checkError();
		}
		
		@Override
		public void glDeleteObjectARB(int obj)
		{
			checkContext();
			gl.glDeleteObjectARB(obj);
			checkError();
		}
		
		/**
		 * The handle returned by gl is saved before the drain and returned unchanged.
		 */
		@Override
		public int glGetHandleARB(int pname)
		{
			checkContext();
			int r = gl.glGetHandleARB(pname);
			checkError();
			return r;
		}
		
		@Override
		public void glDetachObjectARB(int containerObj, int attachedObj)
		{
			checkContext();
			gl.glDetachObjectARB(containerObj, attachedObj);
			checkError();
		}
		
		/**
		 * The new shader object handle is captured before the drain; an error for this call is
		 * printed but not reflected in the return.
		 */
		@Override
		public int glCreateShaderObjectARB(int shaderType)
		{
			checkContext();
			int r = gl.glCreateShaderObjectARB(shaderType);
			checkError();
			return r;
		}
		
		@Override
		public void glShaderSourceARB(int shaderObj, int count, byte[] source, int[] length)
		{
			checkContext();
			gl.glShaderSourceARB(shaderObj, count, source, length);
			checkError();
		}
		
		@Override
		public void glCompileShaderARB(int shaderObj)
		{
			checkContext();
			gl.glCompileShaderARB(shaderObj);
			checkError();
		}
		
		/**
		 * The program object handle is captured before the drain and returned unchanged.
		 */
		@Override
		public int glCreateProgramObjectARB()
		{
			checkContext();
			int r = gl.glCreateProgramObjectARB();
			checkError();
			return r;
		}
		
		@Override
		public void glAttachObjectARB(int containerObj, int obj)
		{
			checkContext();
			gl.glAttachObjectARB(containerObj, obj);
			checkError();
		}
		
		@Override
		public void glLinkProgramARB(int programObj)
		{
			checkContext();
			gl.glLinkProgramARB(programObj);
			checkError();
		}
		
		@Override
		public void glUseProgramObjectARB(int programObj)
		{
			checkContext();
			gl.glUseProgramObjectARB(programObj);
			checkError();
		}
		
		@Override
		public void glValidateProgramARB(int programObj)
		{
			checkContext();
			gl.glValidateProgramARB(programObj);
			checkError();
		}
		
		@Override
		public void glUniform1fARB(int location, float v0)
		{
			checkContext();
			gl.glUniform1fARB(location, v0);
			checkError();
		}
		
		@Override
		public void glUniform2fARB(int location, float v0, float v1)
		{
			checkContext();
			gl.glUniform2fARB(location, v0, v1);
			checkError();
		}
		
		@Override
		public void glUniform3fARB(int location, float v0, float v1, float v2)
		{
			checkContext();
			gl.glUniform3fARB(location, v0, v1, v2);
			checkError();
		}
		
		@Override
		public void glUniform4fARB(int location, float v0, float v1, float v2, float v3)
		{
			checkContext();
			gl.glUniform4fARB(location, v0, v1, v2, v3);
			checkError();
		}
		
		@Override
		public void glUniform1iARB(int location, int v0)
		{
			checkContext();
			gl.glUniform1iARB(location, v0);
			checkError();
		}
		
		@Override
		public void glUniform2iARB(int location, int v0, int v1)
		{
			checkContext();
			gl.glUniform2iARB(location, v0, v1);
			checkError();
		}
		
		@Override
		public void glUniform3iARB(int location, int v0, int v1, int v2)
		{
			checkContext();
			gl.glUniform3iARB(location, v0, v1, v2);
			checkError();
		}
		
		@Override
		public void glUniform4iARB(int location, int v0, int v1, int v2, int v3)
		{
			checkContext();
			gl.glUniform4iARB(location, v0, v1, v2, v3);
			checkError();
		}
		
		@Override
		public void glUniform1fvARB(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform1fvARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform2fvARB(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform2fvARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform3fvARB(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform3fvARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform4fvARB(int location, int count, float[] value)
		{
			checkContext();
			gl.glUniform4fvARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform1ivARB(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform1ivARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform2ivARB(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform2ivARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform3ivARB(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform3ivARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniform4ivARB(int location, int count, int[] value)
		{
			checkContext();
			gl.glUniform4ivARB(location, count, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix2fvARB(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix2fvARB(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix3fvARB(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix3fvARB(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glUniformMatrix4fvARB(int location, int count, byte transpose, float[] value)
		{
			checkContext();
			gl.glUniformMatrix4fvARB(location, count, transpose, value);
			checkError();
		}
		
		@Override
		public void glGetObjectParameterfvARB(int obj, int pname, float[] params)
		{
			checkContext();
			gl.glGetObjectParameterfvARB(obj, pname, params);
			checkError();
		}
		
		@Override
		public void glGetObjectParameterivARB(int obj, int pname, int[] params)
		{
			checkContext();
			gl.glGetObjectParameterivARB(obj, pname, params);
			checkError();
		}
		
		@Override
		public void glGetInfoLogARB(int obj, int maxLength, int[] length, byte[] infoLog)
		{
			checkContext();
			gl.glGetInfoLogARB(obj, maxLength, length, infoLog);
			checkError();
		}
		
		@Override
		public void glGetAttachedObjectsARB(int containerObj, int maxCount, int[] count, int[] obj)
		{
			checkContext();
			gl.glGetAttachedObjectsARB(containerObj, maxCount, count, obj);
			checkError();
		}
		
		/**
		 * As with the core lookup, the location is saved before the drain and returned as gl
		 * produced it.
		 */
		@Override
		public int glGetUniformLocationARB(int programObj, byte[] name)
		{
			checkContext();
			int r = gl.glGetUniformLocationARB(programObj, name);
			checkError();
			return r;
		}
		
		@Override
		public void glGetActiveUniformARB(int programObj, int index, int maxLength, int[] length, int[] size, int[] type, byte[] name)
		{
			checkContext();
			gl.glGetActiveUniformARB(programObj, index, maxLength, length, size, type, name);
			checkError();
		}
		
		@Override
		public void glGetUniformfvARB(int programObj, int location, float[] params)
		{
			checkContext();
			gl.glGetUniformfvARB(programObj, location, params);
			checkError();
		}
		
		@Override
		public void glGetUniformivARB(int programObj, int location, int[] params)
		{
			checkContext();
			gl.glGetUniformivARB(programObj, location, params);
			checkError();
		}
		
		@Override
		public void glGetShaderSourceARB(int obj, int maxLength, int[] length, byte[] source)
		{
			checkContext();
			gl.glGetShaderSourceARB(obj, maxLength, length, source);
			checkError();
		}
		
		/**
		 * The SGIS filter function calls forward their point arrays unchanged, alongside their
		 * counts.
		 */
		@Override
		public void glDetailTexFuncSGIS(int target, int n, float[] points)
		{
			checkContext();
			gl.glDetailTexFuncSGIS(target, n, points);
			checkError();
		}
		
		@Override
		public void glGetDetailTexFuncSGIS(int target, float[] points)
		{
			checkContext();
			gl.glGetDetailTexFuncSGIS(target, points);
			checkError();
		}
		
		@Override
		public void glProgramParameteriARB(int program, int pname, int value)
		{
			checkContext();
			gl.glProgramParameteriARB(program, pname, value);
			checkError();
		}
		
		/**
		 * The ARB framebuffer texture calls forward to their own gl methods, separate from the
		 * core ones above.
		 */
		@Override
		public void glFramebufferTextureARB(int target, int attachment, int texture, int level)
		{
			checkContext();
			gl.glFramebufferTextureARB(target, attachment, texture, level);
			checkError();
		}
		
		@Override
		public void glFramebufferTextureLayerARB(int target, int attachment, int texture, int level, int layer)
		{
			checkContext();
			gl.glFramebufferTextureLayerARB(target, attachment, texture, level, layer);
			checkError();
		}
		
		@Override
		public void glFramebufferTextureFaceARB(int target, int attachment, int texture, int level, int face)
		{
			checkContext();
			gl.glFramebufferTextureFaceARB(target, attachment, texture, level, face);
			checkError();
		}
		
		@Override
		public void glPointParameterfARB(int pname, float param)
		{
			checkContext();
			gl.glPointParameterfARB(pname, param);
			checkError();
		}
		
		@Override
		public void glPointParameterfvARB(int pname, float[] param)
		{
			checkContext();
			gl.glPointParameterfvARB(pname, param);
			checkError();
		}
		
		/**
		 * The NV point parameter setters forward pname and value unchanged.
		 */
		@Override
		public void glPointParameteriNV(int pname, int param)
		{
			checkContext();
			gl.glPointParameteriNV(pname, param);
			checkError();
		}
		
		@Override
		public void glPointParameterivNV(int pname, int[] params)
		{
			checkContext();
			gl.glPointParameterivNV(pname, params);
			checkError();
		}
		
		@Override
		public void glPolygonOffsetEXT(float factor, float bias)
		{
			checkContext();
			gl.glPolygonOffsetEXT(factor, bias);
			checkError();
		}
		
		@Override
		public void glPrimitiveRestartNV()
		{
			checkContext();
			gl.glPrimitiveRestartNV();
			checkError();
		}
		
		@Override
		public void glPrimitiveRestartIndexNV(int index)
		{
			checkContext();
			gl.glPrimitiveRestartIndexNV(index);
			checkError();
		}
		
		@Override
		public void glProgramParameteriEXT(int program, int pname, int value)
		{
			checkContext();
			gl.glProgramParameteriEXT(program, pname, value);
			checkError();
		}
		
		@Override
		public void glSharpenTexFuncSGIS(int target, int n, float[] points)
		{
			checkContext();
			gl.glSharpenTexFuncSGIS(target, n, points);
			checkError();
		}
		
		@Override
		public void glGetSharpenTexFuncSGIS(int target, float[] points)
		{
			checkContext();
			gl.glGetSharpenTexFuncSGIS(target, points);
			checkError();
		}
		
		/**
		 * Front and back functions are given separately here, unlike the NV variant, which takes a
		 * face.
		 */
		@Override
		public void glStencilFuncSeparateATI(int frontfunc, int backfunc, int ref, int mask)
		{
			checkContext();
			gl.glStencilFuncSeparateATI(frontfunc, backfunc, ref, mask);
			checkError();
		}
		
		@Override
		public void glGetTexFilterFuncSGIS(int target, int filter, float[] weights)
		{
			checkContext();
			gl.glGetTexFilterFuncSGIS(target, filter, weights);
			checkError();
		}
		
		@Override
		public void glTexFilterFuncSGIS(int target, int filter, int n, float[] weights)
		{
			checkContext();
			gl.glTexFilterFuncSGIS(target, filter, n, weights);
			checkError();
		}
		
		/**
		 * binary and len are forwarded in that order, with no check of len against binary.length.
		 */
		@Override
		public void glProgramBinary(int program, int format, byte[] binary, int len)
		{
			checkContext();
			gl.glProgramBinary(program, format, binary, len);
			checkError();
		}
		
		/**
		 * len, format and buf are each filled in place by the wrapped call.
		 */
		@Override
		public void glGetProgramBinary(int program, int size, int[] len, int[] format, byte[] buf)
		{
			checkContext();
			gl.glGetProgramBinary(program, size, len, format, buf);
			checkError();
		}
		
		/**
		 * The vertex array binding is not tracked; pointer setters act on gl's current binding.
		 */
		@Override
		public void glBindVertexArray(int array)
		{
			checkContext();
			gl.glBindVertexArray(array);
			checkError();
		}
		
		@Override
		public void glDeleteVertexArrays(int n, int[] arrays)
		{
			checkContext();
			gl.glDeleteVertexArrays(n, arrays);
			checkError();
		}
		
		@Override
		public void glGenVertexArrays(int n, int[] arrays)
		{
			checkContext();
			gl.glGenVertexArrays(n, arrays);
			checkError();
		}
		
		@Override
		public boolean glIsVertexArray(int array)
		{
			checkContext();
			boolean r = gl.glIsVertexArray(array);
			checkError();
			return r;
		}
		
		@Override
		public void glProvokingVertexEXT(int mode)
		{
			checkContext();
			gl.glProvokingVertexEXT(mode);
			checkError();
		}
		
		/**
		 * The NV program calls forward target, id and parameter arrays as given.
		 */
		@Override
		public void glExecuteProgramNV(int target, int id, float[] params)
		{
			checkContext();
			gl.glExecuteProgramNV(target, id, params);
			checkError();
		}
		
		@Override
		public void glRequestResidentProgramsNV(int n, int[] programs)
		{
			checkContext();
			gl.glRequestResidentProgramsNV(n, programs);
			checkError();
		}
		
		@Override
		public void glLoadProgramNV(int target, int id, int len, byte[] program)
		{
			checkContext();
			gl.glLoadProgramNV(target, id, len, program);
			checkError();
		}
		
		@Override
		public void glProgramParameter4dvNV(int target, int index, double[] params)
		{
			checkContext();
			gl.glProgramParameter4dvNV(target, index, params);
			checkError();
		}
		
		@Override
		public void glProgramParameter4fvNV(int target, int index, float[] params)
		{
			checkContext();
			gl.glProgramParameter4fvNV(target, index, params);
			checkError();
		}
		
		@Override
		public void glProgramParameters4dvNV(int target, int index, int num, double[] params)
		{
			checkContext();
			gl.glProgramParameters4dvNV(target, index, num, params);
			checkError();
		}
		
		@Override
		public void glProgramParameters4fvNV(int target, int index, int num, float[] params)
		{
			checkContext();
			gl.glProgramParameters4fvNV(target, index, num, params);
			checkError();
		}
		
		@Override
		public void glTrackMatrixNV(int target, int address, int matrix, int transform)
		{
			checkContext();
			gl.glTrackMatrixNV(target, address, matrix, transform);
			checkError();
		}
		
		/**
		 * The residency answer is saved before the drain, and buf is filled in place by the
		 * wrapped call.
		 */
		@Override
		public boolean glAreProgramsResidentNV(int n, int[] programs, byte[] buf)
		{
			checkContext();
			boolean r = gl.glAreProgramsResidentNV(n, programs, buf);
			checkError();
			return r;
		}
		
		@Override
		public void glGetProgramivNV(int id, int pname, int[] retval)
		{
			checkContext();
			gl.glGetProgramivNV(id, pname, retval);
			checkError();
		}
		
		@Override
		public void glGetProgramStringNV(int id, int pname, byte[] program)
		{
			checkContext();
			gl.glGetProgramStringNV(id, pname, program);
			checkError();
		}
		
		@Override
		public void glGetTrackMatrixivNV(int target, int address, int pname, int[] params)
		{
			checkContext();
			gl.glGetTrackMatrixivNV(target, address, pname, params);
			checkError();
		}
		
		@Override
		public void glProgramNamedParameter4fvNV(int id, int len, byte[] name, float[] params)
		{
			checkContext();
			gl.glProgramNamedParameter4fvNV(id, len, name, params);
			checkError();
		}
		
		@Override
		public void glProgramNamedParameter4dvNV(int id, int len, byte[] name, double[] params)
		{
			checkContext();
			gl.glProgramNamedParameter4dvNV(id, len, name, params);
			checkError();
		}
		
		@Override
		public void glGetProgramNamedParameterfvNV(int id, int len, byte[] name, float[] params)
		{
			checkContext();
			gl.glGetProgramNamedParameterfvNV(id, len, name, params);
			checkError();
		}
		
		@Override
		public void glGetProgramNamedParameterdvNV(int id, int len, byte[] name, double[] params)
		{
			checkContext();
			gl.glGetProgramNamedParameterdvNV(id, len, name, params);
			checkError();
		}
		
		/**
		 * Lock and unlock are forwarded independently. The wrapper keeps no lock state, so an
		 * unmatched unlock appears only as a printed error, if gl raises one.
		 */
		@Override
		public void glLockArraysEXT(int first, int size)
		{
			checkContext();
			gl.glLockArraysEXT(first, size);
			checkError();
		}
		
		@Override
		public void glUnlockArraysEXT()
		{
			checkContext();
			gl.glUnlockArraysEXT();
			checkError();
		}
    }
