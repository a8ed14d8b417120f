package com.meldavex.rx.xserver.dix.inputevent.handling;

import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A queue of events for devices which have been frozen by a grab.
 */
public class QueuedEvents implements Serializable {
	@NotNull
	protected final TimeStamp currentTime;
	@Nullable
	protected final Sprite	sprite;
	@NotNull
	protected final List<QueuedEvent> syncEvents;
	
	@SuppressWarnings("javadoc")
	public QueuedEvents(@NotNull final TimeStamp currentTime, @Nullable final Sprite sprite) {
		this.currentTime = currentTime;
		this.sprite = sprite;
		this.syncEvents = new LinkedList<QueuedEvent>();
	}
	
	/**
	 * Enqueue an event for a frozen device.<br>
	 * Squashes sequential motion events into one event.
	 * 
	 * @param ev The event to enqueue.  Note that this will not get queued directly, this
	 * will create a QueuedEvent to wrap it.
	 * @param device The device to enqueue the event for
	 */
	public void enqueueEvent(final KeyButtonPointerEvent ev, final DeviceInt device) {
		// sprite may be null at construction but is required here. The hot spot is updated and the
		// screen is read from it.
		assert sprite != null;
		
		QueuedEvent qeLast = syncEvents.size() == 0 ? null : syncEvents.get(syncEvents.size() - 1);

		/* A motion event following a motion event on the same screen updates the queued one. */
		if (ev instanceof MotionNotifyEvent) {
			final MotionNotifyEvent motionEvent = (MotionNotifyEvent) ev;
			// The physical hot spot moves for every motion event, including ones that get
			// squashed.
			sprite.setHotPhys( new HotSpot(motionEvent.getRoot().getScreen(), motionEvent.getAbsoluteRootX(), motionEvent.getAbsoluteRootY()));
			// Merges only when the last queued event is a motion on the new event's screen.
			// Location and time are overwritten in place; the queued event keeps its device and
			// its queue position.
			if (qeLast != null && qeLast.getEvent() instanceof MotionNotifyEvent && qeLast.getScreen() == sprite.getHotPhys().getScreen()) {
				MotionNotifyEvent mne = (MotionNotifyEvent) qeLast.getEvent();
				mne.setRootLocation(motionEvent.getRootLocation());
				mne.setTime(motionEvent.getTime());
				qeLast.setnWraps(currentTime.getNWraps());
				return;
			}
		}
		// Non-motion events, or a motion after another kind, are appended with the screen of the
		// current physical hot spot.
		final QueuedEvent qe = new QueuedEvent(device, sprite.getHotPhys().getScreen(), currentTime.getNWraps(), ev);
		syncEvents.add(qe);
	}
	
	public boolean isEmpty() {
	    return syncEvents.isEmpty();	
	}
	
	/**
	 * Remove and return the oldest event in the queue whose device is not frozen
	 * 
	 * @return The oldest such event, or null if there is none
	 */
	public @Nullable QueuedEvent getOldestUnfrozenEvent() {
		// Scans in FIFO order. Events of frozen devices stay queued, so a later event of another
		// device may be returned first.
		Iterator<QueuedEvent> iter = syncEvents.iterator();
        
		while (iter.hasNext()) {
			QueuedEvent qe = iter.next();
			if(!qe.getDevice().isFrozen()) {
				iter.remove();
				return qe;
			}
		}
		return null;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		 out.defaultWriteObject();
	}
	
	private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();		
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueuedEvents that = (QueuedEvents) o;

        // syncEvents compares element by element, so queue order matters.
        return currentTime.equals(that.currentTime) &&
               (sprite != null ? sprite.equals(that.sprite) : that.sprite == null) &&
               syncEvents.equals(that.syncEvents);
    }

    @Override
    public int hashCode() {
        int result = currentTime.hashCode();
        result = 31 * result + (sprite != null ? sprite.hashCode() : 0);
        result = 31 * result + syncEvents.hashCode();
        return result;
    }
}
