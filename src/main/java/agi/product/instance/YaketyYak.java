package agi.product.instance;

import agi.product.primitives.Animation;
import agi.product.primitives.Image;

import android.graphics.PointF;
import android.graphics.RectF;

import app.design.FaceLayout;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds the images, animation and geometry of one face layout. Serialization is handwritten in
 * readObject and writeObject, so only what those two methods move is part of the stream. The
 * getters return the stored objects themselves, so changing a returned RectF or PointF changes
 * this layout.
 */
public class YaketyYak implements FaceLayout, Serializable {
    
    /**
     * Serial Version UID
     */
    public static final long serialVersionUID = -1269340676166567065L;
    
    
    public Animation mAnimation;
    public Image mBubbleImage;
    public Image mEyeImage;
    public RectF mHeadBoundsRect;
    public RectF mHeadRect;
    public Image mHeadImage;
    public RectF mLeftBubbleRect;
    public RectF mLeftEyeRect;
    public PointF mLeftPupilBoundsPoint;
    public float mLeftPupilBoundsRadius;
    public RectF mLeftPupilRect;
    public RectF mLeftShineRect;
    public Image mPupilImage;
    public RectF mRightBubbleRect;
    public RectF mRightEyeRect;
    public PointF mRightPupilBoundsPoint;
    public float mRightPupilBoundsRadius;
    public RectF mRightPupilRect;
    public RectF mRightShineRect;
    public Image mShineImage;
    /**
     * writeObject never writes this value, so it is not part of the stream. readObject does not
     * assign it either, so a deserialized instance holds Java's default of 0.
     */
    public final int mUniqueIdentifier;
    
    /**
     * Initialize this YaketyYak with a unique identifier.
     * 
     * @param uniqueIdentifier
     *            the identifier for this YaketyYak.
     */
    public YaketyYak(int uniqueIdentifier) {
        mUniqueIdentifier = uniqueIdentifier;
    }
    
    /**
     * Deserialize the images, animation and geometry of this layout.
     * 
     * @param inputStream
     *            the stream to be deserialized.
     * @throws ClassNotFoundException
     *             the name of the class of the serialized object could not be found.
     * @throws IOException
     *             there is an I/O error reading the data from the input.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException,
            ClassNotFoundException {
        // Reads must follow exactly the sequence in writeObject. Each image or animation is one
        // object, each rect four floats, each point two floats and each radius one float. Moving,
        // adding or dropping a step shifts every later read onto the wrong bytes, and streams
        // already stored stop loading.
        mAnimation = (Animation) inputStream.readObject();
        mHeadImage = (Image) inputStream.readObject();
        mHeadRect = readRect(inputStream);
        mHeadBoundsRect = readRect(inputStream);
        mEyeImage = (Image) inputStream.readObject();
        mLeftEyeRect = readRect(inputStream);
        mRightEyeRect = readRect(inputStream);
        mPupilImage = (Image) inputStream.readObject();
        mLeftPupilRect = readRect(inputStream);
        mLeftPupilBoundsPoint = readPoint(inputStream);
        mLeftPupilBoundsRadius = inputStream.readFloat();
        mRightPupilRect = readRect(inputStream);
        mRightPupilBoundsPoint = readPoint(inputStream);
        mRightPupilBoundsRadius = inputStream.readFloat();
        mBubbleImage = (Image) inputStream.readObject();
        mLeftBubbleRect = readRect(inputStream);
        mRightBubbleRect = readRect(inputStream);
        mShineImage = (Image) inputStream.readObject();
        mLeftShineRect = readRect(inputStream);
        mRightShineRect = readRect(inputStream);
    }
    
    /**
     * Read a PointF from the {@link ObjectInputStream}.
     * 
     * @param in
     *            the stream to be deserialized.
     * @return the next PointF object in the stream.
     * @throws IOException
     *             there is an I/O error reading the data from the input.
     */
    public final PointF readPoint(ObjectInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the first float read becomes x and the second
        // becomes y, matching writePoint.
        return new PointF(in.readFloat(), in.readFloat());
    }
    
    /**
     * Read a RectF from the {@link ObjectInputStream}.
     * 
     * @param in
     *            the stream to be deserialized.
     * @return the next RectF object in the stream.
     * @throws IOException
     *             there is an I/O error reading the data from the input.
     */
    public final RectF readRect(ObjectInputStream in) throws IOException {
        // Left-to-right evaluation places the four floats as left, top, right, bottom, the same
        // order writeRect uses.
        return new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }
    
    /**
     * Write the radius to the {@link ObjectOutputStream}.
     * 
     * @param radius
     *            the radius for serialization.
     * @param out
     *            the stream to write the radius to.
     * @throws IOException
     *             there is an I/O error writing the data to the output.
     */
    public final void writeRadius(float radius, ObjectOutputStream out) throws IOException {
        // Exactly one float, read back by a single readFloat in readObject.
        out.writeFloat(radius);
    }
    
    /**
     * Write a point to the {@link ObjectOutputStream}.
     * 
     * @param point
     *            the point to be serialized.
     * @param out
     *            the stream to write the point to.
     * @throws IOException
     *             there is an I/O error writing the data to the output.
     */
    public final void writePoint(PointF point, ObjectOutputStream out) throws IOException {
        // The point must be non-null; a null field stops serialization with a NullPointerException
        // partway through the stream.
        out.writeFloat(point.x);
        out.writeFloat(point.y);
    }
    
    /**
     * Write a rect to the {@link ObjectOutputStream}.
     * 
     * @param rect
     *            the rect to be serialized.
     * @param out
     *            the stream to write the rect to.
     * @throws IOException
     *             there is an I/O error writing the data to the output.
     */
    public final void writeRect(RectF rect, ObjectOutputStream out) throws IOException {
        // The rect must be non-null. The field order here must match the argument order in
        // readRect.
        out.writeFloat(rect.left);
        out.writeFloat(rect.top);
        out.writeFloat(rect.right);
        out.writeFloat(rect.bottom);
    }
    
    /**
     * Write a value to the {@link ObjectOutputStream}.
     * 
     * @param o
     *            the object to write.
     * @param out
     *            the stream to write the object to.
     * @throws IOException
     *             there is an I/O error writing the data to the output.
     */
    public final void writeValue(Object o, ObjectOutputStream out) throws IOException {
        // A null value is written as a null reference and read back as null. ObjectOutputStream
        // writes a repeated object once and then refers back to it, so an Image shared between
        // fields is still one shared instance after reading.
        out.writeObject(o);
    }
    
    /**
     * Write the images, animation and geometry of this layout to the {@link ObjectOutputStream}.
     * 
     * @param outputStream
     *            the stream to write to.
     * @throws IOException
     *             there is an I/O error writing the data to the output.
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        // This mirrors readObject step for step, and the two sequences must change together. Every
        // rect and point field must be set before writing, while the images and the animation may
        // be null. The animation goes out with its current mIndex and mStartTime, so a running
        // animation is stored mid-run.
        writeValue(mAnimation, outputStream);
        writeValue(mHeadImage, outputStream);
        writeRect(mHeadRect, outputStream);
        writeRect(mHeadBoundsRect, outputStream);
        writeValue(mEyeImage, outputStream);
        writeRect(mLeftEyeRect, outputStream);
        writeRect(mRightEyeRect, outputStream);
        writeValue(mPupilImage, outputStream);
        writeRect(mLeftPupilRect, outputStream);
        writePoint(mLeftPupilBoundsPoint, outputStream);
        writeRadius(mLeftPupilBoundsRadius, outputStream);
        writeRect(mRightPupilRect, outputStream);
        writePoint(mRightPupilBoundsPoint, outputStream);
        writeRadius(mRightPupilBoundsRadius, outputStream);
        writeValue(mBubbleImage, outputStream);
        writeRect(mLeftBubbleRect, outputStream);
        writeRect(mRightBubbleRect, outputStream);
        writeValue(mShineImage, outputStream);
        writeRect(mLeftShineRect, outputStream);
        writeRect(mRightShineRect, outputStream);
    }
    
    // GETTERS AND SETTERS
    @Override
    public Animation getAnimation() {
        return mAnimation;
    }
    
    /**
     * Get the bubble image for this YaketyYak.
     * 
     * @return the bubble image for this YaketyYak.
     */
    @Override
    public Image getBubbleImage() {
        return mBubbleImage;
    }
    
    /**
     * Get the eye image for this YaketyYak.
     * 
     * @return the eye image for this YaketyYak.
     */
    @Override
    public Image getEyeImage() {
        return mEyeImage;
    }
    
    /**
     * Get the head bounds rect.
     * 
     * @return the head bounds rect.
     */
    @Override
    public RectF getHeadBoundsRect() {
        // Returns the stored rect itself, not a copy.
        return mHeadBoundsRect;
    }
    
    /**
     * Get the head image.
     * 
     * @return the head image.
     */
    @Override
    public Image getHeadImage() {
        return mHeadImage;
    }
    
    /**
     * Get the head information rect.
     * 
     * @return the head information rect.
     */
    @Override
    public RectF getHeadRect() {
        return mHeadRect;
    }
    
    /**
     * Get the rect for the left bubble for this YaketyYak.
     * 
     * @return the rect for the left bubble for this YaketyYak.
     */
    @Override
    public RectF getLeftBubbleRect() {
        return mLeftBubbleRect;
    }
    
    /**
     * Get the rect for the left eye for this YaketyYak.
     * 
     * @return the rect for the left eye for this YaketyYak.
     */
    @Override
    public RectF getLeftEyeRect() {
        return mLeftEyeRect;
    }
    
    /**
     * Get the Point representing the bounds for the left pupil.
     * 
     * @return a Point representing the bounds for the left pupil.
     */
    @Override
    public PointF getLeftPupilBoundsPoint() {
        return mLeftPupilBoundsPoint;
    }
    
    /**
     * Get the float value of the pupil bounds for the left pupil of this YaketyYak.
     * 
     * @return the float value of the pupil bounds for the left pupil of this YaketyYak.
     */
    @Override
    public float getLeftPupilBoundsRadius() {
        return mLeftPupilBoundsRadius;
    }
    
    /**
     * Get the rect for the left pupil of this YaketyYak.
     * 
     * @return the rect for the left pupil of this YaketyYak.
     */
    @Override
    public RectF getLeftPupilRect() {
        return mLeftPupilRect;
    }
    
    /**
     * Get the rect for the left shine for this YaketyYak.
     * 
     * @return the rect for the left shine for this YaketyYak.
     */
    @Override
    public RectF getLeftShineRect() {
        return mLeftShineRect;
    }
    
    /**
     * Get the pupil image for this YaketyYak.
     * 
     * @return the pupil image for this YaketyYak.
     */
    @Override
    public Image getPupilImage() {
        return mPupilImage;
    }
    
    /**
     * Get the rect for the right bubble for this YaketyYak.
     * 
     * @return the rect for the right bubble for this YaketyYak.
     */
    @Override
    public RectF getRightBubbleRect() {
        return mRightBubbleRect;
    }
    
    /**
     * Get the rect for the right eye of this YaketyYak.
     * 
     * @return the rect for the right eye of this YaketyYak.
     */
    @Override
    public RectF getRightEyeRect() {
        return mRightEyeRect;
    }
    
    /**
     * Get the Point representing the bounds for the right pupil.
     * 
     * @return a Point representing the bounds for the right pupil.
     */
    @Override
    public PointF getRightPupilBoundsPoint() {
        return mRightPupilBoundsPoint;
    }
    
    /**
     * Get the float value of the pupil bounds for the right pupil of this YaketyYak.
     * 
     * @return the float value of the pupil bounds for the right pupil of this YaketyYak.
     */
    @Override
    public float getRightPupilBoundsRadius() {
        return mRightPupilBoundsRadius;
    }
    
    /**
     * Get the rect for the right pupil of this YaketyYak.
     * 
     * @return the rect for the right pupil of this YaketyYak.
     */
    @Override
    public RectF getRightPupilRect() {
        return mRightPupilRect;
    }
    
    /**
     * Get the rect for the right shine for this YaketyYak.
     * 
     * @return the rect for the right shine for this YaketyYak.
     */
    @Override
    public RectF getRightShineRect() {
        return mRightShineRect;
    }
    
    /**
     * Get the shine image for this YaketyYak.
     * 
     * @return the shine image for this YaketyYak.
     */
    @Override
    public Image getShineImage() {
        return mShineImage;
    }
    
    /**
     * Get the unique identifier for this YaketyYak.
     * 
     * @return the unique identifier for this YaketyYak.
     */
    public int getUniqueIdentifier() {
        return mUniqueIdentifier;
    }
    
    /**
     * Set the animation for this YaketyYak
     * 
     * @param animation
     *            the animation for this YaketyYak
     */
    public void setAnimation(Animation animation) {
        // Setters keep the passed reference without copying, so later changes by the caller show
        // up in this layout.
        mAnimation = animation;
    }
    
    /**
     * Set the bubble image for this YaketyYak
     * 
     * @param bubbleImage
     *            the bubble image for this YaketyYak
     */
    public void setBubbleImage(Image bubbleImage) {
        mBubbleImage = bubbleImage;
    }
    
    /**
     * Set the eye image for this YaketyYak
     * 
     * @param eyeImage
     *            the eye image for this YaketyYak
     */
    public void setEyeImage(Image eyeImage) {
        mEyeImage = eyeImage;
    }
    
    /**
     * Set the head bounds rect for this YaketyYak
     * 
     * @param headBoundsRect
     *            the head bounds rect for this YaketyYak
     */
    public void setHeadBoundsRect(RectF headBoundsRect) {
        mHeadBoundsRect = headBoundsRect;
    }
    
    /**
     * Set the head image for this YaketyYak
     * 
     * @param headImage
     *            the head image for this YaketyYak
     */
    public void setHeadImage(Image headImage) {
        mHeadImage = headImage;
    }
    
    /**
     * Set the head rect for this YaketyYak
     * 
     * @param headRect
     *            the head rect for this YaketyYak
     */
    public void setHeadRect(RectF headRect) {
        mHeadRect = headRect;
    }
    
    /**
     * Set the left bubble rect for this YaketyYak.
     * 
     * @param leftBubbleRect
     *            the left bubble rect for this YaketyYak.
     */
    public void setLeftBubbleRect(RectF leftBubbleRect) {
        mLeftBubbleRect = leftBubbleRect;
    }
    
    /**
     * Set the left eye rect for this YaketyYak.
     * 
     * @param leftEyeRect
     *            the left eye rect for this YaketyYak.
     */
    public void setLeftEyeRect(RectF leftEyeRect) {
        mLeftEyeRect = leftEyeRect;
    }
    
    /**
     * Set the left pupil bounds Point for this YaketyYak.
     * 
     * @param leftPupilBoundsPoint
     *            the left pupil bounds Point for this YaketyYak.
     */
    public void setLeftPupilBoundsPoint(PointF leftPupilBoundsPoint) {
        mLeftPupilBoundsPoint = leftPupilBoundsPoint;
    }
    
    /**
     * Set the left pupil bounds float value for this YaketyYak.
     * 
     * @param leftPupilBoundsRadius
     *            the left pupil bounds float value for this YaketyYak.
     */
    public void setLeftPupilBoundsRadius(float leftPupilBoundsRadius) {
        mLeftPupilBoundsRadius = leftPupilBoundsRadius;
    }
    
    /**
     * Set the rect for the left pupil of this YaketyYak.
     * 
     * @param leftPupilRect
     *            the rect for the left pupil of this YaketyYak.
     */
    public void setLeftPupilRect(RectF leftPupilRect) {
        mLeftPupilRect = leftPupilRect;
    }
    
    /**
     * Set the left shine rect for this YaketyYak.
     * 
     * @param leftShineRect
     *            the left shine rect for this YaketyYak.
     */
    public void setLeftShineRect(RectF leftShineRect) {
        mLeftShineRect = leftShineRect;
    }
    
    /**
     * Set the pupil image for this YaketyYak
     * 
     * @param pupilImage
     *            the pupil image for this YaketyYak
     */
    public void setPupilImage(Image pupilImage) {
        mPupilImage = pupilImage;
    }
    
    /**
     * Set the right bubble rect for this YaketyYak.
     * 
     * @param rightBubbleRect
     *            the right bubble rect for this YaketyYak.
     */
    public void setRightBubbleRect(RectF rightBubbleRect) {
        mRightBubbleRect = rightBubbleRect;
    }
    
    /**
     * Set the right eye rect for this YaketyYak.
     * 
     * @param rightEyeRect
     *            the right eye rect for this YaketyYak.
     */
    public void setRightEyeRect(RectF rightEyeRect) {
        mRightEyeRect = rightEyeRect;
    }
    
    /**
     * Set the right pupil bounds Point for this YaketyYak.
     * 
     * @param rightPupilBoundsPoint
     *            the right pupil bounds Point for this YaketyYak.
     */
    public void setRightPupilBoundsPoint(PointF rightPupilBoundsPoint) {
        mRightPupilBoundsPoint = rightPupilBoundsPoint;
    }
    
    /**
     * Set the right pupil bounds float value for this YaketyYak.
     * 
     * @param rightPupilBoundsRadius
     *            the right pupil bounds float value for this YaketyYak.
     */
    public void setRightPupilBoundsRadius(float rightPupilBoundsRadius) {
        mRightPupilBoundsRadius = rightPupilBoundsRadius;
    }
    
    /**
     * Set the rect for the right pupil of this YaketyYak.
     * 
     * @param rightPupilRect
     *            the rect for the right pupil of this YaketyYak.
     */
    public void setRightPupilRect(RectF rightPupilRect) {
        mRightPupilRect = rightPupilRect;
    }
    
    /**
     * Set the right shine rect for this YaketyYak.
     * 
     * @param rightShineRect
     *            the right shine rect for this YaketyYak.
     */
    public void setRightShineRect(RectF rightShineRect) {
        mRightShineRect = rightShineRect;
    }
    
    /**
     * Set the shine image for this YaketyYak.
     * 
     * @param shineImage
     *            the shine image for this YaketyYak.
     */
    public void setShineImage(Image shineImage) {
        mShineImage = shineImage;
    }
}
