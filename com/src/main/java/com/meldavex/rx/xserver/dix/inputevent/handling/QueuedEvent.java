/*
 * Wraps one input event that QueuedEvents holds back for a frozen device, together with the
 * device, its screen, a wrap count and whether the device's keys go through XTEST. QueuedEvents
 * builds these, and when it merges a new motion event into the last queued one it updates that
 * entry's event and wrap count in place. Equality and hashing ignore device and screen.
 */
package com.meldavex.rx.xserver.dix.inputevent.handling;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.eventprocessor.NativeKeyHandlingXTEST;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QueuedEvent implements Serializable {
	@OmitFromEqualsAndHashCode
	private final DeviceInt device;
	@OmitFromEqualsAndHashCode 
	private final IScreen screen;
	/**
	 * Not final because setnWraps refreshes it when a later motion event is merged into this
	 * queued one.
	 */
	private long nWraps;
	@NotNull
	private final KeyButtonPointerEvent event;
	private final boolean xtestKeyEvent;
	
	@SuppressWarnings("javadoc")
	public QueuedEvent(@NotNull final DeviceInt device, final IScreen screen, final long nWraps, @NotNull final KeyButtonPointerEvent event) {
		this.device = device;
		this.screen = screen;
		this.nWraps = nWraps;
		this.event = event;
		// remembers whether the device's keys are handled through XTEST
		this.xtestKeyEvent = device.hasKey() && device.getKey().getNativeKeyHandling() instanceof NativeKeyHandlingXTEST;
	}

	@SuppressWarnings("javadoc")
	public DeviceInt getDevice() {
		return device;
	}

	@SuppressWarnings("javadoc")
	public IScreen getScreen() {
		return screen;
	}

	@SuppressWarnings("javadoc")
	public long getnWraps() {
		return nWraps;
	}

	@SuppressWarnings("javadoc")
	public void setnWraps(final long nWraps) {
		this.nWraps = nWraps;
	}

	@SuppressWarnings("javadoc")
	public @NotNull KeyButtonPointerEvent getEvent() {
		return event;
	}
	
	public boolean isXTestKeyEvent() {
		return xtestKeyEvent;
	}
	
	/**
	 * Default serialization writes and reads all non-transient fields as declared, including
	 * device and screen.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		 out.defaultWriteObject();
	}
	
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	@SuppressWarnings("javadoc")
	@Override
	public boolean equals(final @Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final QueuedEvent other = (QueuedEvent) obj;
        // Uses the same three fields as hashCode, so equal objects always produce equal hashes.
        return nWraps == other.nWraps &&
               xtestKeyEvent == other.xtestKeyEvent &&
               event.equals(other.event);
	}

    @SuppressWarnings("javadoc")
    @Override
    public int hashCode() {
        // Folds the 64-bit count into an int by XORing its halves, for example nWraps = 2^32 + 5
        // gives 1 ^ 5 = 4.
        int result = (int) (nWraps ^ (nWraps >>> 32));
        result = 31 * result + (xtestKeyEvent ? 1 : 0);
        result = 31 * result + event.hashCode();
        return result;
    }
}
