package agi.product.instance;

import agi.product.PathWrapper;
import agi.product.util.Path;

import android.graphics.Color;
import android.graphics.Matrix;

import app.design.PathContainer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a signature area within a page.
 */
public class Signature implements PathContainer, Serializable {
    
    /**
     * The constructor for the class.
     * @param defaultColor
     *      The default color for signing line expressed as a #RGB hex string.
     * @param uniqueIdentifier
     *      The unique identifier for this particular instance of the Signature.
     */
    public Signature(String defaultColor, int uniqueIdentifier) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        mDefaultColor = Color.parseColor(defaultColor);
        mPathTransform = new Matrix();
        mImageTransform = new Matrix();
        mUniqueIdentifier = uniqueIdentifier;
    }

    /**
     * Stream layout: identifier, image matrix, path matrix, path count, each PathWrapper, default
     * color. The count tells the reader how many paths follow, so both methods must agree on this
     * order.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mUniqueIdentifier = ois.readInt();
        float[] matrix = new float[9];
        for (int i = 0 ; i < 9 ; i++)
            matrix[i] = ois.readFloat();
        mImageTransform = new Matrix();
        mImageTransform.setValues(matrix);
        float[] matrix2 = new float[9];
        for (int i = 0 ; i < 9 ; i++)
            matrix2[i] = ois.readFloat();
        mPathTransform = new Matrix();
        mPathTransform.setValues(matrix2);
        int numberOfPaths = ois.readInt();
        // A fresh list is built on read, so the field initializer's list is not relied on after
        // deserialization.
        mPaths = new ArrayList<PathWrapper>();
        for (int i = 0 ; i < numberOfPaths ; i++) {
            mPaths.add((PathWrapper)ois.readObject());
        }
        mDefaultColor = ois.readInt();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeInt(mUniqueIdentifier);
        float[] matrix = new float[9];
        mImageTransform.getValues(matrix);
        for (int i = 0 ; i < 9 ; i++)
            oos.writeFloat(matrix[i]);
        float[] matrix2 = new float[9];
        mPathTransform.getValues(matrix2);
        for (int i = 0 ; i < 9 ; i++)
            oos.writeFloat(matrix2[i]);
        oos.writeInt(mPaths.size());
        for (PathWrapper path : mPaths)
            oos.writeObject(path);
        // The default color comes last, after the variable-length path list, so it is only reached
        // after reading every path.
        oos.writeInt(mDefaultColor);
    }

    /**
     * Implements the PathContainer.addPath interface using the default color.
     * @param path
     *      The path in pixels.
     * @param strokeWidth
     *      The width of the stroke to be drawn
     * @param transform
     *      Unused.
     */
    @Override
    public void addPath(Path path, float strokeWidth, Matrix transform) {
        addPath(path, mDefaultColor, strokeWidth, transform);
    }

    /**
     * Sets the transform (position, scaling, rotation) for the Image in the Signature.
     * @param transform
     *      The transform for the Image in the Signature.
     */
    public void setImageTransform(Matrix transform) {
        mImageTransform = transform;
    }

    /**
     * Sets the transform (position, scaling, rotation) for the Paths in the Signature.
     * @param transform
     *      The transform for the Paths in the Signature.
     */
    public void setPathTransform(Matrix transform) {
        mPathTransform = transform;
    }

    /**
     * The getter method for the Image transform.
     * @return
     *      The transformation matrix used to render the image.
     */
    public Matrix getImageTransform() {
        return mImageTransform;
    }

    /**
     * The getter method for the Path transform.
     * @return
     *      The transformation matrix used to renter the paths from pixels.
     */
    public Matrix getPathTransform() {
        return mPathTransform;
    }

    /**
     * Implements the PathContainer.getPaths() interface.
     * @return
     *      The list of paths to render.
     */
    @Override
    public List<PathWrapper> getPaths() {
        // Returns the live list. Paths added later show up in it, but after removeAllPaths it no
        // longer reflects this Signature.
        return mPaths;
    }

    /**
     * Adds a PathWrapper object with the given color to the list of Paths.
     * @param path
     *      The path in pixels.
     * @param color
     *      The color that the path should be drawn.
     * @param strokeWidth
     *      The width of the stroke to be drawn
     * @param transform
     *      Unused.
     */
    public void addPath(Path path, int color, float strokeWidth, Matrix transform) {
        PathWrapper pathWrapper = new PathWrapper(path, color, strokeWidth);
        mPaths.add(pathWrapper);
    }

    /**
     * Implements the PathContainer.removeAllPaths interface.
     */
    @Override
    public void removeAllPaths() {
        // Replaces the list instead of clearing it, so lists already returned by getPaths keep
        // their old paths.
        mPaths = new ArrayList<PathWrapper>();
    }

    /**
     * Implements the PathContainer.getUniqueIdentifier interface.
     * @return
     *      The unique identifier for this particular instance of the line.
     */
    @Override
    public int getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public List<PathWrapper> mPaths = new ArrayList<PathWrapper>();
    public int mUniqueIdentifier;
    public Matrix mPathTransform;
    public Matrix mImageTransform;
    public int mDefaultColor;
}
