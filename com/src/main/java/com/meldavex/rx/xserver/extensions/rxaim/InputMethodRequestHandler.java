/*
 * Bridges AWT input method events to the X server. Each listener callback consumes the event and
 * forwards a raw XIM event through forwardSwingEvent, tagged with the current IME client index
 * from the server globals. Text changes are split into a committed string and a composed string,
 * with highlight feedback for each composed character. Of the request callbacks, only
 * getTextLocation returns real data, taken from the window set by setClientWindow; the others
 * return null or zero. Equality depends only on the enable flag and the client window's XID.
 */
package com.meldavex.rx.xserver.extensions.rxaim;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimFeedback;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodCaretPositionChangedEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodTextChangedEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;

import java.awt.Rectangle;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodHighlight;
import java.awt.im.InputMethodRequests;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An instance of this class can be set as input method requester and input method listener on a window;
 * input method events are forwarded to the X server.
 */
@SuppressWarnings({"serial", "NonFinalFieldInEquals", "FieldCanBeLocal"})
public class InputMethodRequestHandler implements InputMethodListener, InputMethodRequests, Serializable {
    @NotNull
    private final static int[] EMPTY_TEXT_ATTRS = new int[0];

    private static final Logger logger = LogManager.getLogger();

    @NotNull
    @OmitFromEqualsAndHashCode
    private final XServer server;

    // Read only through its getter and compared in equals and hashCode.
    private boolean enableHandler;

    // Null until setClientWindow is called; getTextLocation, equals and hashCode all handle the
    // null case.
    private Window clientWindow;

    public InputMethodRequestHandler(@NotNull XServer server) {
        this.server = server;
    }

    public boolean isEnableHandler() {
        return enableHandler;
    }

    public void setEnableHandler(boolean enableHandler) {
        this.enableHandler = enableHandler;
    }

    public void setClientWindow(Window clientWindow) {
        this.clientWindow = clientWindow;
    }

    @Override
    public void caretPositionChanged(@NotNull InputMethodEvent event) {
        logger.debug("InputMethodRequestHandler.caretPositionChanged({}')'", event);
        // The event is consumed before forwarding, so later listeners see it as already handled.
        event.consume();

        server.forwardSwingEvent(
            new RawXimInputMethodCaretPositionChangedEvent(
                server.getGlobals().getLocalImeDataCollector().getImeClientIndex(),
                0L,
                event));
    }

    @Override
    public void inputMethodTextChanged(@NotNull InputMethodEvent event) {
        logger.debug("InputMethodRequestHandler.inputMethodTextChanged({}')'", event);
        event.consume();

        final AttributedCharacterIterator text;
        final RawXimInputMethodTextChangedEvent methodTextChangedEvent;

        // With no text, the event sent has empty committed and composed strings and no feedback.
        // The caret falls back to 0 when the event has none.
        if ((text = event.getText()) == null) {
            methodTextChangedEvent = new RawXimInputMethodTextChangedEvent(
                server.getGlobals().getLocalImeDataCollector().getImeClientIndex(),
                0L,
                1,
                0,
                0,
                event.getCaret() != null ? event.getCaret().getInsertionIndex() : 0,
                EMPTY_TEXT_ATTRS,
                "",
                ""
            );
        } else {
            // Committed portion
            int committedCharacterCount = event.getCommittedCharacterCount();
            // Copies the first committedCharacterCount characters, starting from text.first().
            // Afterwards both c and the iterator sit on the first composed character, which the
            // next loop relies on.
            int toCopy = committedCharacterCount;
            StringBuffer sb = new StringBuffer(committedCharacterCount);
            char c = text.first();
            while (toCopy-- > 0) {
                sb.append(c);
                c = text.next();
            }
            final String committed = sb.toString();

            // Composed portion, with its highlight feedback
            int composedTextCount = (text.getEndIndex() - (text.getBeginIndex() + committedCharacterCount));
            // The composed count is whatever follows the committed part. For "abcde" with begin 0,
            // end 5 and 2 committed, the committed text is "ab" and the composed text is "cde",
            // with a count of 3.
            sb = new StringBuffer(composedTextCount);
            final int[] feedback = new int[composedTextCount];
            for (int i = 0; i < composedTextCount; i++) {
                sb.append(c);

                final InputMethodHighlight hl;
                // The attribute is read at the iterator's current position, which matches c.
                // Selected highlights map to XIMReverse, unselected ones to XIMUnderline, and
                // characters without a highlight keep feedback 0.
                if ((hl = (InputMethodHighlight) text.getAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT)) != null)
                    feedback[i] |= hl.isSelected() ? XimFeedback.XIMReverse.encoding : XimFeedback.XIMUnderline.encoding;

                c = text.next();
            }

            // Without a caret in the event, the caret defaults to the end of the composed text,
            // for example 3 for "cde".
            int caret = event.getCaret() != null ? event.getCaret().getInsertionIndex() : composedTextCount;

            methodTextChangedEvent = new RawXimInputMethodTextChangedEvent(
                server.getGlobals().getLocalImeDataCollector().getImeClientIndex(),
                0L,
                0,
                committedCharacterCount,
                composedTextCount,
                caret,
                feedback,
                committed,
                sb.toString()
            );
        }

        server.forwardSwingEvent(methodTextChangedEvent);
    }

    @Override
    @Nullable
    public TextHitInfo getLocationOffset(int x, int y) {
        logger.debug("getLocationOffset({},{})", x, y);
        return null;
    }

    // No committed text is tracked here, so the length and offset queries give 0 and the text
    // queries give null.
    @Override
    public int getInsertPositionOffset() {
        return 0;
    }

    @Override
    @Nullable
    public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    public int getCommittedTextLength() {
        return 0;
    }

    @Override
    @Nullable
    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    @Nullable
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    @NotNull
    public Rectangle getTextLocation(TextHitInfo offset) {
        logger.debug("InputMethodRequestHandler.getTextLocation({}')'", offset);
        // Without a client window, an empty rectangle at the origin is returned.
        if (clientWindow == null)
            return new Rectangle();
        else {
            // Reports the client window's whole drawable extents, whatever the offset.
            return clientWindow.getDrawableExtents().asRectangle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputMethodRequestHandler that = (InputMethodRequestHandler) o;

        // Windows are compared by XID rather than by identity. Two handlers are equal when their
        // flags match and their windows share an XID, or when both windows are null.
        return enableHandler == that.enableHandler &&
               (clientWindow != null
                   ? that.clientWindow != null && clientWindow.getXID().equals(that.clientWindow.getXID())
                   : that.clientWindow == null);
    }

    @Override
    public int hashCode() {
        // Mirrors equals; for example, an enabled handler with no window hashes to 31*1+0 = 31.
        int result = (enableHandler ? 1 : 0);
        result = 31 * result + (clientWindow != null ? clientWindow.getXID().hashCode() : 0);
        return result;
    }
}
