package com.meldavex.rx.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of message delimiters defined by the consumer.
 */
public class PipeMessageDefinitions {
    private final Charset pipeCharset;
    private final List<AppMessageDefinition> definitions = new ArrayList<>();
    /**
     * Tracks the largest start tag in bytes over all definitions, growing with each one added. It
     * is zero until one is defined.
     */
    private int longestStartTag = 0;

    public PipeMessageDefinitions(Charset pipeCharset) {
        this.pipeCharset = pipeCharset;
    }

    /**
     * Called to add a new message definition.
     * @param id The message identifier.
     * @param startTag the starting tag.
     * @param finishTag the closing tag
     */
    public synchronized void defineMessage(Object id, String startTag, String finishTag) {
        AppMessageDefinition dataObj = new AppMessageDefinition(id, startTag, finishTag);
        definitions.add(dataObj);
        // The byte length in pipeCharset counts, which can exceed the String length for non-ASCII
        // text.
        longestStartTag = Math.max(longestStartTag, dataObj.getPrefixLength());
    }

    /**
     * The number of bytes we need in the buffer to accomodate the longest start tag.
     */
    public synchronized int getLongestStartTag() {
        return longestStartTag;
    }

    public Charset getPipeCharset() {
        return pipeCharset;
    }

    /**
     * Scans for the end tag for the message, if the buffer contains it.
     * @return the index after the end tag, if it's in the buffer, otherwise 0.
     */
    public synchronized int findEndTag(ByteBuffer buffer, FoundStartTag foundStart) {
        // The search starts just past the start tag, so the end tag cannot overlap it.
        return getIndexAfterTag(buffer, foundStart.offset + foundStart.definition.startTag.length, foundStart.definition.endTag);
    }

    /**
     * Searches the buffer for the text of any of the recognized start tags.
     * @return null if none could be found, or the matching definition and the offset of its start tag in the buffer.
     */
    public @Nullable synchronized FoundStartTag findStartTag(ByteBuffer buffer) {
        // Definitions are tried in insertion order and the first one found wins, even if another
        // tag occurs earlier in the buffer.
        for (AppMessageDefinition value : definitions) {
            int i = getIndexAfterTag(buffer, 0, value.startTag);
            if (i > 0) {
                // If it's non-zero, it was the index after the tag.
                return new FoundStartTag(value, i - value.startTag.length);
            }
        }
        return null;
    }

    /**
     * Searches the buffer for the text of the specified tag.
     * @return 0 if it walks off the end of the buffer, or the index after the tag if it's fully present.
     */
    private int getIndexAfterTag(ByteBuffer buffer, int startIndex, byte[] tag) {
        // Caution, the buffer has to already be flipped, which places the limit at the point of insertion.
        byte[] data = buffer.array();

        // The upper bound keeps the whole tag before the limit, so a tag cut off at the limit is
        // not matched.
        for (int i = startIndex; i <= buffer.limit() - tag.length; i++) {
            if (data[i] == tag[0]) {
                int j = i + 1;
                int goodEndIndex = i + tag.length;
                // See if the rest of the string matches...
                while (j < goodEndIndex) {
                    if (data[j] != tag[j - i]) {
                        // Failed!  Break out of here.
                        j = goodEndIndex + 1;
                        break;
                    }
                    j++;
                }
                // If we got to here -- we matched it!  The next byte after will be the first into the message.
                if (j == goodEndIndex) {
                    return j;
                }
            }
        }
        return 0;
    }

    public static class FoundStartTag {
        public final AppMessageDefinition definition;
        public final int offset;

        private FoundStartTag(AppMessageDefinition definition, int offset) {
            this.definition = definition;
            this.offset = offset;
        }
    }

    public class AppMessageDefinition {
        public final Object id;
        public final String prefix;
        public final String suffix;
        public final byte[] startTag;
        public final byte[] endTag;

        private AppMessageDefinition(Object id, String prefix, String suffix) {
            this.id = id;
            this.prefix = prefix;
            this.suffix = suffix;
            startTag = prefix.getBytes(getPipeCharset());
            endTag = suffix.getBytes(getPipeCharset());

            // Empty tags are rejected: tag[0] would fail in the scan, and an empty start tag would
            // match at offset 0.
            if (startTag.length == 0 || endTag.length == 0) {
                throw new IllegalArgumentException("Prefix and suffix strings cannot be empty");
            }
        }

        /**
         * @return the length of the start tag in bytes.
         */
        public int getPrefixLength() {
            return startTag.length;
        }

        @Override
        public String toString() {
            return String.format("Message [%s...%s]", prefix, suffix);
        }
    }
}
