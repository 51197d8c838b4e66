/*
 * Maps a shelf cell's int index to Card (0) or Empty; fromIndex returns Empty for every index
 * other than 0.
 */
package agi.app.categories;

public enum ShelfItem {

    Card(0), Empty(1);

    public final int index;

    ShelfItem(int index) {
        this.index = index;
    }

    public static ShelfItem fromIndex(int index) {
        return index == Card.index ? Card : Empty;
    }

    public static boolean isCard(int index) {
        return Card.index == index;
    }
}
