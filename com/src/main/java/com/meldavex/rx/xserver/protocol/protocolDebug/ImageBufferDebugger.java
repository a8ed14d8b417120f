/*
 * Renders an ImageBuffer as text rows for a protocol debug builder, one character per pixel, plane
 * by plane. Output is capped at 150 columns and 100 rows per plane. Headings mark column positions
 * and note when the image was cut short.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;

import org.jetbrains.annotations.NotNull;

public class ImageBufferDebugger
{
    /**
     * Caps on rendered columns and rows; larger images are truncated, and the full size is shown
     * in the headings.
     */
    protected static final int MAXDEBUGCOLUMNS = 150;
    protected static final int MAXDEBUGROWS = 100;

    @NotNull protected static final String COLUMNLABEL = "Column";
    @NotNull protected static final String ROWLABEL = "Row";

    protected final ImageBuffer buffer;

    public ImageBufferDebugger(ImageBuffer buffer)
    {
        this.buffer = buffer;
    }


    /**
     * For each plane this emits a column heading, one entry per row ending in " :", and then a
     * closing heading.
     */
    public void debug(@NotNull final ProtocolDebugBuilder t)
    {
        final ISurfaceBuffer surface = SurfaceBuffer.factory(buffer);

        final int rowLimit = Math.min(buffer.getHeight(), MAXDEBUGROWS);
        final int colLimit = Math.min(buffer.getWidth(), MAXDEBUGCOLUMNS);

        for (int plane = 0; plane < buffer.getNPlanes(); plane++)
        {
            t.description(buffer.getPlanePrefix(plane) + COLUMNLABEL, getColumnHeading(colLimit));

            for (int row = 0; row < rowLimit; row++)
            {
                final StringBuilder stringer = new StringBuilder();

                for (int col = 0; col < colLimit; col++)
                {
                    // get the pixel
                    final int pixel = surface.getPixel(surface.getPixelIndexForPoint(col, (plane * buffer.getHeight()) + row));

                    stringer.append(buffer.getCharForPixel(pixel));
                }

                stringer.append(" :");

                t.description(ROWLABEL + " " + Integer.toString(row), stringer.toString());
            }

            final StringBuilder endHeading = new StringBuilder();

            // Only when rows were cut does the closing label read [--v height]; otherwise the
            // label is empty.
            if (buffer.getHeight() > MAXDEBUGROWS)
            {
                endHeading.append("[--v ");
                endHeading.append(buffer.getHeight());
                endHeading.append(']');
            }

            t.description(endHeading.toString(), getColumnHeading(colLimit));
        }
    }


    protected String getColumnHeading(final int colLimit)
    {
        final StringBuilder columnBuilder = new StringBuilder();

        for (int col = 0; col < colLimit; col++)
        {
            columnBuilder.append(getCharForColumn(col));
        }

        if (buffer.getWidth() > colLimit)
        {
            columnBuilder.append(" [--> ");
            columnBuilder.append(buffer.getWidth());
            columnBuilder.append(']');
        }

        return columnBuilder.toString();
    }


    /**
     * Column 0 gives '0', 5 gives ':', 37 gives '.', and 120 gives '2', since only the tens digit
     * mod 10 is shown.
     */
    protected char getCharForColumn(final int column)
    {
        switch (column % 10)
        {
        case 5:
            return ':';
        case 0:
            return (char)('0' + (column / 10) % 10);
        default:
            return '.';
        }
    }
}
