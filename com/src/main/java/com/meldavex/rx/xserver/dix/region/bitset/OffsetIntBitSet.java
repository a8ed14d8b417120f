/*
 * Extends IntBitSet with a logical bit offset so that bit indexes can be negative: logical index n
 * lives at physical bit n minus bitOffset. The writers and get first call ensureOffset, which
 * grows the word array downward whenever an index falls below the offset. They then forward to the
 * superclass with the shifted index. The set operations union, subtract, intersect and
 * identicalBits line up two sets by the word difference of their offsets. The search methods
 * translate superclass results back to logical indexes.
 */
package com.meldavex.rx.xserver.dix.region.bitset;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.ddx.javami.line.IntBitSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public class OffsetIntBitSet extends IntBitSet
{
  /**
   * Logical index of physical bit 0; it starts at 0 and ensureOffset moves it only in steps of 32,
   * so it stays a multiple of 32 and the >> 5 word differences below are exact.
   */
  private int bitOffset;

  public OffsetIntBitSet()
  {
    bitOffset = 0;
  }

  public OffsetIntBitSet(int nBits)
  {
    super(nBits);
    bitOffset = 0;
  }

  public OffsetIntBitSet(@NotNull OffsetIntBitSet bitSet)
  {
    super(bitSet);
    this.bitOffset = bitSet.bitOffset;
  }

  private void ensureOffset(int logicalIndex)
  {
    if (logicalIndex - bitOffset < 0)
    {
      // Rounds the gap up to whole words: with bitOffset 0 and logicalIndex -5, (5 + 31) / 32
      // gives 1 word, bitOffset becomes -32 and logical -5 maps to physical 27.
      int additionalWords = (bitOffset - logicalIndex+ 32 -1)/ 32;
      bitOffset -= additionalWords * 32;

      int[] newWords = new int[words.length + additionalWords];
      // Existing words move up by additionalWords so every bit keeps its logical index after the
      // offset drops.
      System.arraycopy(words, 0, newWords, additionalWords, words.length);

      wordsInUse += additionalWords;
      words = newWords;
      recalculateWordsInUse();
    }
  }

  @Override
  public void set(int fromIndex /*inclusive*/, int toIndex /*exclusive*/)
  {
    ensureOffset(fromIndex);
    super.set(fromIndex - bitOffset, toIndex - bitOffset);
  }

  @Override
  public void clear(int bitIndex)
  {
    ensureOffset(bitIndex);
    super.clear(bitIndex - bitOffset);
  }

  @Override
  public void clear(int fromIndex /*inclusive*/, int toIndex /*exclusive*/)
  {
    ensureOffset(fromIndex);
    super.clear(fromIndex - bitOffset, toIndex - bitOffset);
  }

  @Override
  public boolean get(int bitIndex)
  {
    // Reading below the offset also extends the array downward, just as a write would.
    ensureOffset(bitIndex);
    return super.get(bitIndex - bitOffset);
  }

  /**
   * Find the next set bit (whose index is at least the given offset) in a bitmask.
   *
   * @param fromIndex the bit to start checking from in this mapper
   * @return the next bit in the mapper that is {@code true}, or {@code Integer.MIN_VALUE} if we reached the end of the bits
   */
  @Override
  public int nextSetBit(int fromIndex)
  {
    // Bits below the offset are all clear, so the search can start at the offset.
    if (fromIndex < bitOffset)
    {
      fromIndex = bitOffset;
    }
    int result = super.nextSetBit(fromIndex - bitOffset);
    // -1 from the superclass is mapped to Integer.MIN_VALUE because -1 can be a real logical index
    // once the offset is negative.
    return result == -1 ? Integer.MIN_VALUE : result + bitOffset;
  }

  /**
   * Find the next clear bit (whose index is at least the given offset) in a bitmask.
   *
   * @param fromIndex the index to start checking from (inclusive)
   * @return the index of the next clear bit starting from fromIndex (inclusive),
   * or {@code Integer.MIN_VALUE} if there is no clear bit to be found in the bit mask
   */
  @Override
  public int nextClearBit(int fromIndex)
  {
    if (fromIndex < bitOffset)
    {
      // Any index below the offset is clear, so it is its own answer and no shifting is needed.
      return fromIndex;
    }
    int result = super.nextClearBit(fromIndex - bitOffset);
    return result == -1 ? Integer.MIN_VALUE : result + bitOffset;
  }

  public void subtract(@Nullable OffsetIntBitSet subtrahend)
  {
    if (subtrahend == null)
    {
      return;
    }
    int wordOffset = (subtrahend.bitOffset - bitOffset) >> 5;
    // Only words both sets cover are touched; starting at max(0, -wordOffset) skips subtrahend
    // words that lie below this set's first word.
    for (int i = Math.max(0, -wordOffset); i + wordOffset < wordsInUse && i < subtrahend.wordsInUse; i++)
    {
      words[i + wordOffset] &= ~subtrahend.words[i];
    }
    recalculateWordsInUse();
  }

  public void union(@Nullable OffsetIntBitSet addend)
  {
    if (addend == null)
    {
      return;
    }
    // Lowering this offset to the addend's makes wordOffset non-negative; with this offset 0 and
    // the addend at 64, wordOffset is 2 and addend word 0 ORs into word 2.
    ensureOffset(addend.bitOffset);
    int wordOffset = (addend.bitOffset - bitOffset) >> 5;
    ensureCapacity(addend.wordsInUse + wordOffset);
    for (int i = 0; i < addend.wordsInUse; i++)
    {
      words[i + wordOffset] |= addend.words[i];
    }
    wordsInUse = Math.max(wordsInUse, addend.wordsInUse + wordOffset);
    recalculateWordsInUse();
  }

  public void intersect(OffsetIntBitSet subtrahend)
  {
    int wordOffset = (subtrahend.bitOffset - bitOffset) >> 5;
    // Words below the other set's first word have no partner, so they are cleared.
    for (int i = 0; i < wordOffset; i++)
    {
      words[i] = 0;
    }
    for (int i = Math.max(0, -wordOffset); i + wordOffset < wordsInUse; i++)
    {
      // Words past the other set's used words are ANDed with 0, leaving only bits present in both.
      words[i + wordOffset] &= i < subtrahend.wordsInUse ? subtrahend.words[i] : 0;
    }
    recalculateWordsInUse();
  }

  public int getBitOffset()
  {
    return bitOffset;
  }

  public boolean identicalBits(OffsetIntBitSet other)
  {
    if (this == other)
    {
      return true;
    }

    int wordOffset = (other.bitOffset - bitOffset) >> 5;

    // Swaps roles so this set always has the lower offset, keeping wordOffset non-negative.
    if (wordOffset < 0)
    {
      return other.identicalBits(this);
    }

    // Words this set has before the other one begins must be empty for the contents to match.
    for (int i = 0; i < wordOffset; i++)
    {
      if (words[i] != 0)
      {
        return false;
      }
    }

    if (wordsInUse - wordOffset != other.wordsInUse)
    {
      return false;
    }
    for (int i = 0; i < other.wordsInUse; i++)
    {
      if (words[i + wordOffset] != other.words[i])
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString()
  {
    int numBits = (wordsInUse > 128) ? cardinality() : wordsInUse * 32;
    StringBuilder builder = new StringBuilder(6 * numBits + 8);
    builder.append('{');

    // Walks physical indexes with the superclass searches, which return -1 at the end, and adds
    // bitOffset only when printing; runs of two or more set bits print as first..last.
    for (int i = 0; (i = super.nextSetBit(i)) != -1; )
    {
      builder.append(i + bitOffset);
      int j = super.nextClearBit(i);
      if (j > i + 1)
      {
        builder.append("..").append(j - 1 + bitOffset);
      }
      i = j;

      builder.append(", ");
    }

    // Replace last 2 characters (", ") with closing '}'
    if (builder.charAt(builder.length() - 1) == ' ')
    {
      builder.setLength(builder.length() - 2);
    }
    builder.append('}');
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    OffsetIntBitSet that = (OffsetIntBitSet) obj;

    // Compares bit contents after aligning offsets, so two sets with different offsets but the
    // same logical bits are equal.
    return identicalBits(that);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + bitOffset;
    return result;
  }
}
