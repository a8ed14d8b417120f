/*
 * Reports an RSA key length that breaks the allowed bounds or step, and carries the minimum,
 * maximum and step size. These reach the base type as an array in that order. Equality and hashing
 * cover all three values plus the base state.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An RSA key length outside the allowed range or step.
 */
public class RSAKeyLengthError extends RXError
{
  @NotNull private static final String KEY = "ERROR_RSAKeyLength";

  private final int minSize;
  private final int maxSize;
  private final int stepSize;

  public RSAKeyLengthError(final int minSize, final int maxSize, final int stepSize)
  {
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.stepSize = stepSize;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    // Positions 0, 1 and 2 hold the minimum, maximum and step, so reordering them changes what any
    // consumer of the array reads.
    return new Object[]{minSize, maxSize, stepSize};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final RSAKeyLengthError that = (RSAKeyLengthError) o;

    // All three values must match; the same range with a different step gives a different error.
    return minSize == that.minSize && maxSize == that.maxSize && stepSize == that.stepSize;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + minSize;
    result = 31 * result + maxSize;
    // With a base hash of 0 and sizes 1024, 4096 and 1024, the steps give 1024, then 31*1024+4096
    // = 35840, then 31*35840+1024 = 1112064.
    result = 31 * result + stepSize;
    return result;
  }
}
