package agi.product.text;

import app.util2.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One laid-out line of text. Width, x, top and baseline are stored already multiplied by scale.
 */
public class LineInfo implements Serializable{
    
    /**
     * Serial Version UID
     */
    public static final long serialVersionUID = 4902920512318090668L;

    public String text;
    public float width;
    public float x;
    public float top;
    public float baseline;
    public float scale;
    

    /**
     * Default Constructor for LineInfo objects
     * @param line - String representing the text represented in this line.
     */
    public LineInfo(String line) {
        // Uses scale 1, so width and positions all stay at 0 until set.
        this(line, 0f, 0f, 0f, 0f, 1f);
    }

    /**
     * Deserialization bypasses the constructors. Stored values come back exactly as written, with
     * no second scaling and no debug log. The read order must match writeObject.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException {
        text = inputStream.readUTF();
        width = inputStream.readFloat();
        x = inputStream.readFloat();
        top = inputStream.readFloat();
        baseline = inputStream.readFloat();
        scale = inputStream.readFloat();
    }
    
    /**
     * A null array gives null. Each element must be non-null. The result holds new objects and the
     * input array is left untouched.
     */
    public static LineInfo[] scale(LineInfo[] lines, float scale) {
        LineInfo[] scaledLines = null;
        if (lines != null) {
            scaledLines = new LineInfo[lines.length];
            for (int i = 0; i < lines.length; i++) {
                scaledLines[i] = lines[i].scale(scale);
            }
        }
        return scaledLines;
    }
    

    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        // writeUTF throws NullPointerException for null text. It also rejects text whose modified
        // UTF-8 form exceeds 65535 bytes.
        outputStream.writeUTF(text);
        outputStream.writeFloat(width);
        outputStream.writeFloat(x);
        outputStream.writeFloat(top);
        outputStream.writeFloat(baseline);
        outputStream.writeFloat(scale);
    }
    
    /**
     * Localized Constructor for LineInfo objects.
     * 
     * @param line
     *            - String representing the text represented in this line.
     * @param width
     *            - the width for the text passed in.
     * @param x
     *            - the x coordinate for where to start drawing the line in its localized space.
     * @param y
     *            - the top coordinate for where to start drawing the line in its localized space.
     * @param baseline
     *            - the baseline offset of the line.
     * @param scale
     *            - the scale to apply to the information in this LineInfo object.
     */
    public LineInfo(String line, float width, float x, float y, float baseline, float scale) {
        text = line;
        // Example: width 100 with scale 2 stores 200, and the scale field records the factor 2.
        this.width = width * scale;
        this.x = x * scale;
        top = y * scale;
        this.baseline = baseline * scale;
        this.scale = scale;
		Logger.printDebug(String.format("%s - %s", "LineInfo", "LineInfo:"), toString());
    }
    
    /**
     * Gets this LineInfo's y coordinate, the top plus the baseline.
     * 
     * @return this LineInfo's y coordinate.
     */
    public float getY() {
        // Example: top 10 plus baseline 12 gives 22.
        return top + baseline;
    }
    
    /**
     * Casting function to a string.
     * 
     * @return a string representation of this LineInfo object.
     */
    @Override
    public String toString() {
        return String.format("Line:\"%s\" X:%f, TOP:%f, BASELINE:%f, Width:%f, Scale:%f", text, x, top,
                baseline, width, scale);
    }
    
    /**
     * Creates a copy of this line with its width and position multiplied by the given factor.
     * 
     * @param scale
     *            - the factor to multiply by.
     * @return the scaled copy.
     */
    public LineInfo scale(float scale) {
        // The copy comes from the one-argument constructor, so its scale field stays 1 while width
        // and positions are multiplied again. For example, width 200 scaled by 0.5 gives 100.
        LineInfo lineInfo = new LineInfo(text);
        lineInfo.width = width * scale;
        lineInfo.x = x * scale;
        lineInfo.top = top * scale;
        lineInfo.baseline = baseline * scale;
        Logger.info(String.format("SCALING: %f", scale));
        return lineInfo;
    }
}
