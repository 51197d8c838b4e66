/*
 * Home pager sections, each with its fixed page index.
 */
package com.callelin.homepage;

public enum Section {
    HOME(0),
    CATEGORIES(1),
    MORE(2);

    public final int index;

    Section(int index) {
        this.index = index;
    }
}
