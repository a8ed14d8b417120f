/*
 * RXMsg subclass that pairs the constant key MSG_MigratedSettings with one product string, handed
 * on as its single message parameter.
 */
package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class MigratedSettingsMsg extends RXMsg
{
  @NotNull private static final String KEY = "MSG_MigratedSettings";

  @NotNull
  private final String product;

  public MigratedSettingsMsg(@NotNull final String product)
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
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Matching uses getClass rather than instanceof, so subclasses never match; superclass
    // equality must hold before the product strings are compared.
    if (obj != null && getClass() == obj.getClass())
    {
      if (!super.equals(obj))
      {
        return false;
      }
      MigratedSettingsMsg that = (MigratedSettingsMsg) obj;
      return product.equals(that.product);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Combines the superclass hash with product using multiplier 31, matching the fields equals
    // compares.
    result = 31 * result + product.hashCode();
    return result;
  }
}
