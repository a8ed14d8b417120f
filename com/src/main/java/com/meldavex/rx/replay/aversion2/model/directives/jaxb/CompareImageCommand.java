/*
 * Binds a replay directive that checks a drawable's current image against a stored XWD snapshot,
 * and stores that snapshot in a jar. The XML carries only the drawable ID and the file name. The
 * image itself travels as a jar entry, written by writeArtifact and loaded by readArtifact, so an
 * unmarshalled command needs readArtifact before execute. On a mismatch, execute writes the
 * expected, actual and mask images to a new jar and throws a DirectiveImageError. Any other
 * failure is wrapped in a DirectiveExceptionError.
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.errors.DirectiveExceptionError;
import com.meldavex.rx.replay.aversion2.errors.DirectiveImageError;
import com.meldavex.rx.replay.aversion2.model.directives.IFileDirectivesOwner;
import com.meldavex.rx.replay.aversion2.view.ReplayV2Resources;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.replay.aversion3.persistence.directives.DirectivesFile;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * A directives command that compares the current image of drawableID
 * with the image identified by xwdFileName.
 * <p>If the two images are different we'll record the expected, actual and mask images into a jar file
 * and throw a playback error.</p>
 * Definition: {@link #getDrawableID() This command is uniquely identified by the target drawableID.}
 */
@SuppressWarnings("CanBeFinal")
@XmlType(name = CompareImageCommand.XML_NAME)
public class CompareImageCommand extends AbstractBean implements IDirectiveCommand
	{
	public static final String XML_NAME = "compare-image-command";

	public static final String PROPERTYNAME_DRAWABLE_ID = "drawableID";
	public static final String PROPERTYNAME_XWD_FILE_NAME = "xwdFileName";
	public static final String PROPERTYNAME_XWD_FILE = "xwdFile";

	@XmlElement(required = true)
	private DrawableXID drawableID;

	@XmlElement(name = "xwdFileName", required = true)
	@OmitFromEqualsAndHashCode
	private String xwdFileName;

	/**
	 * Not an XML element, so under the package's NONE access type it is never bound; only the
	 * public constructor or readArtifact sets it.
	 */
	@OmitFromEqualsAndHashCode
	private X11WDFile xwdFile;


	/**
	 * JAXB fills drawableID and xwdFileName after this, but xwdFile stays null until readArtifact
	 * runs.
	 */
	@SuppressWarnings("UnusedDeclaration")//used by JAXB only
	private CompareImageCommand()
		{
		drawableID = null;
		xwdFileName = null;
		xwdFile = null;
		}

	public CompareImageCommand(@NotNull final DrawableXID drawableID, @NotNull final String xwdFileName, @NotNull final X11WDFile xwdFile)
		{
		this.drawableID = drawableID;
		this.xwdFileName = xwdFileName;
		this.xwdFile = xwdFile;
		}

	@NotNull
	public DrawableXID getDrawableID()
		{
		assert drawableID != null;
		return drawableID;
		}

	@NotNull
	public String getXwdFileName()
		{
		assert xwdFileName != null;
		return xwdFileName;
		}

	@NotNull
	public X11WDFile getXwdFile()
		{
		assert xwdFile != null;
		return xwdFile;
		}

	@Override
	public String toString()
		{
		return MessageFormat.format(ResourceUtils.forMessageFormat(ReplayV2Resources.resources.getString("LABEL_CompareImageCommand")), drawableID.toString());
		}

	public void execute(final IFileDirectivesOwner dataSource) throws RXException
		{
		try
			{
			// Maps the recorded XID to its playback counterpart before asking the owner for the
			// live image.
			final X11WDFile currentImage = dataSource.getSnapshot(dataSource.translateToPlaybackXID(drawableID.getValue()));
			final X11WDFile maskImage = xwdFile.compareImage(currentImage);
			// A non-null mask marks a difference; a null mask lets execute return without an
			// error.
			if (maskImage != null)
				{
				// The name must contain ".xwd", or indexOf gives -1, substring throws, and the
				// generic catch reports it; "win1.xwd" gives the base "win1".
				final String artifactBaseName = xwdFileName.substring(0, xwdFileName.indexOf(".xwd"));

				// The suffix is appended to the artifact dir string itself, so "out/run" and
				// "win1" yield the sibling file "out/run_win1.jar", not a file inside that
				// directory.
				final File maskFile = new File(dataSource.getArtifactDir() + "_" + artifactBaseName + ".jar");
				final FileOutputStream fileOutputStream = new FileOutputStream(maskFile);
				final JarOutputStream jarOutputStream = new JarOutputStream(fileOutputStream);

				jarOutputStream.setMethod(JarOutputStream.DEFLATED);
				// One timestamp is shared by all three entries.
				final long now = new Date().getTime();

				DirectivesFile.addFileToJar(jarOutputStream, now, "expected.xwd", xwdFile.saveAsBytes());
				DirectivesFile.addFileToJar(jarOutputStream, now, "actual.xwd", currentImage.saveAsBytes());
				DirectivesFile.addFileToJar(jarOutputStream, now, "mask.xwd", maskImage.saveAsBytes());

				jarOutputStream.flush();
				jarOutputStream.finish();
				jarOutputStream.close();

				final int width = maskImage.header.imageWidth.value;
				final int height = maskImage.header.imageHeight.value;

				int numPixelsSet = 0;
				final int totalPixels = width * height;

				XByteBuffer maskBuffer = maskImage.imageToXByteBuffer();

				// Reads the mask as 32-bit words, so a capacity of 8 gives 2 words, and any bytes
				// past a multiple of four are not read.
				int actualPels = maskBuffer.capacity() / 4;

				for (int i = actualPels; i > 0; --i)
					{
					int bits = maskBuffer.getCARD32asInt();
					// Counts set bits, so the words 0x3 and 0x1 add 3 in all.
					numPixelsSet += Integer.bitCount(bits);
					}
				throw new RXException(new DirectiveImageError(numPixelsSet, totalPixels, maskFile.getAbsolutePath()));
				}
			}
		catch (RXException e)
			{
			// Rethrown unchanged so the image error is not rewrapped by the generic catch below.
			throw e;
			}
		catch (Exception e)
			{
			// Any other failure, including jar I/O, becomes a DirectiveExceptionError that carries
			// only the message.
			throw new RXException(new DirectiveExceptionError(e.getMessage()));
			}
		}

	public void writeArtifact(final JarOutputStream stream, final long now) throws IOException
		{
		final String entryName = getEntryName();
		final byte[] currentBytes = xwdFile.saveAsBytes();
		DirectivesFile.addFileToJar(stream, now, entryName, currentBytes);
		}

	/**
	 * Shared by writeArtifact and readArtifact so the image round-trips under "images/" plus the
	 * file name, for example "images/win1.xwd".
	 */
	private String getEntryName()
		{
		return "images" + '/' + xwdFileName;
		}

	public void readArtifact(final JarFile jarFile) throws IOException
		{
		final String entryName = getEntryName();
		try
			{
			final JarEntry entry = jarFile.getJarEntry(entryName);
			// A missing entry becomes an IOException so it gets the same context message as a
			// failed read.
			if (entry == null)
				throw new IOException("No jar file entry of this name");
			xwdFile = new X11WDFile(jarFile.getInputStream(entry));
			}
		catch (IOException ex)
			{
			final File f = new File(jarFile.getName());
			// Adds the entry name and the jar's base file name, and keeps the cause.
			throw new IOException("Could not read \"" + entryName + "\" from " + f.getName() + ": " + ex.getMessage(), ex);
			}
		}

	@Override
	public boolean equals(final Object o)
		{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final CompareImageCommand that = (CompareImageCommand) o;

		// Identity is drawableID alone, so two commands on one drawable with different images are
		// equal, and hashCode agrees.
		return !(drawableID != null ? !drawableID.equals(that.drawableID) : that.drawableID != null);
		}

	@Override
	public int hashCode()
		{
		return drawableID != null ? drawableID.hashCode() : 0;
		}
	}
