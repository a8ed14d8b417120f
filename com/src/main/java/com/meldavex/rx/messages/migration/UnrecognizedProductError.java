/*
 * Reports a product name that is not recognised, and carries the product string as its only
 * parameter. Equality checks class, base state and product. The hash combines the base hash with
 * the product string's hash.
 */
package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A product name is not known.
 */
public class UnrecognizedProductError extends RXError
{
  @NotNull private static final String KEY = "ERROR_UnrecognizedProduct";

  @NotNull private final String product;

  public UnrecognizedProductError(@NotNull final String product)
  {
    this.product = product;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    return new Object[]{product};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final UnrecognizedProductError that = (UnrecognizedProductError) o;

    // Relies on the annotated non-null product string, compared by content.
    return product.equals(that.product);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + product.hashCode();
    return result;
  }
}
