package agi.product.util;

/**
 * <CODE>PageBackgroundStyle</CODE> represents the style of the area that surrounds a page.
 */
public enum PageBackgroundStyle {

  /**
   * The default background.
   */

  DEFAULT,

  /**
   * Reordering these constants changes their ordinal values.
   */
  LEFT,

  RIGHT

}
