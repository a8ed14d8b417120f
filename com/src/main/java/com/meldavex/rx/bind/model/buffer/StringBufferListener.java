package com.meldavex.rx.bind.model.buffer;

import java.util.EventListener;

/**
 * An EventListener for {@link com.meldavex.rx.bind.model.buffer.ObservableStringBuffer}. To add a
 * StringBufferListener to a StringBuffer, use the StringBuffer's {@link com.meldavex.rx.bind.model.buffer.ObservableStringBuffer#addStringBufferListener}.
 *
 */
public interface StringBufferListener extends EventListener {

    /**
     * Invoked after text was inserted into the StringBuffer.
     *
     * @param offset the position where the values were inserted. Refers to the StringBuffer as it is <em>after</em> the insert.
     * @param value  the non-null values inserted.
     */
    void inserted(int offset, String value);

    /**
     * Invoked after some text was removed from the StringBuffer.
     *
     * @param offset the position where the value was removed. Refers to the StringBuffer as it was just before the removal.
     * @param length the number of characters removed.
     */
    void removed(int offset, int length);

}
