package com.meldavex.rx.bind.model.buffer.indirect;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.buffer.AbstractStringBuffer;
import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.model.buffer.StringBufferListener;
import com.meldavex.rx.bind.model.buffer.WeakStringBufferListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Indirection of an {@link com.meldavex.rx.bind.model.buffer.ObservableStringBuffer} to a {@link com.meldavex.rx.bind.presentation.value.Value}.
 * All methods delegate to the delegate StringBuffer. If the delegate StringBuffer changes, StringBuffer listeners are removed from the old StringBuffer, added
 * to the new StringBuffer, and have insert and remove events fired for the whole StringBuffer. That is, a removal of the whole StringBuffer is
 * fired first, followed by an insertion of the whole StringBuffer.
 * If the delegate becomes null, it is treated as an empty StringBuffer.
 *
 */
public class IndirectObservableStringBuffer extends AbstractStringBuffer {

    /**
     * Creates an indirect StringBuffer initialized to the given StringBuffer.
     *
     * @param buffer the StringBuffer to initialize with.
     * @return a StringBuffer initialized to the given StringBuffer.
     */
    public static IndirectObservableStringBuffer create(final ObservableStringBuffer buffer) {
        // The ValueHolder made here is kept only in a private field, so the delegate of the
        // returned buffer stays the given buffer.
        return new IndirectObservableStringBuffer(ValueHolder.<ObservableStringBuffer>create(buffer));
    }

    /**
     * Creates a StringBuffer indirect to the given Value.
     *
     * @param bufferHolder the Value this StringBuffer will delegate to.
     * @return a StringBuffer indirect to the given Value.
     */
    public static <BufferType extends ObservableStringBuffer> IndirectObservableStringBuffer create(final Value<BufferType> bufferHolder) {
        return new IndirectObservableStringBuffer(bufferHolder);
    }

    private final Value<? extends ObservableStringBuffer> bufferHolder;
    /**
     * Both listeners are registered only through weak wrappers. These strong fields keep them
     * alive exactly as long as this object lives.
     */
    private final PropertyChangeListener bufferHolderListener = new StringBufferHolderListener();
    private final StringBufferListener bufferListener = new MyStringBufferListener();
    /**
     * The wrapper of bufferListener on the current delegate. It is null whenever the holder
     * contains null.
     */
    private WeakStringBufferListener weakStringBufferListener;

    /**
     * Creates a StringBuffer indirect to the given Value.
     *
     * @param bufferHolder the Value this StringBuffer will delegate to.
     */
    protected <StringBufferType extends ObservableStringBuffer> IndirectObservableStringBuffer(final Value<StringBufferType> bufferHolder) {
        this.bufferHolder = bufferHolder;
        // Attached through a weak wrapper so the holder does not keep this object reachable.
        WeakPropertyChangeListener.add(bufferHolder, bufferHolderListener);
        ObservableStringBuffer buffer = bufferHolder.getValue();
        if (buffer != null) {
            // Only a non-null delegate gets a listener. Here getStringBuffer() returns the same
            // buffer that was just checked.
            weakStringBufferListener = WeakStringBufferListener.add(getStringBuffer(), bufferListener);
        }
    }

    /**
     * Returns the delegate StringBuffer.
     *
     * @return the delegate StringBuffer.
     */
    protected ObservableStringBuffer getStringBuffer() {
        // A null delegate reads as the empty buffer, so length() is 0.
        final ObservableStringBuffer value = bufferHolder.getValue();
        if (value == null) {
            return EmptyStringBuffer.getInstance();
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public int length() {
        return getStringBuffer().length();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return getStringBuffer().toString();
    }

    private final class StringBufferHolderListener implements PropertyChangeListener {
        public void propertyChange(final PropertyChangeEvent event) {
            ObservableStringBuffer oldStringBuffer = (ObservableStringBuffer) event.getOldValue();
            ObservableStringBuffer newStringBuffer = (ObservableStringBuffer) event.getNewValue();
            // Setting the holder to the same instance fires nothing.
            if (oldStringBuffer != newStringBuffer) {
                if (oldStringBuffer != null) {
                    // Detach from the old buffer before attaching to the new one, so the old
                    // buffer's later changes are no longer forwarded.
                    weakStringBufferListener.unregister();
                    weakStringBufferListener = null;
                } else {
                    // A null old delegate counts as empty, which gives a removal of length 0.
                    oldStringBuffer = EmptyStringBuffer.getInstance();
                }
                if (newStringBuffer != null) {
                    weakStringBufferListener = WeakStringBufferListener.add(newStringBuffer, bufferListener);
                } else {
                    newStringBuffer = EmptyStringBuffer.getInstance();
                }
                // Listeners see all old text removed and then all new text inserted, both at
                // offset 0. For example, "abc" replaced by "xy" fires removed(0, 3) and then
                // inserted(0, "xy").
                fireRemove(0, oldStringBuffer.length());
                fireInsert(0, newStringBuffer.toString());
            }
        }
    }

    private final class MyStringBufferListener implements StringBufferListener {
        public void inserted(final int offset, final String value) {
            // Delegate events are re-fired with unchanged offsets, because this buffer shows the
            // delegate's text position for position.
            fireInsert(offset, value);
        }

        public void removed(final int offset, final int length) {
            fireRemove(offset, length);
        }
    }
}
