/*
 * Enum of four constants whose ordinals run 0 to 3 in declared order.
 */
package agi.product.layout;

public enum Card {
    COVER,
    INSIDE_LEFT,
    INSIDE_RIGHT,
    BACK
}
