/*
 * Reads typed values from the cursor's current row by column name. When the column is absent or
 * the row position is invalid, it logs the miss and returns a default: zero for decimals, -1 for
 * ints and an empty string for strings. A SQL NULL becomes zero in getDecimal, while getString
 * returns it as null.
 */
package app.client.storage;

import android.database.Cursor;

import app.util2.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;

public class CursorReader {
    public Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    public BigDecimal getDecimal(String column) {
        BigDecimal result = new BigDecimal(BigInteger.ZERO);

        try {
            // Reading the value as text and then parsing keeps the exact stored digits, so "12.30"
            // becomes 12.30 with scale 2.
            String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
            if (value != null) {
                result = new BigDecimal(value);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            reportMissingColumn(column);
        }

        return result;
    }

    public int getInt(String column) {
        int result = -1;

        try {
            result = cursor.getInt(cursor.getColumnIndexOrThrow(column));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            reportMissingColumn(column);
        }

        return result;
    }

    public String getString(String column) {
        String result = "";

        try {
            result = cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            reportMissingColumn(column);
        }

        return result;
    }

    public final void reportMissingColumn(String column) {
        Logger.verboseLog(String.format("No value for %s.", column));
    }
}
