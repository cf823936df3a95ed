/*
 * Creates a new StringBuilder holding the given text. A null text appends the four characters
 * "null".
 */
package com.welrador.dejapay;

public abstract class StringBuilders
{
  public static StringBuilder toStringBuilder(String text)
  {
    return new StringBuilder().append(text);
  }
}
