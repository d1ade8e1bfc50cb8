/*
 * Declares the label, position, size, state and range-matching queries that a page element
 * answers.
 */
package com.jb.ggbook.page;

public interface PageElement {

  public String getLabel();

  public int getIndex();

  public int getSize();

  public void setState(int state);

  public boolean matchesRange(int startIndex, int endIndex);

}
