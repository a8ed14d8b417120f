/*
 * Converts between Java strings and compound text byte arrays by tracking which charset currently
 * serves the GL half (bytes 0x00 to 0x7F) and which serves the GR half (0x80 to 0xFF). Decoding
 * scans for control bytes, decodes each run of ordinary bytes with the current pair of decoders,
 * and lets escape sequences swap decoders. Encoding picks, for each char, the first capable entry
 * in the shared ordered `encodings` table and writes that entry's escape sequence before the
 * bytes. Chars are batched in a CharBuffer and flushed through one side's encoder whenever the
 * side or charset changes. A UTF-8 mode, with its own enter and exit sequences, serves chars that
 * no earlier right-side entry can encode.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import com.meldavex.rx.util.CharsetFactory;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** This class converts between java unicode String and byte array for compound text.
 */
public class CompoundTextUnicodeConverter implements IUnicodeConverter
{
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Control bytes that end a run of text in convertToUnicode; ESC and CSI also begin sequences
     * that are consumed rather than decoded.
     */
    private static final int HT = 0x09;
    private static final int NL = 0x0A;
    
    private static final int ESC = 0x1B;
    
    private static final int CSI = 0x9B;
    
    private final Charset iso8859;
    
    /**
     * Order matters: handleEscSequence takes the first entry whose sequence matches, and
     * obtainUsefulEncoding prefers earlier entries, so ISO-8859-1 comes first for each side and
     * the two UTF entries come last as the fallback.
     */
    @NotNull
    private final List<AssignedEncoding> encodings;
    /**
     * Its encoder is created once and reused by every convertToByteArray call on this instance;
     * that method is synchronized on the instance, so two calls on one converter never use this
     * encoder at the same time.
     */
    @NotNull
    private final UTFEncoding enterUTF;
    @NotNull
    private final UTFEncoding exitUTF;
    
    /**
     * When true, a char that only UTF-8 could encode is written as '?' and no UTF-8 escape
     * sequence is emitted.
     */
    private boolean disableCTextUTF8Encoding = false;
            
    
    /** Constructor */
    public CompoundTextUnicodeConverter()
    {
        // Charset.forName throws for a name the JVM does not support, so building the table fails
        // if any listed charset is missing.
        iso8859 = CharsetFactory.getCharset("ISO-8859-1");
               
        encodings = new LinkedList<AssignedEncoding>();
        encodings.add(new AssignedEncoding(new byte[] {0x28, 0x42}, true, iso8859, false));
        encodings.add(new AssignedEncoding(new byte[] {0x28, 0x4A}, true, Charset.forName("JIS_X0201"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x29, 0x49}, false, Charset.forName("JIS_X0201"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x41}, false, iso8859, false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x42}, false, Charset.forName("ISO8859_2"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x43}, false, Charset.forName("ISO8859_3"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x44}, false, Charset.forName("ISO8859_4"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x46}, false, Charset.forName("ISO8859_7"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x47}, false, Charset.forName("ISO8859_6"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x48}, false, Charset.forName("ISO8859_8"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x4C}, false, Charset.forName("ISO8859_5"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x4D}, false, Charset.forName("ISO8859_9"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x56}, false, new ISO8859_10_Charset(), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x59}, false, Charset.forName("ISO8859_13"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x5F}, false, new ISO8859_14_Charset(), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x62}, false, Charset.forName("ISO8859_15"), false));
        encodings.add(new AssignedEncoding(new byte[] {0x2D, 0x66}, false, new ISO8859_16_Charset(), false));
        
        // The last argument marks multi-byte sets; decode sets the high bit on GL bytes for these
        // before handing them to the EUC decoder.
        encodings.add(new AssignedEncoding(new byte[] {0x24, 0x28, 0x42}, true, Charset.forName("EUC_JP"), true));
        encodings.add(new AssignedEncoding(new byte[] {0x24, 0x28, 0x41}, true, Charset.forName("EUC_CN"), true));
        encodings.add(new AssignedEncoding(new byte[] {0x24, 0x28, 0x43}, true, Charset.forName("EUC_KR"), true));
        
        encodings.add(new AssignedEncoding(new byte[] {0x24, 0x29, 0x42}, false, Charset.forName("EUC_JP"), true));
        encodings.add(new AssignedEncoding(new byte[] {0x24, 0x29, 0x41}, false, Charset.forName("EUC_CN"), true));
        encodings.add(new AssignedEncoding(new byte[] {0x24, 0x29, 0x43}, false, Charset.forName("EUC_KR"), true));
                
        // Both entries use UTF-8; the second argument fills the left flag, so the enter entry sits
        // on the left side and the exit entry on the right side for obtainUsefulEncoding.
        enterUTF = new UTFEncoding(new byte[] {0x25, 0x47}, true);
        exitUTF = new UTFEncoding(new byte[] {0x25, 0x40}, false);
        encodings.add(enterUTF);
        encodings.add(exitUTF);
    }
    
    /** {@inheritDoc} */
    @Override
    public String convertToUnicode(byte[] array)
    {
        ByteBuffer buf = ByteBuffer.wrap(array);
        StringBuilder sb = new StringBuilder(array.length);
        // start and length describe the pending run of ordinary bytes that has not yet been
        // decoded.
        int start = buf.position();
        int length = 0;
        Decoders decoders = new Decoders();
        // Both sides start as ISO-8859-1, so input without escape sequences decodes as Latin-1.
        decoders.gl = iso8859.newDecoder();
        decoders.gr = iso8859.newDecoder();
        
        try
        {
            while (buf.remaining() > 0)
            {
                int next = buf.get() & 0xFF;
                
                if (next == ESC || next == CSI || next == HT || next == NL)
                {
                    // The pending run is decoded before the sequence is handled, so text before an
                    // escape uses the decoders that were in effect until then.
                    decode(start, length, array, sb, decoders);
                    
                    if (next == ESC)
                    {
                        handleEscSequence(buf, decoders);
                    }
                    else if (next == CSI)
                    {
                        handleCSISequence(buf);
                    }
                    else if (next == HT)
                    {
                        sb.append('\t'); // horizontal tab
                    }
                    else if (next == NL)
                    {
                        sb.append('\n'); // new line
                    }
                    
                    // The next run begins after the consumed sequence, or after the tab or
                    // newline.
                    length = 0;
                    start = buf.position();
                }
                else
                {
                    length++;
                }
            }
            
            decode(start, length, array, sb, decoders);
        }
        catch (BufferUnderflowException e)
        {
            
        }
        
        return sb.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public synchronized byte[] convertToByteArray (String s)
    {
        // Starts at one byte per char; ensureCapacity replaces the buffer when escapes or
        // multi-byte charsets need more, so every write reassigns buf.
        ByteBuffer buf = ByteBuffer.wrap(new byte[s.length()]);
        // Each side holds its own encoder; replacing a holder's encoder after a charset switch
        // keeps that charset for later chars on the same side.
        CharsetEncoderHolder glHolder = new CharsetEncoderHolder(iso8859.newEncoder());
        CharsetEncoderHolder grHolder = new CharsetEncoderHolder(iso8859.newEncoder());
        CharsetEncoderHolder utfHolder = new CharsetEncoderHolder(enterUTF.encoder);
        boolean inUTF8 = false;
        CharBuffer conversionBuffer = CharBuffer.wrap(new char[4096]);

        // Stays null until the first char; transferConversionBuffer then has nothing to flush.
        CharsetEncoderHolder encoderHandle = null;

        try
        {
            for (char c : s.toCharArray())
            {
                // ASCII chars go to the GL side and all others to the GR side, matching the left
                // flag of the table entries.
                boolean isLeftChar = c <= 0x7F;

                if (inUTF8)
                {
                    // Since ISO-8859-1 encodes every ASCII char, a left char always finds a
                    // non-UTF entry here and leaves UTF-8 mode; a right char stays in UTF-8 only
                    // while no earlier right-side entry can encode it.
                    AssignedEncoding e = obtainUsefulEncoding(c, isLeftChar);

                    if (e instanceof UTFEncoding)
                    {
                        encoderHandle = utfHolder;
                    }
                    else
                    {
                        // Chars already buffered in UTF-8 mode must be encoded as UTF-8 before the
                        // exit sequence is written.
                        buf = transferConversionBuffer(buf, conversionBuffer, encoderHandle);
                        buf = ensureCapacity(buf, 1 + exitUTF.escapeSeq.length);
                        buf.put((byte) ESC);
                        buf.put(exitUTF.escapeSeq);

                        inUTF8 = false;
                        
                        encoderHandle = isLeftChar ? glHolder : grHolder;
                    }
                }
                else
                {
                    CharsetEncoderHolder newEncoderHandle = isLeftChar ? glHolder : grHolder;
                    
                    // Holders are compared by identity; a side change flushes buffered chars
                    // through the old side's encoder before the new side's chars are batched.
                    if (encoderHandle != newEncoderHandle)
                    {
                        buf = transferConversionBuffer(buf, conversionBuffer, encoderHandle);

                        encoderHandle = newEncoderHandle;
                    }
                }

                // A single surrogate half fails canEncode even for UTF-8, so surrogates already in
                // UTF-8 mode skip the check and are encoded as a pair at flush time.
                if (!(encoderHandle == utfHolder && Character.isSurrogate(c)) && !encoderHandle.encoder.canEncode(c))
                {                    
                    buf = transferConversionBuffer(buf, conversionBuffer, encoderHandle);
                                        
                    // Throws when no entry for this side can encode c; chars are tested one at a
                    // time, so each half of a surrogate pair is given to the UTF-8 pair.
                    AssignedEncoding e = obtainUsefulEncoding(c, isLeftChar);
                    
                    if (e instanceof UTFEncoding)
                    {
                        if (!disableCTextUTF8Encoding)
                        {
                            buf = ensureCapacity(buf, 1 + enterUTF.escapeSeq.length);
                            buf.put((byte) ESC);
                            buf.put(enterUTF.escapeSeq);

                            encoderHandle = utfHolder;
                            inUTF8 = true;
                        }
                        else
                        {
                            c = '?';
                        }
                    }
                    else
                    {
                        // The current side's holder gets a fresh encoder, so later chars on this
                        // side stay in the new charset until another switch.
                        encoderHandle.encoder = e.charset.newEncoder();

                        buf = ensureCapacity(buf, 1 + e.escapeSeq.length);
                        buf.put((byte) ESC);
                        buf.put(e.escapeSeq);
                    }
                }
                
                // A high surrogate flushes one slot early so it lands in the same batch as its low
                // surrogate; with capacity 4096, a high surrogate at position 4095 triggers a
                // flush first.
                if (conversionBuffer.position() >= conversionBuffer.capacity() - (Character.isHighSurrogate(c) ? 1 : 0))
                {
                    buf = transferConversionBuffer(buf, conversionBuffer, encoderHandle);                    
                }
                
                conversionBuffer.put(c);
            }

            // Flushes the last batch and, if still in UTF-8 mode, closes it so the bytes end in
            // the state they began in.
            buf = transferConversionBuffer(buf, conversionBuffer, encoderHandle);
            
            if (inUTF8)
            {
                buf = ensureCapacity(buf, 1 + exitUTF.escapeSeq.length);
                buf.put((byte) ESC);
                buf.put(exitUTF.escapeSeq);
            }
        }
        catch (BufferOverflowException boe)
        {
            // ensureCapacity is meant to prevent this; if it still happens, the input is logged
            // and the failure is rethrown unchecked.
            logger.warn("buffer overflow converting following string to compound text byte array: " + s);
            
            throw new RuntimeException(boe);
        }        
        
        // Copies out exactly the written bytes, dropping the spare room left by buffer growth.
        buf.flip();
        byte result[] = new byte[buf.remaining()];
        buf.get(result);
        
        return result;
    }
    
    /** Disables CText UTF-8 encoding.
     *  
     * @param value is the disable flag
     */
    public final void setCTextUTF8EncodingDisabled(boolean value)
    {
        disableCTextUTF8Encoding = value;
    }
    
    /** This method checks if the passed byte array contains a valid compound text escape sequence.
     * 
     * @param array is the byte array with CText format
     * @return is valid flag
     */
    public boolean containsCompoundTextEscSeq(byte[] array)
    {
        ByteBuffer buf = ByteBuffer.wrap(array);
        StringBuilder sb = new StringBuilder(array.length);
        Decoders decoders = new Decoders();
        decoders.gl = iso8859.newDecoder();
        decoders.gr = iso8859.newDecoder();
        
        int start = buf.position();
        int length = 0;
        
        try
        {
            while (buf.remaining() > 0)
            {
                int next = buf.get() & 0xFF;
                
                // Only the first control sequence decides the result: a CSI or a recognised escape
                // gives true, an unknown escape is skipped and scanning goes on, and a cut-off
                // sequence gives false.
                if (next == ESC || next == CSI)
                {
                    if (next == ESC)
                    {
                        byte[] seq = parseEscSequence(buf);
                        if (detectMatchingAssignedEncoding(seq) != null)
                        {
                            return true;
                        }
                    }
                    else if (next == CSI)
                    {
                        return true;
                    }                   
                }
            }
            
            decode(start, length, array, sb, decoders);
        }
        catch (BufferUnderflowException e)
        {
            
        }
        
        return false;
    }
    
    /**
     * Reads intermediate bytes (32 to 47) and then the first byte outside that range, which ends
     * the sequence and is kept; after ESC, bytes 0x2D 0x41 give {0x2D, 0x41}, the right-side
     * ISO-8859-1 entry. Throws BufferUnderflowException if the data ends first.
     */
    private byte[] parseEscSequence(ByteBuffer buf)
    {
        List<Byte> bytes = new LinkedList<Byte>();
        int temp;
            
        do
        {
            temp = buf.get() & 0xFF;
            bytes.add((byte)temp);
        }
        while (temp >= 32 && temp <= 47);
                    
        byte seq[] = new byte[bytes.size()];
                    
        int index = 0;      
        for (Byte b : bytes)
        {
            seq[index++] = b;
        }
        
        return seq;
    }
    
    @Nullable
    private AssignedEncoding detectMatchingAssignedEncoding(byte seq[])
    {
        for (AssignedEncoding e : encodings)
        {
            if (e.detect(seq))
            {
                return e;
            }            
        }
        
        return null;
    }
    
    /**
     * Splits the run into alternating segments of high-bit-clear bytes for the GL decoder and
     * high-bit-set bytes for the GR decoder; each pass consumes at least one byte, so the loop
     * ends.
     */
    private synchronized void decode(int start, int length, byte[] array, StringBuilder sb, Decoders decoders)
    {
        while (length > 0)
        {
            int i;
            for (i = start; i < start + length && array[i] >= 0; i++) { }
            
            byte[] myArray = array;
            
            // Multi-byte GL sets are decoded through EUC decoders, which read high-bit bytes, so a
            // copy gets the bit set on this segment; 0x30 0x21 becomes 0xB0 0xA1 while the
            // caller's array stays unchanged.
            if (decoders.glIsMultiByte)
            {
	            myArray = Arrays.copyOf(array, array.length);
	            
	            for (int j = start; j < i; j++)
	            {
	                myArray[j] = (byte) (0x80 | myArray[j]);
	            }
            }
            
            ByteBuffer glBytes = ByteBuffer.wrap(myArray, start, i - start);
            
            try
            {
			    // decode(ByteBuffer) throws on malformed or unmappable input, and the catch then
			    // drops this segment from the output.
			    CharBuffer result = decoders.gl.decode(glBytes);                            
			    sb.append(result.toString());
            }
            catch (CharacterCodingException e) { }
            
            length -= i - start;
            start = i;
            
            for (i = start; i < start + length && array[i] < 0; i++) { }
            
            ByteBuffer grBytes = ByteBuffer.wrap(array, start, i - start);
            
            try
            {
			    CharBuffer result = decoders.gr.decode(grBytes);
			    sb.append(result.toString());
            }
            catch (CharacterCodingException e) { }
            
            length -= i - start;
            start = i;
        }
    }
    
    /**
     * Skips every byte up to and including 93; with none left, BufferUnderflowException reaches
     * the caller.
     */
    private void handleCSISequence(ByteBuffer buf)
    {
        int temp;
        
        do
        {
            temp = buf.get() & 0xFF;
        }
        while(temp != 93);
    }
    
    /**
     * An unknown sequence is consumed without changing the decoders.
     */
    private void handleEscSequence(ByteBuffer buf, Decoders decoders)
    {
        byte seq[] = parseEscSequence(buf);
        
        for (AssignedEncoding e : encodings)
        {
            if (e.assign(seq, decoders))
            {
                break;
            }
        }
    }
    
    /**
     * A surrogate counts as encodable only by a UTF entry; since surrogates are above 0x7F they
     * reach the right-side UTF entry.
     */
    @NotNull
    private AssignedEncoding obtainUsefulEncoding(char c, boolean left)
    {        
        for (AssignedEncoding e : encodings)
        {
            if (e.left == left && (e.charset.newEncoder().canEncode(c) || (e instanceof UTFEncoding && Character.isSurrogate(c))))
            {
                return e;
            }
        }
        
        throw new RuntimeException("no useful encoding found");
    }
    
    /**
     * encode(CharBuffer) resets the encoder and encodes the whole batch at once, then the batch
     * buffer is cleared for the next run.
     */
    private ByteBuffer transferConversionBuffer(ByteBuffer buf, CharBuffer conversionBuffer, CharsetEncoderHolder holder)
    {
        if (holder == null)
        {
            return buf;
        }
        
        CharsetEncoder encoder = holder.encoder;
        
        try
        {
            if (conversionBuffer.position() > 0)
            {
                conversionBuffer.flip();
                ByteBuffer buffer1 = encoder.encode(conversionBuffer);
                buf = ensureCapacity(buf, buffer1.limit());
				buf.put(buffer1);
                conversionBuffer.clear();
            }
            
            return buf;
        }
        catch (CharacterCodingException e)
        {
            throw new RuntimeException("char could not be encoded with " + encoder, e);

        }
    }
    
    /**
     * Grows to 1.1 times what is needed; capacity 10 with 2 free and 5 needed gives (10 + 5 - 2) *
     * 1.1 = 14.3, so 14 bytes, with the 8 written bytes copied and 6 free.
     */
    private ByteBuffer ensureCapacity(ByteBuffer buffer, int needed)
    {
        if (needed <= buffer.remaining())
        {
            return buffer;
        }
        
        byte[] bytes = new byte[(int)((buffer.capacity() + needed - buffer.remaining()) * 1.1)];
        
        ByteBuffer result = ByteBuffer.wrap(bytes);
        
        buffer.flip();
        result.put(buffer);
        
        return result;
    }
    
    /**
     * One table row: the bytes that follow ESC, the side they designate, the charset, and whether
     * GL bytes need the high bit before decoding.
     */
    private static class AssignedEncoding
    {
    	protected final byte[] escapeSeq;
    	protected final boolean left;
    	protected final boolean multiByte;
    	protected final Charset charset;
    	
        private AssignedEncoding(byte[] escapeSeq, boolean left, Charset charset, boolean multiByte)
        {
            this.escapeSeq = escapeSeq;
            this.left = left;
            this.charset = charset;
            this.multiByte = multiByte;
        }
        
        /**
         * Only a matching sequence changes the decoders; a left entry also records whether GL is
         * multi-byte, while a right entry only replaces the GR decoder.
         */
        boolean assign(byte[] ba, Decoders decoders)
        {
            if (detect(ba))
            {
                if (left)
                {
                    decoders.gl = charset.newDecoder();
                    decoders.glIsMultiByte = multiByte;
                }
                else
                {
                    decoders.gr = charset.newDecoder();
                }
                
                return true;
            }
            
            return false;
        }
        
        public boolean detect (byte seq[])
        {
            return Arrays.equals(seq, escapeSeq);
        }
    }
    
    private static class UTFEncoding extends AssignedEncoding
    {
        private final CharsetEncoder encoder;
        
        private UTFEncoding(byte[] escapeSeq, boolean switchIn)
        {
            super(escapeSeq, switchIn, CharsetFactory.getCharset("UTF-8"), false);
            
            encoder = charset.newEncoder();
        }
        
        /**
         * Entering UTF-8 saves both decoders and points both sides at one UTF-8 decoder; exiting
         * restores the saved pair.
         */
        @Override
        boolean assign(byte[] ba, Decoders decoders)
        {
            if (detect(ba))
            {
                if (left)
                {
                    decoders.oldGl = decoders.gl;
                    decoders.gl = charset.newDecoder();
                    
                    decoders.oldGr = decoders.gr;
                    decoders.gr = decoders.gl;
                }
                else
                {
                    decoders.gl = decoders.oldGl;
                    decoders.gr = decoders.oldGr;
                }
                
                return true;
            }
            
            return false;
        }
    }

    /**
     * A mutable wrapper, so replacing a side's encoder keeps the identity that convertToByteArray
     * compares.
     */
    private static class CharsetEncoderHolder
    {
    	private CharsetEncoder encoder;
    	
    	private CharsetEncoderHolder(CharsetEncoder encoder)
    	{
    		this.encoder = encoder;
    	}
    }
    
    /**
     * Per-call decoding state; oldGl and oldGr hold the decoders in effect before UTF-8 mode was
     * entered.
     */
    private static class Decoders
    {
        private CharsetDecoder gl;
        private CharsetDecoder oldGl;
        
        private CharsetDecoder gr;
        private CharsetDecoder oldGr;
        
        private boolean glIsMultiByte;
    }
}
