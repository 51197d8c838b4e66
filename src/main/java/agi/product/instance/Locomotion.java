/*
 * Holds an animated image's URL, size, rotation, animation duration and identifier, with
 * hand-written serialization that fixes the field order.
 */
package agi.product.instance;

import app.design.AnimatedImage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Locomotion implements AnimatedImage, Serializable {
    /**
     * A fixed serialVersionUID keeps saved instances readable after compatible changes to the
     * class.
     */
    public static final long serialVersionUID = -1269340676166567064L;

    public Locomotion(String imageUrl, int width, int height, float rotation, float duration, int uniqueIdentifier) {
        mUniqueIdentifier = uniqueIdentifier;
        mImageUrl = imageUrl;
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mDuration = duration;
    }

    /**
     * Fields are read in exactly the order writeObject writes them. The URL goes through
     * writeObject rather than writeUTF, so a null URL survives the round trip.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mImageUrl = (String)ois.readObject();
        mWidth = ois.readInt();
        mHeight = ois.readInt();
        mRotation = ois.readFloat();
        mDuration = ois.readFloat();
        mUniqueIdentifier = ois.readInt();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(mImageUrl);
        oos.writeInt(mWidth);
        oos.writeInt(mHeight);
        oos.writeFloat(mRotation);
        oos.writeFloat(mDuration);
        oos.writeInt(mUniqueIdentifier);
    }

    public int getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public float getAnimationDuration() {
        return mDuration;
    }

    public int mUniqueIdentifier;
    public String mImageUrl;
    public int mWidth;
    public int mHeight;
    public float mRotation;
    public float mDuration;
}
