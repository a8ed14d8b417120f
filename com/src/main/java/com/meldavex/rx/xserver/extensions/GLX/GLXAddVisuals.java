/*
 * Keeps a list of GLX surface attribute sets and finds entries that are not yet reserved, either
 * for a core visual or for a drawable type. The index searches share one private walker, findNext,
 * which is given an ISearchStrategy that decides whether an entry matches. The caller passes a
 * one-element int array as a cursor: the search starts at start[0] and writes back the index just
 * past where it stopped, so repeated calls move forward through the list. Equality and hash come
 * from the list contents and the exact runtime class.
 */
package com.meldavex.rx.xserver.extensions.GLX;

import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GLXAddVisuals implements Serializable
{
    /**
     * The constructor stores the caller's list itself, so cleanUp empties that same list for every
     * holder of it.
     */
    @NotNull private final ArrayList<GLXSurfaceAttributes> avail;

    public GLXAddVisuals(@NotNull ArrayList<GLXSurfaceAttributes> avail)
    {
        this.avail = avail;
    }

    public void cleanUp()
    {
        avail.clear();
    }

    @Nullable
    public GLXSurfaceAttributes findAttributesForVisual(@NotNull Visual vis)
    {
        GLXSurfaceAttributes result = null;
        // Returns the first unreserved compatible entry in list order, or null when there is none
        // or the list is empty.
        for (GLXSurfaceAttributes attr : avail) {
            if (attr.isReserved())
                continue;
            if (attr.isVisualCompatible(vis)) {
                result = attr;
                break;
            }
        }
        return result;
    }

    @Nullable
    public GLXSurfaceAttributes findNextUnreserved(@NotNull int[] start)
    {
        return findNext(start, UNRESERVED_STRATEGY);
    }

    @Nullable
    public GLXSurfaceAttributes findNextUnreservedForType(@NotNull int[] start, final GLXDrawableType type)
    {
        final ISearchStrategy drawableTypeStrategy = new ISearchStrategy()
        {
            private boolean canBeUsedForPixmap(GLXSurfaceAttributes attr)
            {
                // A single buffered, pbuffer compatible config may also back a pixmap.
                return type == GLXDrawableType.GLXPIXMAP && !attr.isDoubleBuffered() && attr.isCompatible(GLXDrawableType.GLXPBUFFER);
            }

            @Override
            public boolean isAMatch(GLXSurfaceAttributes attr)
            {
                return !attr.isReserved() && (attr.isCompatible(type) || canBeUsedForPixmap(attr));
            }
        };

        return findNext(start, drawableTypeStrategy);
    }

    @Nullable
    private GLXSurfaceAttributes findNext(@NotNull int[] start, ISearchStrategy strategy)
    {
        GLXSurfaceAttributes result = null;
        // listIterator throws IndexOutOfBoundsException when start[0] is negative or greater than
        // the list size; a value equal to the size gives an empty walk.
        ListIterator<GLXSurfaceAttributes> iterator = avail.listIterator(start[0]);

        while (iterator.hasNext()) {
            GLXSurfaceAttributes attr = iterator.next();

            if (strategy.isAMatch(attr)) {
                result = attr;
                break;
            }
        }

        // Example: with five entries, start[0] = 0 and a match at index 2, the cursor becomes 3;
        // with no match it becomes 5, the list size.
        start[0] = iterator.nextIndex();
        return result;
    }

    public boolean allUsed()
    {
        // An empty list counts as fully used and returns true.
        for (GLXSurfaceAttributes anAttr : avail) {
            if (!anAttr.isReserved())
                return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        // Comparing getClass rather than using instanceof means instances of two different
        // subclasses are never equal, even with equal lists.
        if (o == null || getClass() != o.getClass())
            return false;

        final GLXAddVisuals that = (GLXAddVisuals)o;

        return avail.equals(that.avail);
    }

    @Override
    public int hashCode()
    {
        return avail.hashCode();
    }

    protected static final ISearchStrategy UNRESERVED_STRATEGY = new ISearchStrategy()
    {
        @Override
        public boolean isAMatch(GLXSurfaceAttributes attr)
        {
            return !attr.isReserved();
        }
    };

    protected interface ISearchStrategy
    {
        boolean isAMatch(GLXSurfaceAttributes attr);
    }
}
