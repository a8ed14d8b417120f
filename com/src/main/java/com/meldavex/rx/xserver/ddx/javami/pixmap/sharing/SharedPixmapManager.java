/*
 * Pools identical pixmap pixel buffers and returns private copies on unshare. Pixmaps queue their
 * ShareInfo through scheduleInspection. After start, a runnable on the accessor's executor wakes 5
 * s after each pass, pools entries that are due within a 30 ms window, and reschedules itself
 * until stop. Pooled buffers live in sharedBuffers, keyed by content with a reference count that
 * unshareDataBuffer decrements.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import com.meldavex.rx.xserver.ddx.javami.pixmap.DataBufferOperation;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SharedPixmapManager {
	private static final int WAKE_UP_SECS = 5;

	// upper bound for the time spent in a single inspection pass
	protected static final int MAX_INSPECTION_MILLIS = 30;

	private static final Logger logger = LogManager.getLogger();

	protected final LinkedList<ShareInfo> pendingList;
	/**
	 * Largest queue length seen at the start of any pass; stop logs it.
	 */
	protected int pendingListHighWater;
	protected final Map<SharedImageKey, SharedImageData> sharedBuffers;

	private final SharedPixmapManagerAccessor accessor;
	private final Runnable handlePendingList;

	protected enum RunState {
		NeverStarted,
		Running,
		Stopped,
	}
	/**
	 * The constructor starts in Stopped, so scheduleInspection refuses entries until start runs.
	 */
	protected RunState runState;

	public SharedPixmapManager(final SharedPixmapManagerAccessor accessor) {
		this.accessor = accessor;
		pendingList = new LinkedList<>();
		pendingListHighWater = 0;
		sharedBuffers = new HashMap<>();
		handlePendingList = new HandlePendingListRunnable();
		runState = RunState.Stopped;
	}

	public void start() {
		runState = RunState.Running;
		scheduleNextCheck();
	}

	protected void scheduleNextCheck() {
		accessor.execute(handlePendingList, WAKE_UP_SECS, TimeUnit.SECONDS);
	}

	public void stop() {
		runState = RunState.Stopped;
		logger.info("Shared pixmap inspection queue: high water = {}", pendingListHighWater);
	}

	/**
	 * Example: three identical pixmaps are pooled in turn. The first registers its own buffer with
	 * refCount 1, and the next two get that same buffer back and raise refCount to 3.
	 */
	public DataBuffer poolDataBuffer(final int width, final int height, final int depth, final DataBuffer pixBuffer) {
		DataBuffer result = pixBuffer;
		SharedImageKey key = SharedImageKey.build(width, height, depth, pixBuffer);
		SharedImageData data = sharedBuffers.get(key);
		if(data == null) {
			data = new SharedImageData(pixBuffer);
			sharedBuffers.put(key, data);
		} else {
			++data.refCount;
			result = data.dataBuffer;
		}

		return result;
	}

	public DataBuffer unshareDataBuffer(final int width, final int height, final int depth, final DataBuffer pixBuffer) {
		SharedImageKey key = SharedImageKey.build(width, height, depth, pixBuffer);
		SharedImageData data = sharedBuffers.get(key);
		if(data == null) {
			// the key has either changed (probably because pixels were manipulated), or was never put into the map
			for(Map.Entry<SharedImageKey, SharedImageData> entry : sharedBuffers.entrySet()) {
				if(entry.getKey().dataBuffer == pixBuffer) {
					// found the buffer, re-map the entry using the updated hash code
					data = sharedBuffers.remove(entry.getKey());
					sharedBuffers.put(key, data);
					logger.warn("A shared image was not found via hash lookup (size {}x{}x{}); the entry was repaired",
							width, height, depth);
					break;
				}
			}
			if(data == null) {
				logger.error("Could not locate a shared image (size {}x{}x{})", width, height, depth);
				// keep going
				return pixBuffer;
			}
		}
		--data.refCount;

		DataBuffer result;
		// Example: when refCount drops from 3 to 2, the caller gets a copy. When it drops to 0,
		// the entry is removed and the last user keeps the pooled buffer.
		if(data.refCount > 0) {
			// we cannot release this buffer as others are sharing this reference
			result = cloneBuffer(depth, data.dataBuffer);
		} else {
			result = data.dataBuffer;
			sharedBuffers.remove(key);
		}
		return result;
	}

	/**
	 * Copies getSize() elements of the buffer's first bank into a new buffer of the same element
	 * type.
	 */
	protected static DataBuffer cloneBuffer(final int depth, final DataBuffer buffer) {
		final AtomicReference<DataBuffer> bufferRef = new AtomicReference<>(null);
		new DataBufferOperation(depth, buffer) {
			@Override
			protected void onIntBuffer(final DataBufferInt buffer) {
				int size = buffer.getSize();
				DataBufferInt result = new DataBufferInt(size);
				System.arraycopy(buffer.getData(), 0, result.getData(), 0, size);
				bufferRef.set(result);
			}

			@Override
			protected void onShortBuffer(final DataBufferUShort buffer) {
				int size = buffer.getSize();
				DataBufferUShort result = new DataBufferUShort(size);
				System.arraycopy(buffer.getData(), 0, result.getData(), 0, size);
				bufferRef.set(result);
			}

			@Override
			protected void onByteBuffer(final DataBufferByte buffer) {
				int size = buffer.getSize();
				DataBufferByte result = new DataBufferByte(size);
				System.arraycopy(buffer.getData(), 0, result.getData(), 0, size);
				bufferRef.set(result);
			}
		}.run();
		return bufferRef.get();
	}

	public boolean scheduleInspection(ShareInfo pixmap) {
		boolean result = runState != RunState.Stopped;
		if(result) pendingList.add(pixmap);
		return result;
	}

	public boolean cancelInspection(ShareInfo pixmap) {
		// LinkedList.remove uses equals, which for ShareInfoEnabled compares the XID and sharing
		// state; onNotInspected runs even when nothing was removed.
		boolean result = pendingList.remove(pixmap);
		pixmap.onNotInspected();
		return result;
	}

	private class HandlePendingListRunnable implements Runnable {
		@Override
		public void run() {
			accessor.assertExecutorThread();

			// This is recorded before the Stopped check. That early return skips the finally, so a
			// stopped manager stops rescheduling.
			pendingListHighWater = Math.max(pendingListHighWater, pendingList.size());

			if(runState == RunState.Stopped) return;

			try {
				// Entries due up to 30 ms ahead count as ready. For example, an entry drawn at T
				// with no unshares is due at T+10000: a pass starting at T+5000 re-queues it, and
				// one starting at T+9970 or later pools it.
				final long endTime = accessor.getMilliTime() + MAX_INSPECTION_MILLIS;

				// iterate over current contents
				for(int count = pendingList.size(); count > 0; --count) {
					ShareInfo shareInfo = pendingList.removeFirst();
					if(shareInfo.getNextCheckTime() > endTime) {
						// not ready to be inspected yet; put it back at the end of the queue
						pendingList.add(shareInfo);
					} else if(shareInfo.isShareable() && shareInfo.getNextCheckTime() != 0) {
						shareInfo.onShared();
						shareInfo.setDataBuffer(poolDataBuffer(shareInfo.getWidth(), shareInfo.getHeight(), shareInfo.getDepth(), shareInfo
								.getDataBuffer()));
						// The time budget is checked only after a pooling, which leaves unvisited
						// entries queued for the next pass.
						if(accessor.getMilliTime() > endTime) return;
					} else {
						// set this objects property which also clears inspection data
						shareInfo.onNotInspected();
					}
				}
			} catch(Throwable t) {
				logger.warn("Pixmap sharing threw an unexpected exception", t);
				throw t;
			} finally {
				// Reschedules even when an entry threw, so one failure does not end inspection.
				scheduleNextCheck();
			}
		}
	}
}
