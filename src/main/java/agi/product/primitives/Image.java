package agi.product.primitives;

import java.io.Serializable;

/**
 * A class that represents the information needed to load an image from an external url.
 * 
 */
public class Image implements Serializable {
    
    /**
     * Serial Version UID.
     */
    public static final long serialVersionUID = -1269340676166567066L;
    
    /**
     * Default serialization applies, so these three fields together with serialVersionUID define
     * the stream format. Renaming, retyping or removing a field breaks reading stored images. All
     * fields are final, so an Image never changes after construction.
     */
    public final String mUrl;
    public final int mWidth;
    public final int mHeight;
    
    /**
     * Constructor to create an Image.
     * 
     * @param url
     *            the url of this image.
     * @param width
     *            the width for this image.
     * @param height
     *            the height of this image.
     */
    public Image(String url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }
        
    /**
     * Get the Height for the Image.
     * 
     * @return the height for the Image.
     */
    public int getHeight() {
        return mHeight;
    }
    
    /**
     * Get the Url for this image.
     * 
     * @return the Url for this image.
     */
    public String getUrl() {
        return mUrl;
    }
    
    /**
     * Get the Width for this image.
     * 
     * @return the Width for this image.
     */
    public int getWidth() {
        return mWidth;
    }
}
