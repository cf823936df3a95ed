/*
 * Joins two strings with the + operator; a null argument shows up as the text "null".
 */
package com.welrador.dejapay;

public abstract class StringConcat
{
  public static String concat(String first, String second)
  {
    return first + second;
  }
}
