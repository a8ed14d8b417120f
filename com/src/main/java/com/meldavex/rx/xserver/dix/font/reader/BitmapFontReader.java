package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BitmapFontFormatException;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.nio.BufferUnderflowException;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides the basic mechanics for reading and constructing fonts from
 * bitmap streams.
 */
public abstract class BitmapFontReader implements IBitmapFontReader {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Buffer size the decompressing subclasses pass to their input streams.
	 */
	protected static final int BUF_SIZE = 8192;
	protected final IFontStream fontStream;

	protected BitmapFontReader(IFontStream fontStream) {
		this.fontStream = fontStream;
	}

	/**
     * Reads the specified bitmap font file.
     * 
     * @param format
     *            specifies the bitmap format of the font.
     * @param fontID
     *            the ID of the font to read.
     * @return the font read, or null.
     */
    @Nullable
    @Override
    public final Font readFont(final BitmapFormat format, final FontID fontID) {
        // Parsing is wrapped in a Callable so that execute() decides how it runs. Format and
        // underflow failures are logged with the file name and rethrown so execute() still sees
        // them. Other exceptions pass through unlogged.
        Callable callable = new Callable() {
            @Nullable
            public Object call() throws Exception {
                try {
                    return parseFont(format, fontID);
                } catch (BitmapFontFormatException e) {
                    logger.warn("format problem reading font:" + fontStream.getFontFileName(), e);
                    throw e;
                } catch (BufferUnderflowException e) {
                    logger.warn("font file too short:" + fontStream.getFontFileName(), e);
                    throw e;
                }
            }
        };

        // Null whenever execute() returns null, as its annotation allows.
        return (Font) execute(callable);
    }

    /**
     * Subclasses decide how the callable is run and what happens when it throws. The result may be
     * null.
     */
    @Nullable
    protected abstract Object execute(final Callable callable);

    /**
     * Must return a font or throw. Format and underflow exceptions are logged by readFont before
     * they reach execute().
     */
    @NotNull
    protected abstract Font parseFont(final BitmapFormat format, final FontID fontID)
            throws BitmapFontFormatException;


    /**
     * Reads the font information of the specified bitmap font file.
     *
     * @return the font information read, or null.
     */
    @Nullable
    @Override
    public final FontInfo readFontInfo() {
        Callable callable = new Callable() {
            @Nullable
            public Object call() throws Exception {
                try {
                    return parseFontInfo();
                } catch (BitmapFontFormatException e) {
                    logger.warn("format problem reading font info:" + fontStream.getFontFileName());
                    throw e;
                } catch (BufferUnderflowException e) {
                    logger.warn("font file too short:" + fontStream.getFontFileName());
                    throw e;
                }
            }
        };

        return (FontInfo) execute(callable);
    }

	/**
	 * Must return the info or throw. readFontInfo logs its failures without the exception itself.
	 */
	@NotNull
    protected abstract FontInfo parseFontInfo() throws BitmapFontFormatException;

}
