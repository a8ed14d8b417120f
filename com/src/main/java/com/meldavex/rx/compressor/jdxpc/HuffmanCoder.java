package com.meldavex.rx.compressor.jdxpc;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a Huffman code for tokens 0 to numTokens - 1 plus one overflow leaf at index numTokens.
 * Values outside that range are sent as the overflow code followed by the block-encoded value.
 */
public class HuffmanCoder {

  @NotNull
  private final EncodeNode root;
  private final int numTokens;
  @NotNull
  private final EncodeNode tokens[];
  @NotNull
  private static final byte emptyByteArray[] = new byte[0];

  /**
   * A fixed-capacity binary min-heap on frequency. Inserting past maxSize throws.
   */
  private static class Heap {
    private int numElements;
    @NotNull
    private final EncodeNode[] heap;

    Heap(int maxSize) {
      heap = new EncodeNode[maxSize];
      numElements = 0;
    }

    /**
     * Insert a node into the binary min-heap, which is ordered by frequency.
     */

    void insert(@NotNull EncodeNode node) {
      int location = numElements++;
      int parent = (location - 1) >> 1;
      // Sift up: parents heavier than the new node move down.
      for (; location > 0 && heap[parent].getFrequency() > node.getFrequency(); location = parent, parent = (location - 1) >> 1) {
        heap[location] = heap[parent];
      }
      heap[location] = node;
    }

    @Nullable
    EncodeNode pop() {
      if (numElements == 0)
        return null;
      EncodeNode result = heap[0];
      --numElements;
      // The last element fills the hole at the root and is sifted down.
      EncodeNode node = heap[numElements];

      /* pull down the next lowest frequency leaf to fill the gap at the beginning */
      int location = 0;
      do {
        int left = (location << 1) + 1;
        if (left >= numElements)
          break;
        int nodeToSwap = left;
        int right = left + 1;
        if (right < numElements && heap[right].getFrequency() < heap[left].getFrequency()) {
          nodeToSwap = right;
        }
        // Equal frequencies stop the sift, so ties are not reordered.
        if (heap[nodeToSwap].getFrequency() >= node.getFrequency())
          break;
        heap[location] = heap[nodeToSwap];
        location = nodeToSwap;
      } while (location < numElements);
      heap[location] = node;
      return result;
    }

    int getSize() {
      return numElements;
    }
  }

  /**
   * A class that contains the encoding built from a huffman compression scheme.  Each data value  (e.g., each token)
   * has an integer human-defined (e.g., index, number, enumeration) value associated with it.  The constructing class
   * is responsible for converting that value to a number 0-n, where n is the number of tokens.
   * <p/>
   * This class will create a tree of EncodeNodes, with the root getting created last.
   */

  private static class EncodeNode {
    @Nullable
    private EncodeNode left, right;
    @Nullable
    private byte[] encoding;
    private int value = 0;  // ONLY VALID IF this is a leaf!!!
    private int codeLength;
    private final int frequency;

    private EncodeNode(int freq) {
      frequency = freq;
      encoding = null;
      codeLength = 0;
      left = null;
      right = null;
    }

    EncodeNode(int v, int freq) {
      this(freq);
      value = v;
    }

    /**
     * Combine two nodes
     *
     * @param x left (always the lighter of the two)
     * @param y right
     */
    EncodeNode(@Nullable EncodeNode x, @Nullable EncodeNode y, int freq) {
      this(freq);
      left = x;
      right = y;
    }

    int getFrequency() {
      return frequency;
    }

    /**
     * Gives each node its path from the root as 0/1 bytes, with left appending 0 and right
     * appending 1. Each child gets its own copy, so no code arrays are shared.
     */
    void setCode(byte[] code, int index) {
      encoding = code;
      codeLength = index;
      int next = codeLength + 1;
      if (left != null) {
        byte[] encoding = new byte[next];
        System.arraycopy(this.encoding, 0, encoding, 0, codeLength);
        encoding[codeLength] = 0;
        left.setCode(encoding, next);
      }
      if (right != null) {
        byte[] encoding = new byte[next];
        System.arraycopy(this.encoding, 0, encoding, 0, codeLength);
        encoding[codeLength] = 1;
        right.setCode(encoding, next);
      }
    }

    int getCodeLength() {
      return codeLength;
    }

    @Nullable
    byte[] getCode() {
      return encoding;
    }

    /**
     * add a code to the leaf tree, creating the nodes along its path as needed.  So if we had the
     * following coder:
     * <p/>
     * E    1
     * A    01
     * T    0000
     * O    0001
     * <p/>
     * each code would be added by walking from the root, going left for '0' and right for '1'.
     *
     * @param code the code as '0' / '1' characters, starting from the root
     * @param v    the value to put at the end of the code
     */

    @Nullable
    EncodeNode addCode(int v, @NotNull byte[] code, int index) {

      EncodeNode result = this;
      while (true) {
        assert result != null;
        if (code.length == index) {
          result.value = v;
          return result;
        }
        // Expects the characters '0' and '1', and any byte other than '0' goes right. Nodes
        // created on the way have frequency 0.
        if (code[index] == '0') {
          if (result.left == null)
            result.left = new EncodeNode(null, null, 0);
          ++index;
          result = result.left;
        } else {
          if (result.right == null)
            result.right = new EncodeNode(null, null, 0);
          ++index;
          result = result.right;
        }
      }
    }

    int decode(@NotNull DecodeBuffer decodeBuffer) {
      EncodeNode x = this;
      while (true) {
        assert x != null;
        // A node with no children is a leaf, so a single-leaf tree reads no bits.
        if (x.left == null && x.right == null)
          return x.value;
        int next = decodeBuffer.readLowOrderNBits(1);
        if (next == 0)
          x = x.left;
        else
          x = x.right;
      }
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if ((o == null) || (getClass() != o.getClass())) return false;

      EncodeNode that = (EncodeNode) o;

      // Structural comparison that recurses into both subtrees.
      return codeLength == that.codeLength
          && frequency == that.frequency
          && value == that.value
          && Arrays.equals(encoding, that.encoding)
          && !(left != null ? !left.equals(that.left) : that.left != null)
          && !(right != null ? !right.equals(that.right) : that.right != null);

    }

    @Override
    public int hashCode() {
      int result = value;
      result = 31 * result + frequency;
      result = 31 * result + (encoding != null ? Arrays.hashCode(encoding) : 0);
      result = 31 * result + codeLength;
      result = 31 * result + (left != null ? left.hashCode() : 0);
      result = 31 * result + (right != null ? right.hashCode() : 0);
      return result;
    }
  }

  /**
   * Create a Huffman Coder with the given number of tokens
   *
   * @param histogram - an array that represents how many times each token is used, indexed by the enumeration number 0 - n
   */
  HuffmanCoder(int numTokens, int[] histogram) {
    this(numTokens, histogram, 0);
  }

  /**
   * Create a Huffman Coder with the given number of tokens
   *
   * @param histogram     - how many times each token is used, indexed by the enumeration number 0 - n
   * @param overflowCount - how many times a value outside the token range is used
   */
  HuffmanCoder(int numTokens, int histogram[], int overflowCount) {
    this.numTokens = numTokens;
    // The extra slot is for the overflow leaf. histogram needs at least numTokens entries.
    tokens = new EncodeNode[numTokens + 1];
    Heap heap = new Heap(numTokens + 1);
    for (int i = 0; i < numTokens; ++i) {
      tokens[i] = new EncodeNode(i, histogram[i]);
      heap.insert(tokens[i]);
    }
    // The overflow leaf is always present, even with a count of 0, so every value has a code.
    tokens[numTokens] = new EncodeNode(numTokens, overflowCount);
    heap.insert(tokens[numTokens]);
    while (heap.getSize() > 1) {
      EncodeNode pop0 = heap.pop();
      EncodeNode pop1 = heap.pop();
      assert (pop0 != null);
      assert (pop1 != null);
      // The lighter node becomes the left child and gets bit 0. Example: frequencies {5, 1} with
      // overflow 0 give token 0 "1", overflow "00" and token 1 "01".
      EncodeNode newNode = new EncodeNode(pop0, pop1, pop0.getFrequency() + pop1.getFrequency());
      heap.insert(newNode);
    }
    EncodeNode notNullRoot = heap.pop();
    assert notNullRoot != null;
    root = notNullRoot;
    // With numTokens 0 the root is the overflow leaf, its code is empty, and values are sent only
    // as the block-encoded number.
    root.setCode(emptyByteArray, 0);
  }

  /**
   * encode the token, writing to the buffer.  Values outside the token range are written as the
   * overflow code followed by the block-encoded value.
   *
   * @param v usually will be the index of the character, but sometimes it may not be
   */
  void encode(int v, @NotNull EncodeBuffer encodeBuffer) {
    // v must not be negative, since it indexes tokens directly.
    int convertV = v;
    if (convertV >= numTokens)
      convertV = numTokens;
    EncodeNode node = tokens[convertV];
    byte code[] = node.getCode();
    int codeLength = node.getCodeLength();
    assert code != null;
    for (int i = 0; i < codeLength; ++i) {
      encodeBuffer.writeLowOrderNBits(code[i], 1);
    }
    if (v >= numTokens) {    // write the overflow as a block-encoded number
      // The full value is written, not v - numTokens.
      encodeBuffer.blockEncode(v, Integer.SIZE, 8);
    }
  }

  /**
   * Predict the encoding sized needed to encode the token, but do not write it
   *
   * @param v usually will be the index of the character, but sometimes it may not be
   */
  int encodeSize(int v) {
    int convertV = Math.min(v, numTokens);
    EncodeNode node = tokens[convertV];
    int codeLength = node.getCodeLength();
    if (v >= numTokens) {    // compute size of the overflow as a block-encoded number
      // A scratch buffer measures the block encoding, so the size matches what encode writes.
      EncodeBuffer encodeBuffer = new EncodeBuffer();
      encodeBuffer.blockEncode(v, Integer.SIZE, 8);
      codeLength += encodeBuffer.getDataLengthInBits();
    }
    return codeLength;
  }

  int decode(@NotNull DecodeBuffer decodeBuffer) {
    int result = root.decode(decodeBuffer);
    // The overflow leaf is followed by the block-encoded value, mirroring encode.
    if (result >= numTokens) {
      result = decodeBuffer.blockDecode(Integer.SIZE, 8);
    }
    return result;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;

    HuffmanCoder that = (HuffmanCoder) o;

    return numTokens == that.numTokens
        && root.equals(that.root)
        && Arrays.equals(tokens, that.tokens);
  }

  @Override
  public int hashCode() {
    int result = root.hashCode();
    result = 31 * result + numTokens;
    result = 31 * result + Arrays.hashCode(tokens);
    return result;
  }
}
