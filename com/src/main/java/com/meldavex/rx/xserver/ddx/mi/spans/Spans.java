/*
 * Holds a growable array of spans whose first count slots are in use, with methods to append,
 * insert, remove and overwrite entries. It can also sort spans by x and merge overlapping spans on
 * one row into another Spans. The array is allocated on demand and dropped by xfree, after which
 * getSpans throws until capacity is ensured again. The iterator treats the first null slot as the
 * end of the data.
 */
package com.meldavex.rx.xserver.ddx.mi.spans;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Spans {
    /**
     * Number of occupied slots at the front of the array; slots past count may be null spare
     * capacity.
     */
    private int count;
    @Nullable  protected Span[] spans;

    public Spans() {
        xfree();
    }

    public Spans(int ensure) {
        this();
        ensureCapacity(ensure);
    }

    public final void xfree() {
        spans=null;
        count=0;
    }

    /**
     * Clears only the used slots and keeps the array for reuse, unlike xfree, which drops it.
     */
    public void dumpSpans() {
        Arrays.fill(getSpans(),0,count,null);
        count=0;
    }

    public int getCount() {
        return count;
    }

    @NotNull
    public Span[] getSpans() {
        if (spans==null) throw new NullPointerException("spans should not be null");
        return spans;
    }

    /**
     * Reads the first span's y, which is the minimum only when spans are kept in y order; an empty
     * list gives Integer.MAX_VALUE.
     */
    int getYMin() {
        return count>0 ? getSpans()[0].getY() : Integer.MAX_VALUE;
    }

    int getYMax() {
        return count>0 ? getSpans()[count-1].getY() : 0;
    }

    /**
     * Never shrinks; a request of zero or less means 8. Growing copies the whole old array.
     */
    public void ensureCapacity(int capacity) {
        if (capacity<=0) capacity=8;   // initial case

        if ((spans==null)||(capacity>spans.length)) {
            Span[] newSpans=new Span[capacity];
            if (spans!=null) System.arraycopy(spans, 0, newSpans, 0, spans.length);
            spans=newSpans;
        }
    }

    void remove(int i) {
        System.arraycopy(getSpans(),i+1,getSpans(),i,count-(i+1));
        // In the degenerate case of a null (blank) list, count may be 0.  Ensure it can't go <0
        if (count>0) --count;
        getSpans()[count]=null;
    }

    void insert(int i) {
        if (extra()==0) ensureCapacity(count+8);
        System.arraycopy(getSpans(),i,getSpans(),i+1,count-i);
        // The gap at i is filled with a copy of the span shifted to i+1, leaving two equal spans
        // for the caller to adjust.
        getSpans()[i]=new Span(getSpans()[i+1]);
        ++count;
    }

    public void append(Span span) {
        // With no array, extra() is 0 and count*2 is 0, so the first append allocates 8 slots; the
        // ninth append doubles the capacity to 16.
        if (extra()==0) ensureCapacity(count*2);
        getSpans()[count++]=span;
    }

    public void set(int i, Span span) {
        ensureCapacity(i+1);
        // count grows only when the slot was empty, so overwriting an existing span leaves count
        // unchanged.
        if (getSpans()[i]==null) count++;
        getSpans()[i]=span;
    }

    int extra() {
        return spans!=null ? spans.length-count : 0;
    }

    void quickSortSpansX() {
        assert(spans!=null);

        // Small sets use a simple in-place sort; larger sets use Arrays.sort.
        if (count<9) {
            // Insertion sort.  Acceptable for small cases.
            int xprev=spans[0].getX();
            int i=1;
            do {
                int x=spans[i].getX();
                // For a span out of order, j is the first index whose x exceeds x; later spans
                // shift right and the span is placed at j. For xs 2,5,3 at i=2, j=1, giving 2,3,5,
                // and x is reread from slot i, so xprev becomes 5.
                if (xprev>x) {
                    int j;
                    for (j=0; x>=spans[j].getX();j++);
                    Span tpt=spans[i];
                    for (int k=i; k!=j; k--) spans[k]=spans[k-1];
                    spans[j]=tpt;
                    x=spans[i].getX();
                }
                xprev=x;
            } while(++i!=count);
        } else {
            // Java timsort.  Acceptable for larger cases, since overhead is heavier
            Arrays.sort(spans,0,count,new Comparator<Span>() {
                @Override
                public int compare(Span o1, Span o2) {
                    return o1.getX()<o2.getX() ? -1 : o1.getX()==o2.getX() ? 0 : 1;
                }
            });
        }
    }

    // Merges overlapping and touching spans into newSpans. Assumes the spans are
    // sorted in X and all share the same y value.
    void uniquifySpansX(Spans newSpans) {
        assert(spans!=null);

        int y=spans[0].getY();
        int prevX1=spans[0].getX();
        int prevX2=prevX1+spans[0].getWidth();

        for (int i=1; i<count; i++) {
            int nextX=spans[i].getX();
            if (spans[i].getY()!=y)
                throw new IllegalStateException("span.UniquifySpansX() requires all spans to have same y value");

            // Strict less-than means touching spans merge as well. Spans (0,w3),(2,w4),(8,w1)
            // produce (0,w6) and then (8,w1).
            if (prevX2<nextX) {
                // New span doesn't overlap the previous.
                // Output previous.
                newSpans.append(new Span(prevX1,y,prevX2-prevX1));
                prevX1=nextX;
                prevX2=nextX+spans[i].getWidth();
            } else {
                // New span overlaps previous.
                // Extend the end coordinate if needed.

                nextX+=spans[i].getWidth();
                if (prevX2<nextX) prevX2=nextX;
            }
        }
        newSpans.append(new Span(prevX1,y,prevX2-prevX1));
    }

    private class Iterator implements SpanIterator {
        private int index;

        private Iterator() {
            rewind();
        }

        @Override
        public void rewind() {
            index=0;
            skipTrailingNulls();
        }

        @Override
        public int getX() {
            return getSpans()[index].getX();
        }

        @Override
        public int getY() {
            return getSpans()[index].getY();
        }

        @Override
        public int getWidth() {
            return getSpans()[index].getWidth();
        }

        @Override
        public boolean isCurrentSpanValid() {
            // Validity is measured against the array length; skipTrailingNulls jumps to that
            // length at the first null slot.
            return index<getSpans().length;
        }

        @Override
        public void advanceToNextSpan() {
            index++;
            skipTrailingNulls();
        }

        private void skipTrailingNulls() {
            assert(spans!=null);

            if ((index<spans.length)&&(spans[index]==null)) index=spans.length;
        }

        @Override
        public int getCount() {
            // Count can be deceiving.  In buffered situations, 'count' is the buffered count,
            // rather than the actual number in the data set.  Determine how many are actually there.

            int nx;
            assert(spans!=null);
            // Scans backward for the last non-null slot, so any null slots before it are still
            // counted.
            for (nx=spans.length-1; nx>=0; nx--) if (spans[nx]!=null) break;
            return nx+1;
        }
    }

    public SpanIterator getIterator() {
        return new Iterator();
    }

    @Override
    public boolean equals(Object obj) {
        if (this==obj) return true;
        if ((obj==null)||(getClass()!=obj.getClass())) return false;

        Spans that=(Spans) obj;
        // Compares count and every array slot, including spare capacity beyond count.
        return (count==that.count) && Arrays.equals(spans,that.spans);
    }

    @Override
    public int hashCode() {
        int result=count;
        result=31*result+(spans!=null ? Arrays.hashCode(spans) : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result=new StringBuilder("Spans: ");
        if (count==0)
            result.append("empty");
        else {
            result.append("count=").append(count).append(", contains ");
            int nNulls=0;
            // Walks the whole array, so null spare slots past count are reported as null entries.
            for (Span span:getSpans()) {
                if (span!=null)
                    result.append(span.toString()).append(' ');
                else
                    nNulls++;
            }
            if (nNulls>0) result.append("and ").append(nNulls).append(" null entries");
        }
        return result.toString();
    }
}
