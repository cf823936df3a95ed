/*
 * Appends two strings to a caller-supplied builder, which keeps them, and returns the builder's
 * whole content, not just the two pieces.
 */
package com.welrador.dejapay;

public abstract class StringAppend
{
  public static String appendAll(StringBuilder builder, String first, String second)
  {
    return builder.append(first).append(second).toString();
  }
}
