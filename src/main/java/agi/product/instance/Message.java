package agi.product.instance;

import agi.product.text.LineInfo;

import android.graphics.Color;
import android.graphics.Matrix;

import app.design.TextElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents a single TextElement within a page.
 */
public class Message implements TextElement, Serializable {
    /**
     * A fixed ID keeps previously saved streams readable after the class is recompiled.
     */
    public static final long serialVersionUID = -1765340467416667069L;

    /**
     * Constructor for a TextElement.
     * @param defaultColor
     *      The default color of the TextElement represented as an #RGB hex string.
     * @param defaultFont
     *      The default font of the TextElement represented as a PostScript name.
     * @param defaultSize
     *      The default size of the TextElement expressed in points.
     * @param uniqueIdentifier
     *      A unique identifier for this particular instance of the Message.
     */
    public Message(String defaultColor, String defaultFont, 
            float defaultSize, int uniqueIdentifier, String prompt) {
        // The anchor defaults to "" rather than null because writeObject stores it with writeUTF,
        // which throws on null.
        this(defaultColor, defaultFont, defaultSize, uniqueIdentifier, prompt, "");
    }
    
    /**
     * Constructor for a TextElement.
     * @param defaultColor
     *      The default color of the TextElement represented as an #RGB hex string.
     * @param defaultFont
     *      The default font of the TextElement represented as a PostScript name.
     * @param defaultSize
     *      The default size of the TextElement expressed in points.
     * @param uniqueIdentifier
     *      A unique identifier for this particular instance of the Message.
     */
    public Message(String defaultColor, String defaultFont, 
            float defaultSize, int uniqueIdentifier, String prompt, String anchor) {
        mFont = defaultFont;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // default color fails at construction.
        mColor = Color.parseColor(defaultColor);
        mSize = defaultSize;
        mTransform = new Matrix();
        mText = "";
        mUniqueIdentifier = uniqueIdentifier;
        mPrompt = prompt;
        mAnchor = anchor;
    }
    
    /**
     * Constructor for a TextElement.
     * @param defaultColor
     *      The default color of the TextElement represented as an #RGB hex string.
     * @param defaultFont
     *      The default font of the TextElement represented as a PostScript name.
     * @param defaultSize
     *      The default size of the TextElement expressed in points.
     * @param uniqueIdentifier
     *      A unique identifier for this particular instance of the Message.
     */
    public Message(String defaultColor, String defaultFont, 
            float defaultSize, int uniqueIdentifier) {
        // The prompt defaults to "" so that writeUTF never receives null.
        this(defaultColor, defaultFont, defaultSize, uniqueIdentifier, "");
    }

    /***
     * Set the color of the TextElement.
     * @param color
     *      The color for the TextElement as a color int.
     */
    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Set the size of the TextElement.
     * @param size
     *      The size for the TextElement expressed in points.
     */
    @Override
    public void setSize(float size) {
        mSize = size;
    }

    /**
     * Set the font of the TextElement.
     * @param font
     *      The font for the TextElement represented as a PostScript name.
     */
    public void setFont(String font) {
        mFont = font;
    }

    /**
     * Set the text of the TextElement.
     * @param text
     *      The string for the TextElement to display.
     */
    @Override
    public void setText(String text) {
        mText = text;
    }

    /**
     * Set the transform (position, scaling, rotation) for the TextElement.
     * @param transform
     *      The transform for the TextElement.
     */
    public void setTransform(Matrix transform) {
        mTransform = transform;
    }

    /**
     * Gets the size of the TextElement expressed in points.
     * @return 
     *      The size of the TextElement expressed in points.
     */
    @Override
    public float getSize() {
        return mSize;
    }

    /**
     * Gets the color of the TextElement as a color int.
     * @return
     *      The color of the TextElement as a color int.
     */
    @Override
    public int getColor() {
        return mColor;
    }

    /**
     * Gets the font of the TextElement as a PostScript name.
     * @return 
     *      The font of the TextElement as a PostScript name.
     */
    @Override
    public String getFont() {
        return mFont;
    }

    /**
     * Gets the text of the TextElement.
     * @return 
     *      The text of the TextElement.
     */
    @Override
    public String getText() {
        return mText;
    }

    /**
     * Gets the transform for the TextElement.
     * @return 
     *      The transform for the TextElement.
     */
    @Override
    public Matrix getTransform() {
        return mTransform;
    }


    /**
     * Field order must match writeObject exactly. Adding a field means changing both methods, and
     * streams saved earlier will no longer read.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mUniqueIdentifier = ois.readInt();
        mText = ois.readUTF();
        mFont = ois.readUTF();
        mSize = ois.readFloat();
        mColor = ois.readInt();
        mPrompt = ois.readUTF();
        mAnchor = ois.readUTF();
        // Matrix values are the nine entries of its 3x3 form, in the order used by getValues and
        // setValues.
        float[] matrix = new float[9];
        for (int i = 0 ; i < 9 ; i++)
            matrix[i] = ois.readFloat();
        mTransform = new Matrix();
        mTransform.setValues(matrix);
        // mLineInfo is written as an object, so a null array, the default, reads back as null.
        mLineInfo = (LineInfo[])ois.readObject();
    }

    /**
     * mText, mFont, mPrompt and mAnchor go through writeUTF. Each must be non-null and encode to
     * at most 65535 bytes, or writing fails.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeInt(mUniqueIdentifier);
        oos.writeUTF(mText);
        oos.writeUTF(mFont);
        oos.writeFloat(mSize);
        oos.writeInt(mColor);
        oos.writeUTF(mPrompt);
        oos.writeUTF(mAnchor);
        float[] matrix = new float[9];
        mTransform.getValues(matrix);
        for (int i = 0 ; i < 9 ; i++)
            oos.writeFloat(matrix[i]);
        oos.writeObject(mLineInfo);
    }

    @Override
    public int getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    @Override
    public String getPrompt() {
        return mPrompt;
    }

    public void setPrompt(String prompt) {
        mPrompt = prompt;
    }

    @Override
    public String getAnchor() {
        return mAnchor;
    }

    public void setAnchor(String anchor) {
        mAnchor = anchor;
    }

    @Override
    public LineInfo[] getLineInfo() {
        return mLineInfo;
    }

    @Override
    public void setLineInfo(LineInfo[] lineInfo) {
        mLineInfo = lineInfo;
    }

    /**
     * Copies every serialized field except the identifier. A null font, prompt, text or anchor
     * from the snapshot would make a later writeObject fail.
     */
    public void setProperties(TextElementSnapshot snapshot) {
        setTransform(snapshot.getTransform2());
        setPrompt(snapshot.getPrompt2());
        setText(snapshot.getText2());
        setColor(snapshot.getColor2());
        setAnchor(snapshot.getAnchor2());
        setSize(snapshot.getSize2());
        setFont(snapshot.getFont2());
        setLineInfo(snapshot.getLineInfo2());
    }

    public int mColor;
    public float mSize;
    public String mFont;
    public String mText;
    public Matrix mTransform;
    public int mUniqueIdentifier;
    public String mPrompt;
    public String mAnchor;
    public LineInfo[] mLineInfo = null;
}
