/*
 * Wraps a List in an object with one final field. The list is stored as given, not copied.
 */
package com.welrador.dejapay;

import java.util.List;

public final class ListHolder
{
  public final List items;
  
  public ListHolder(List items)
  {
    this.items = items;
  }
}
