/*
 * Holds the per-context GLX state that request handlers read and change under this object's
 * monitor. This state covers the current, realized, framebuffer-bound and temporary flags, the
 * glBegin/glEnd counter, the active draw buffer and pooled direct buffers for feedback and
 * selection results. The constructor fixes the client byte order and then calls init, which can be
 * called again to reset the state for new surface attributes. Each feedback or select buffer is
 * checked out of the shared DirectByteBufferPool by its setter and returned by the matching
 * release method.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GLXContextThreadData
{
	/**
	 * The draw buffer is set here and then overwritten by init. The realized flag is set only
	 * here, so a later init call keeps it.
	 */
	public GLXContextThreadData (ByteOrder clientByteOrder, @NotNull GLXSurfaceAttributes surfaceAttribs)
	{
		this.currentDrawBuffer = GLConstants.GL_BACK.getValue ();
		this.clientByteOrder = clientByteOrder;
		this.realized = false;
		init (surfaceAttribs);
	}

	/**
	 * Picks GL_BACK for double-buffered surfaces and GL_FRONT otherwise. It clears the flags and
	 * the begin/end counter and drops the buffer references, but leaves realized and the client
	 * byte order as they were.
	 */
	public synchronized void init (@NotNull GLXSurfaceAttributes surfaceAttribs)
	{
		this.doubleBuffer = surfaceAttribs.isDoubleBuffered ();
		this.currentDrawBuffer = (this.doubleBuffer) ? GLConstants.GL_BACK.getValue () : GLConstants.GL_FRONT.getValue ();
		this.current = false;
		this.fbBound = false;
		this.feedbackByteBuf = null;
		this.feedbackBuf = null;
		this.selectByteBuf = null;
		this.selectBuf = null;
		this.betweenBeginEnd = 0;
		isTemporary = false;
	}

	public synchronized int getBetweenBeginEnd ()
	{
		return betweenBeginEnd;
	}

	public synchronized void setBetweenBeginEnd (int betweenBeginEnd)
	{
		this.betweenBeginEnd = betweenBeginEnd;
	}

	public synchronized ByteOrder getClientByteOrder ()
	{
		return clientByteOrder;
	}

	@Nullable
	public synchronized FloatBuffer getFeedbackBuf ()
	{
		return feedbackBuf;
	}
	@Nullable
	public synchronized IntBuffer getSelectBuf ()
	{
		return selectBuf;
	}

	public synchronized boolean isCurrent ()
	{
		return current;
	}

	public synchronized void setCurrent (boolean val)
	{
		this.current = val;
	}

	public synchronized boolean isFBBound ()
	{
		return fbBound;
	}

	public synchronized void setFbBound (boolean val)
	{
		this.fbBound = val;
	}

	public synchronized boolean isRealized ()
	{
		return realized;
	}

	public synchronized void setRealized (boolean val)
	{
		this.realized = val;
	}

	/**
	 * Only zero counts as outside a begin/end pair; any other value, including a negative one,
	 * counts as inside.
	 */
	public synchronized boolean isNotBetweenBeginEnd ()
	{
		return betweenBeginEnd == 0;
	}

	/**
	 * The size counts elements, and shifting left by two turns it into bytes at four per float, so
	 * 256 floats check out 1024 bytes. Any earlier buffer is returned first, so at most one is
	 * held at a time. Native order makes the float view match the host's layout.
	 */
	public synchronized void setFeedbackBuf (int size)
	{
		releaseFeedbackBuf ();
		feedbackByteBuf = DirectByteBufferPool.getInstance ().checkOut (size << 2);
		feedbackByteBuf.order (ByteOrder.nativeOrder ());
		feedbackBuf = feedbackByteBuf.asFloatBuffer ();
	}

	/**
	 * Does nothing when no buffer is checked out. The float view is dropped before checkIn, so
	 * this object keeps no path to the pooled memory.
	 */
	public synchronized void releaseFeedbackBuf ()
	{
		if (feedbackByteBuf != null)
		{
			feedbackBuf = null; // todo: clear?
			DirectByteBufferPool.getInstance ().checkIn (feedbackByteBuf);
			feedbackByteBuf = null;
		}
	}

	/**
	 * Works like setFeedbackBuf with an int view, so 100 ints check out 400 bytes, and any earlier
	 * select buffer is returned first.
	 */
	public synchronized void setSelectBuf (int size)
	{
		releaseSelectBuf ();
		selectByteBuf = DirectByteBufferPool.getInstance ().checkOut (size << 2);
		selectByteBuf.order (ByteOrder.nativeOrder ());
		selectBuf = selectByteBuf.asIntBuffer ();
	}

	public synchronized void releaseSelectBuf ()
	{
		if (selectByteBuf != null)
		{
			selectBuf = null; // todo: clear?
			DirectByteBufferPool.getInstance ().checkIn (selectByteBuf);
			selectByteBuf = null;
		}
	}

	public synchronized void setCurrentDrawBuffer (int currentDrawBuffer)
	{
		this.currentDrawBuffer = currentDrawBuffer;
	}

	/**
	 * A single-buffered context returns false here even after setCurrentDrawBuffer has set
	 * GL_BACK.
	 */
	public synchronized boolean isCurrentBufferBack ()
	{
		return doubleBuffer && (currentDrawBuffer == GLConstants.GL_BACK.getValue ());
	}

	public synchronized void setTemporary (boolean temporary)
	{
		isTemporary = temporary;
	}

	public synchronized boolean isTemporary ()
	{
		return isTemporary;
	}

	private int currentDrawBuffer;
	private boolean doubleBuffer;
	private boolean current;
	private boolean realized;
	private int betweenBeginEnd;
	private boolean fbBound;
	private final ByteOrder clientByteOrder;
	@Nullable
	private ByteBuffer feedbackByteBuf;
	@Nullable
	private FloatBuffer feedbackBuf;
	@Nullable
	private ByteBuffer selectByteBuf;
	@Nullable
	private IntBuffer selectBuf;
	private boolean isTemporary;
}
