/*
 * Holds the editable parts of one card page (text messages, photo pickers, a signature, an
 * animated image and a face layout), each paired with a rectangle in product coordinates, and
 * draws them through EditCallbacks. Messages and pickers live in parallel lists that must stay
 * index-aligned; the add methods append to both lists at once. prepare computes mScale from the
 * screen rectangle, and every render method multiplies rectangles, font sizes and stroke widths by
 * it, so prepare should run before rendering. Custom readObject and writeObject store the page as
 * raw floats, presence flags and nested objects in one fixed order, and subclasses supply the
 * background image.
 */
package agi.app.product;

import agi.product.PathWrapper;
import agi.product.instance.ImagePicker;
import agi.product.instance.Locomotion;
import agi.product.instance.Message;
import agi.product.instance.Signature;
import agi.product.text.LineInfo;
import agi.product.util.Path;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.FaceLayout;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.render3.GeometryUtils;
import app.design.render.RenderedImage;
import app.design.render.RenderedPaths;
import app.design.render.RenderedText;
import app.render2.CardLayout;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Default behavior for editable Card and Page objects.
 */
public abstract class DefaultEditablePage implements CardLayout, Serializable {

    public static final long serialVersionUID = 1730473988429613347L;
    
    /**
     * Parallel to mMessageRects: entry i of one belongs with entry i of the other, and
     * renderMessages and writeObject index both lists with the same i.
     */
    public List<TextElement> mMessages = new ArrayList<TextElement>();
    public List<RectF> mMessageRects = new ArrayList<RectF>();
    /**
     * Parallel to mPickerRects in the same way; renderImagePickers walks this list and reads the
     * rectangle at the same index.
     */
    public List<ImageSource> mImagePickers = new ArrayList<ImageSource>();
    public List<RectF> mPickerRects = new ArrayList<RectF>();
    /**
     * Source of the ids given to new pickers, messages, signatures and animated images; it is not
     * written to the stream, so readObject creates a new one.
     */
    public Random mRandom = new Random();
    public String mDefaultFont;
    public float mDefaultFontSize;
    public PathContainer mSignature;
    public RectF mSignatureRect;
    /**
     * Used by createSignature and replaced there whenever a non-empty colour is passed.
     */
    public String mDefaultSignatureColor = "#000000";
    public RectF mProductSize;
    /**
     * Set by prepare with whole-pixel edges, whereas mScaledPageRect is only set through
     * setDefaultPageRect and is what getDefaultPageRect returns.
     */
    public RectF mPageRect;
    public RectF mScaledPageRect;
    public AnimatedImage mLocomotion;
    public RectF mLocomotionRect;
    public FaceLayout mYaketyYak;
    public RectF mYaketyYakRect;
    /**
     * Stays 1 until prepare runs, so rendering before prepare draws at product size.
     */
    public float mScale = 1f;

    /**
     * Constructor
     * @param productSize product size
     */
    public DefaultEditablePage(RectF productSize) {
        mProductSize = productSize;
    }
    
    // Reads the fields in the same order as writeObject writes them.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Field initializers do not run when this class is deserialized, so the Random and every
        // list must be created here or they would stay null; mScale is not in the stream and stays
        // 0 until prepare runs.
        mRandom = new Random();

        // read 'mProductSize' field
        mProductSize = new RectF(
                in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());

        // read mSignatureRect
        if (in.readBoolean()) {
            // Written only when writeObject found a non-null rectangle; otherwise the field stays
            // null.
            mSignatureRect = new RectF(
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        }

        // The stream holds no field names, so every read must match writeObject in order and type:
        // picker rectangles come before the signature, while the picker objects come later.
        int numberOfImagePickerRects = in.readInt();
        // Created now but filled only after the messages have been read.
        mImagePickers = new ArrayList<ImageSource>();
        mPickerRects = new ArrayList<RectF>();
        for (int i = 0; i < numberOfImagePickerRects; ++i) {
            mPickerRects.add(new RectF(
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
        }
        
        if (in.readBoolean()) {
            mSignature = (PathContainer) in.readObject();
        }

        // read in messages and messageRects
        int numberOfMessages = in.readInt();
        mMessages = new ArrayList<TextElement>();
        mMessageRects = new ArrayList<RectF>();
        for (int i = 0; i < numberOfMessages; ++i) {
            // Each message is followed directly by its four rectangle floats, so both lists come
            // back the same length and aligned.
            TextElement message = (TextElement)in.readObject();
            mMessages.add(message);
            
            RectF messageRect = new RectF(
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
            mMessageRects.add(messageRect);
        }
        
        // read in mImagePickers
        int numberOfImageSources = in.readInt();
        // This count is read separately from the rectangle count at 86, and nothing here checks
        // that the two are equal.
        for (int i = 0; i < numberOfImageSources; ++i) {
            ImageSource imageSource = (ImageSource)in.readObject();
            mImagePickers.add(imageSource);
        }
        
        // Strings carry a flag because writeUTF cannot write null; when the flag is false the
        // field stays null, not "#000000", because initializers are skipped.
        if (in.readBoolean()) {
            mDefaultFont = in.readUTF();
        }
        if (in.readBoolean()) {
            mDefaultSignatureColor = in.readUTF();
        }
        mDefaultFontSize = in.readFloat();

        if (in.readBoolean()) {
            // The object and its rectangle travel together, so readers can rely on mLocomotionRect
            // being set whenever mLocomotion is.
            mLocomotion = (AnimatedImage)in.readObject();
            mLocomotionRect = new RectF(
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        }
        
        if (in.readBoolean()) {
            mYaketyYak = (FaceLayout)in.readObject();
            mYaketyYakRect = new RectF(
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        }
    }

    /**
     * defaultWriteObject is never called, so the layout below is the whole stream format;
     * rectangles always go out as left, top, right, bottom, matching the RectF constructor order
     * used in readObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // mProductSize
        out.writeFloat(mProductSize.left);
        out.writeFloat(mProductSize.top);
        out.writeFloat(mProductSize.right);
        out.writeFloat(mProductSize.bottom);

        // write out mSignatureRect fields
        out.writeBoolean(mSignatureRect != null);
        if (mSignatureRect != null) {
            out.writeFloat(mSignatureRect.left);
            out.writeFloat(mSignatureRect.top);
            out.writeFloat(mSignatureRect.right);
            out.writeFloat(mSignatureRect.bottom);
        }

        // write out imagePickerRects
        out.writeInt(mPickerRects.size());
        for (int i = 0; i < mPickerRects.size(); ++i) {
            RectF imagePickRect = mPickerRects.get(i);
            out.writeFloat(imagePickRect.left);
            out.writeFloat(imagePickRect.top);
            out.writeFloat(imagePickRect.right);
            out.writeFloat(imagePickRect.bottom);
        }
        
        // write out mSignature fields here
        out.writeBoolean(mSignature != null);
        if (mSignature != null) {
            out.writeObject(mSignature);
        }

        // write out mMessages and mMessageRects
        out.writeInt(mMessages.size());
        // Each message is paired with mMessageRects.get(i), so a rectangle list shorter than the
        // message list throws IndexOutOfBoundsException here.
        for (int i = 0; i < mMessages.size(); ++i) {
            out.writeObject(mMessages.get(i));
            RectF messageRect = mMessageRects.get(i);
            out.writeFloat(messageRect.left);
            out.writeFloat(messageRect.top);
            out.writeFloat(messageRect.right);
            out.writeFloat(messageRect.bottom);
        }
        
        // write out mImagePickers
        out.writeInt(mImagePickers.size());
        for (int i = 0; i < mImagePickers.size(); ++i) {
            out.writeObject(mImagePickers.get(i));
        }

        // A flag precedes each optional value so readObject knows whether the value follows.
        out.writeBoolean(mDefaultFont != null);
        if (mDefaultFont != null) {
            out.writeUTF(mDefaultFont);
        }

        out.writeBoolean(mDefaultSignatureColor != null);
        if (mDefaultSignatureColor != null) {
            out.writeUTF(mDefaultSignatureColor);
        }
        
        out.writeFloat(mDefaultFontSize);

        // The rectangle fields are read whenever the object is present, so a non-null mLocomotion
        // with a null mLocomotionRect throws NullPointerException; addLocomotion always sets both.
        out.writeBoolean(mLocomotion != null);
        if (mLocomotion != null) {
            out.writeObject(mLocomotion);
            out.writeFloat(mLocomotionRect.left);
            out.writeFloat(mLocomotionRect.top);
            out.writeFloat(mLocomotionRect.right);
            out.writeFloat(mLocomotionRect.bottom);
        }
        
        // Same pairing rule as above; addYaketyYak sets the object and its rectangle together.
        out.writeBoolean(mYaketyYak != null);
        if (mYaketyYak != null) {
            out.writeObject(mYaketyYak);
            out.writeFloat(mYaketyYakRect.left);
            out.writeFloat(mYaketyYakRect.top);
            out.writeFloat(mYaketyYakRect.right);
            out.writeFloat(mYaketyYakRect.bottom);
        }

    }

    /**
     * Create an instance of photo picker for this page
     * @return {@link ImageSource} instance
     */
    public final ImageSource createImagePicker() {
        // Each call draws a new random id, so pickers created one after another get independent
        // ids.
        return new ImagePicker(Math.abs(mRandom.nextInt()));
    }

    @Override
    public void addLocomotion(RectF rect, String locomotion, float fontSize, float fontAngle) {
        // Casting drops the fraction, so a rectangle 120.7 wide gives a width of 120.
        int width = (int)rect.width();
        int height = (int)rect.height();
        mLocomotion = new Locomotion(locomotion, width, height, fontSize, fontAngle, Math.abs(mRandom.nextInt()));
        mLocomotionRect = rect;
    }

    @Override
    public void addMessage(
        RectF r,
        String value, String prompt,
        float fontSize, String text, String fontPath, String color) {
        // createMessage takes prompt before value, the reverse of this method's parameters, so the
        // arguments are passed in that order; the rectangle is appended right after to keep both
        // lists aligned.
        mMessages.add(createMessage(prompt, value, fontSize, text, fontPath, color));
        mMessageRects.add(r);
    }

    @Override
    public void addPhotoPickerRect(RectF r) {
        // Each picker rectangle gets a fresh picker in the same step, which keeps the two lists
        // the same length.
        mPickerRects.add(r);
        mImagePickers.add(createImagePicker());
    }

    @Override
    public void addYaketyYak(RectF r, FaceLayout fl) {
        mYaketyYak = fl;
        mYaketyYakRect = r;
    }

    /**
     * @param prompt
     * @param value
     * @param fontSize
     * @param text initial text of the message
     * @param fontPath
     * @param color
     * @return {@link TextElement} instance
     */
    public final TextElement createMessage(String prompt, String value, float fontSize, String text, String fontPath, String color) {
        TextElement message = new Message(prompt, value, fontSize, Math.abs(mRandom.nextInt()), fontPath, color);
        // The initial text is set after construction, so the stored text is whatever setText
        // leaves.
        message.setText(text);
        return message;
    }

    /**
     * @return {@link PathContainer} instance
     */
    public final PathContainer createSignature(String color) {
        // A null or empty colour keeps the current default; a non-empty one also becomes the
        // default for later signatures, so "#ff0000" followed by null gives "#ff0000" twice.
        if (!TextUtils.isEmpty(color)) {
            mDefaultSignatureColor = color;
        }
        PathContainer signature = new Signature(mDefaultSignatureColor, Math.abs(mRandom.nextInt()));
        return signature;
    }

    /**
     * @param message {@link TextElement} instance
     * @return true if message has no {@link LineInfo} associated to it.
     */
    public final boolean hasNoLineInfo(TextElement message) {
        return (message.getLineInfo() == null);
    }

    @Override
    public RectF getDefaultPageRect() {
        // Returns the rectangle given to setDefaultPageRect, not mPageRect computed in prepare.
        return mScaledPageRect;
    }

    public String getDefaultSignatureColor() {
        return mDefaultSignatureColor;
    }
    
    @Override
    public List<ImageSource> getImagePickerInstances() {
        // The live list is returned, so callers that change it change this page.
        return mImagePickers;
    }

    @Override
    public List<RectF> getImagePickerRects() {
        return mPickerRects;
    }
    
    @Override
    public AnimatedImage getLocomotionInstance() {
        return mLocomotion;
    }

    @Override
    public RectF getLocomotionRect() {
        return mLocomotionRect;
    }

    @Override
    public List<TextElement> getMessageInstances() {
        return mMessages;
    }

    @Override
    public List<RectF> getMessageRects() {
        return mMessageRects;
    }
    
    @Override
    public RectF getProductSize() {
        return mProductSize;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public PathContainer getSignatureInstance() {
        return mSignature;
    }

    @Override
    public RectF getSignatureRect() {
        return mSignatureRect;
    }

    @Override
    public FaceLayout getYaketyYakInstance() {
        return mYaketyYak;
    }

    @Override
    public RectF getYaketyYakRect() {
        return mYaketyYakRect;
    }

    @Override
    public boolean hasCustomizations() {
        // A page counts as customized if any picker has a non-empty image URI, any message has
        // non-empty text, or the signature has at least one path; a prompt alone does not count.
        boolean customized = false;

        for (ImageSource it : mImagePickers) {
            Uri imageUri = it.getImageUri();
            if (imageUri != null && !"".equals(imageUri.toString())) {
                customized = true;
            }
        }
        for (TextElement ms : mMessages) {
            String value = ms.getText();
            if (value != null && !"".equals(value)) {
                customized = true;
            }
        }
        if (mSignature != null) {
            if (mSignature.getPaths().size() > 0) {
                customized = true;
            }
        }
        return customized;
    }

    /**
     * Scales the product to fit the screen rectangle and passes the resulting page rectangle to the callbacks.
     */
    public void prepare(EditCallbacks c, RectF screenRect, int defaultPadding) {
        // Taking the smaller ratio makes the product fit both dimensions without distortion: a
        // 1000x800 screen and a 500x700 product give min(2, 1.1429) = 1.1429, so the page becomes
        // about 571x800.
        float scale = Math.min(screenRect.width() / mProductSize.width(), screenRect.height() / mProductSize.height());
        mScale = scale;
        RectF pageSize = scaleRect(mProductSize, scale);
        
        // Each edge is rounded to a whole pixel before the rectangle reaches the callbacks; the
        // unrounded scale is kept for rendering.
        mPageRect = new RectF(Math.round(pageSize.left), Math.round(pageSize.top), Math.round(pageSize.right), Math.round(pageSize.bottom));
        c.setProductSize(mPageRect);
    }

    public void renderBackground(EditCallbacks callbacks) {
        Uri bg = getBackgroundUri();
        if (bg != null) {
            // An identity matrix means the background is placed with no added transform.
            callbacks.updateImageTransform(bg, new Matrix());
        }
    }

    public void renderForeground(EditCallbacks c) {
        Uri foreground = getForegroundUri();
        if (foreground != null) {
            c.updateImageTransform(foreground, new Matrix());
        }
    }

    public void renderImagePicker(EditCallbacks callbacks, RectF bounds, ImageSource ip, RectF point, RenderableCard product) {
        if (ip == null) {
            return;
        }
        Uri imageUri = ip.getImageUri();
        // A picked image is drawn with its stored transform; an empty picker goes to renderImage
        // so the callbacks can draw it without an image.
        if (imageUri != null && !"".equals(imageUri.toString())) {
            // The transform is copied before scaling so the picker's own matrix keeps product
            // coordinates.
            Matrix m = new Matrix(ip.getImageTransform());
            GeometryUtils.scaleMatrix(m, mScale);
            RenderedImage ri = new RenderedImage(callbacks, ip, this, bounds, mProductSize);
            callbacks.renderImageDrawable(ri, scaleRect(point, mScale), ip.getImageDrawable(), m);
            // The foreground image is passed to the callbacks again after each picked photo is
            // drawn.
            renderForeground(callbacks);
        }
        else {
            RenderedImage ri = new RenderedImage(callbacks, ip, this, bounds, mProductSize);
            callbacks.renderImage(ri, scaleRect(point, mScale));
        }
    }

    public void renderImagePickers(EditCallbacks c, RectF p, RenderableCard product) {
        // The loop count comes from the picker list, and the rectangle list is read by the same
        // index, so it must be at least as long.
        int h = mImagePickers.size();
        for (int i = 0; i < h; i++) {
            ImageSource ip = mImagePickers.get(i);
            RectF r = mPickerRects.get(i);
            renderImagePicker(c, p, ip, r, product);
        }
    }

    /**
     * Render a text element
     * @param c {@link EditCallbacks} instance
     * @param p Rectangle defining page area
     * @param message {@link TextElement} instance
     * @param r Rectangle defining user field area
     */
    public void renderMessage(EditCallbacks c, RectF p, TextElement message, RectF r, RenderableCard product) {
        // With neither prompt nor text, the field is handed to renderText as a plain area and no
        // styling or lines are computed.
        if (TextUtils.isEmpty(message.getPrompt()) && TextUtils.isEmpty(message.getText())) {
            RenderedText mt = new RenderedText(product, c, message, p, this);
            c.renderText(mt, scaleRect(r, mScale));
            return;
        }

        final LineInfo[] lines;
        LineInfo[] l = message.getLineInfo();
        // Without stored line info, one line is built from the text, or from the prompt when the
        // text is "": text "" and prompt "Your name" give the single line "Your name"; if both are
        // "" the null line info is passed on.
        if (hasNoLineInfo(message)) {
            String text = message.getText();
            String prompt = message.getPrompt();
            if ("".equals(text)) {
                if (!"".equals(prompt)) {
                    text = prompt;
                } else {
                    text = "";
                }
            }

            if (!"".equals(text)) {
                lines = new LineInfo[1];
                lines[0] = new LineInfo(text);
            } else {
                lines = l;
            }

        } else {
            lines = l;
        }

        RenderedText mt = new RenderedText(product, c, message, p, this);
        mt.setAnchor(message.getAnchor());
        LineInfo[] scaledLines = LineInfo.scale(lines, mScale);
        // The rectangle, font size and lines are all scaled by mScale, but the text passed is the
        // stored text, so a prompt reaches the callbacks only through the lines.
        c.renderTextStyle(mt, scaleRect(r, mScale), message.getText(), message.getFont(), message.getColor(), message.getSize() * mScale, message.getTransform(), scaledLines);
    }

    public void renderMessages(EditCallbacks callbacks, RectF bounds, RenderableCard product) {
        int l = mMessages.size();
        for (int i = 0; i < l; i++) {
            TextElement message = mMessages.get(i);
            RectF r = mMessageRects.get(i);
            renderMessage(callbacks, bounds, message, r, product);
        }
    }

    public void renderSignature(EditCallbacks callbacks, RectF bounds, RenderableCard product) {
        if (mSignature == null) {
            return;
        }
        RenderedPaths rs = new RenderedPaths(product, callbacks, mSignature, bounds, this);
        // An empty signature is sent as a single container; otherwise each path is drawn
        // separately in the same rectangle, with the stroke width scaled, e.g. width 3 at scale 2
        // becomes 6.
        if (mSignature.getPaths().size() == 0) {
            callbacks.renderPathContainer(rs, scaleRect(mSignatureRect, mScale));
        }
        else {
            Matrix matrix = new Matrix();
            matrix.setScale(mScale, mScale);
            for (PathWrapper pw : mSignature.getPaths()) {
                callbacks.renderPaths(rs, scaleRect(mSignatureRect, mScale), new Path(pw.path), pw.color, pw.width * mScale, matrix, pw.getPathOperations());
            }
        }
    }

    /**
     * Scale a rectangle to a new size.
     * @param r rectangle to scale
     * @param scale scale factor
     * @return scaled rectangle
     */
    public RectF scaleRect(RectF r, float scale) {
        // All four edges are multiplied, so position scales with size: (10, 20, 110, 70) at scale
        // 2 becomes (20, 40, 220, 140).
        return new RectF(
                r.left * scale,
                r.top * scale,
                r.right * scale,
                r.bottom * scale);
    }

    @Override
    public void setDefaultPageRect(RectF rect) {
        mScaledPageRect = rect;
    }

    /**
     * Set image pickers from the given instances.
     * @param imagePickers list of {@link ImageSource} instances
     */
    public void setImagePickers(List<ImageSource> imagePickers) {
        // Only this list is replaced; callers must keep mPickerRects the same length, or rendering
        // and writing will go out of step.
        mImagePickers = imagePickers;
    }

    /**
     * Set messages from the given instances.
     * @param messageInstances list of {@link TextElement} instances
     */
    public void setMessageInstances(List<TextElement> messageInstances) {
        mMessages = messageInstances;
    }

    /**
     * Set message rectangles using the given rectangles.
     * @param rects List of {@link RectF} instances
     */
    public void setMessageRects(List<RectF> rects) {
        // As with the other setters, mMessages is untouched, so the caller keeps the two lists
        // matched.
        mMessageRects = rects;
    }

    /**
     * Set photo picker rectangles using the given rectangles.
     * @param rects List of {@link RectF} instances
     */
    public void setPhotoPickerRects(List<RectF> rects) {
        mPickerRects = rects;
    }

    /**
     * Set signature from the given instance
     * @param pathContainer {@link PathContainer} instance
     */
    public void setSignatureInstance(PathContainer pathContainer) {
        mSignature = pathContainer;
    }

    @Override
    public void setSignatureRect(RectF r, String color) {
        mSignatureRect = r;
        // This replaces any existing signature, paths included, with a new empty one; the
        // one-argument overload keeps the current signature.
        mSignature = createSignature(color);
    }

    public void setSignatureRect(RectF r) {
        mSignatureRect = r;
    }
    
    /**
     * Get image associated with this page.
     * @return {@link Uri} of the image.
     */
    public abstract Uri getBackgroundUri();
    
    /**
     * The default returns null, so renderForeground does nothing unless a subclass overrides this.
     */
    public Uri getForegroundUri() {
        return null;
    }

    /**
     * Both render overloads do nothing here; drawing happens only through the render methods
     * above.
     */
    @Override
    public void render(EditCallbacks callbacks, RectF bounds) {
    }

    @Override
    public void render(EditCallbacks callbacks, RectF bounds, RenderableCard product) {
    }
    
    @Override
    public int getPageNumber() {
        return 0;
    }
    
    public boolean isSpread() {
        return false;
    }

}
