package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.security.SensitiveCharSequence;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a compiled command string
 */
public class CompiledCommand
{
    /**
     * Tags look like "<ENCODE:charset>text</ENCODE>"; when a section is complete, the tag text
     * itself never reaches the encoded bytes.
     */
    @NotNull
    public static final String ENCODE_TAG_PREFIX = "<ENCODE:";
    public static final String ENCODE_TAG_SUFFIX = ">";
    public static final String ENCODE_END_TAG = "</ENCODE>";

    /**
     * For example, "ISO-8859-1" yields "<ENCODE:ISO-8859-1>".
     */
    public static String encodeTagFor(String charset)
    {
        return ENCODE_TAG_PREFIX + charset + ENCODE_TAG_SUFFIX;
    }

    /**
     * Encloses a string with encoding evasion tags
     *
     * @param str         The string to wrap
     * @param charsetName The name of the charset in which to encode the characters in the string
     * @return The wrapped string
     */
    public static String wrapStringWithEncoding(String str, String charsetName)
    {
        return encodeTagFor(charsetName) + str + ENCODE_END_TAG;
    }

    /**
     * Indicates if the given string starts with an encoding evasion tag
     *
     * @param str The string to check
     * @return true if the string starts with an encoding evasion tag, and the tag has a closing ">"
     */
    public static boolean isEncodePrefixed(String str)
    {
        return str.startsWith(ENCODE_TAG_PREFIX) && // Ensure the prefix tag
                str.indexOf(ENCODE_TAG_SUFFIX, ENCODE_TAG_PREFIX.length()) > 0; // Ensure the closing ">"
    }

    /**
     * Retrieves the encoding name from an encoding evasion tag.  This method should only be called on strings
     * that have been determined to have an encoding tag via a call to {@link #isEncodePrefixed}.
     *
     * @param str The encoding tag
     * @return The encoding name in the tag
     */
    public static String getEncodeCharset(String str)
    {
        int charsetStartIdx = ENCODE_TAG_PREFIX.length();
        // Searching from the start finds the same ">" because the prefix contains none.
        // Precondition: isEncodePrefixed is true, otherwise substring throws.
        int charsetEndIdx = str.indexOf(ENCODE_TAG_SUFFIX);

        return str.substring(charsetStartIdx, charsetEndIdx);
    }

    // Instance fields
    private final SensitiveCharSequence command;

    public CompiledCommand(SensitiveCharSequence command)
    {
        this.command = command;
    }

    public boolean isEmpty()
    {
        return command.length() == 0;
    }

    public int length()
    {
        return command.length();
    }

    /**
     * Creates the byte-encoding of this command,
     * handling embedded forced encodings.
     * If a "&lt;ENCODE:charset>...&lt;/ENCODE>" sequence is found,
     * Breaks the string into three sections, and then encodes the middle
     * section in charset, and the rest using the given default encoding
     *
     * @param charsetName The default encoding to be used when creating the byte encoding.
     * @return the byte encoding for this command, incorporating any forced embedded encodings
     */
    public byte[] getBytes(String charsetName)
    {
        // Only the first "<ENCODE:" is handled; later tags in the tail are encoded literally in
        // the default charset.
        int encodeRangePrefixStart = command.indexOf(ENCODE_TAG_PREFIX);
        // Every malformed case below falls back to encoding the whole command, tag text included,
        // in the default charset.
        if (encodeRangePrefixStart < 0)
        {
            // Found no encoding forcer
            return noEmbeddedEncoding(charsetName);
        }

        // For "ab<ENCODE:X>cd</ENCODE>e": prefix at 2, charset 10..11, body 12..14, tail from 14 +
        // 9 = 23.
        int charsetStartIdx = encodeRangePrefixStart + ENCODE_TAG_PREFIX.length();
        int charsetEndIdx = command.indexOf(ENCODE_TAG_SUFFIX, charsetStartIdx);
        if (charsetEndIdx < 0)
        {
            // Found encoding tag prefix, but found no end ">"
            return noEmbeddedEncoding(charsetName);
        }

        // Found encoding tag prefix, and found suffix ">"
        String encodingForcedCharset =
                SensitiveCharSequence.getString(command.subSequence(charsetStartIdx, charsetEndIdx));

        int firstEncodeStart = charsetEndIdx + ENCODE_TAG_SUFFIX.length();
        // The end tag is searched only after the opening tag, so an earlier "</ENCODE>" is
        // ignored.
        int firstEncodeEnd = command.indexOf(ENCODE_END_TAG, firstEncodeStart);
        if (firstEncodeEnd < 0)
        {
            // Found no end
            return noEmbeddedEncoding(charsetName);
        }

        // Now we have a fully formed embedded encoding. Encode it and splice in output

        // Encode the first part
        byte[] firstEncoded =
                SensitiveCharSequence.encodeCharacters(command.subSequence(0, encodeRangePrefixStart), charsetName);

        // Encode the embedded section.
        byte[] embeddedEncoded =
                SensitiveCharSequence.encodeCharacters(command.subSequence(firstEncodeStart, firstEncodeEnd), encodingForcedCharset);

        // Encode the last part
        byte[] lastEncoded =
                SensitiveCharSequence.encodeCharacters(
                        command.subSequence(firstEncodeEnd + ENCODE_END_TAG.length()), charsetName);

        // Now merge all the encoded bits into a single, really long array.

        byte[] retval = new byte[firstEncoded.length + embeddedEncoded.length + lastEncoded.length];
        // Copies follow the sections' order in the command: head, forced section, tail.
        System.arraycopy(firstEncoded, 0, retval, 0, firstEncoded.length);
        System.arraycopy(embeddedEncoded, 0, retval, firstEncoded.length, embeddedEncoded.length);
        System.arraycopy(lastEncoded, 0, retval, firstEncoded.length + embeddedEncoded.length, lastEncoded.length);

        return retval;
    }

    /**
     * Encodes the command according to the given encoding
     *
     * @param charsetName The encoding with which to encode the command
     * @return The command's character encoding
     */
    private byte[] noEmbeddedEncoding(String charsetName)
    {
        // Used when no complete section exists; any partial tag text is encoded as ordinary
        // characters.
        return SensitiveCharSequence.encodeCharacters(command, charsetName);
    }

    /**
     * Creates the byte-encoding of this command, handling embedded forced encodings,
     * and then translates this with the given charset to a string.
     *
     * @param charsetName The charsetName to use to create the byte encoding
     * @return the string representation of this command
     */
    public String getBytesAsString(String charsetName)
    {
        byte[] commandBytes = getBytes(charsetName);
        // All bytes are decoded with the default charset, the forced section included, so the
        // result can differ from the command's characters.
        char[] commandChars = SensitiveCharSequence.decodeCharacters(commandBytes, charsetName);

        return new String(commandChars);
    }

    /**
     * Checks to see if the given {@code charsetName} can perform two-way translations of this command's
     * contents without effecting the original contents.
     *
     * @param charsetName The charsetName to test
     * @return true if the charsetName was able to faithfully translate this command into a byte array, and back
     */
    public boolean canGetBytesAsString(String charsetName)
    {
        try
        {
            // Round trip: encode, decode with the default charset, then re-encode. True only if
            // the bytes come back identical. Only an unknown name from String.getBytes becomes
            // false.
            return Arrays.equals(getBytes(charsetName), getBytesAsString(charsetName).getBytes(charsetName));
        }
        catch (UnsupportedEncodingException uee)
        {
            return false;
        }
    }

    public SensitiveCharSequence getCommand()
    {
        // Returns the held instance itself, so clear() also affects any caller holding it.
        return command;
    }

    public void clear()
    {
        command.clear();
    }
}
