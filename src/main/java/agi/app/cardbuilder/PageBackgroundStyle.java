/*
 * Lists three page background styles: default, left and right.
 */
package agi.app.cardbuilder;

public enum PageBackgroundStyle {
    DEFAULT,
    LEFT,
    RIGHT;
}
