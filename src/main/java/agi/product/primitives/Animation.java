package agi.product.primitives;

import java.io.Serializable;

/**
 * Steps through integer key values. Each value holds until the next key time has passed.
 */
public class Animation implements Serializable {
    
    /**
     * Serial Version UID.
     */
    public static final long serialVersionUID = -1269340676166567067L;
    
    public int mIndex = -1;
    public final float[] mKeytimes;
    public long mStartTime;
    public float mDurationInMillis;
    public final int[] mValues;
    
    /**
     * Constructs an Animation with a given array of key times.
     * 
     * @param keyTimes
     *            the key times for this animation, as fractions of its duration.
     * @param values
     *            the corresponding key values for this key time.
     * @param durationInSeconds
     *            the duration for this animation.
     */
    public Animation(float[] keyTimes, int[] values, float durationInSeconds) {
        // Key times change from fractions of the duration to absolute milliseconds. For example, a
        // 2 second animation with key 0.5 gets 1000 ms. Key times must ascend.
        mDurationInMillis = durationInSeconds * 1000;
        mKeytimes = new float[keyTimes.length];
        for (int i = 0; i < keyTimes.length; i++) {
            mKeytimes[i] = mDurationInMillis * keyTimes[i];
        }
        // Values are kept by reference and indexed like the key times, so the array needs at least
        // as many entries.
        mValues = values;
    }
    
    /**
     * Get the current value for this Animation based on the elapsedTime.
     * 
     * @return the current value for this Animation based on the elapsedTime.
     */
    public int getCurrentValue() {
        // A start time of 0 means the animation is not running, and the first value is returned.
        if (mStartTime == 0) {
            return mValues[0];
        }
        
        long elapsedTime = System.currentTimeMillis() - mStartTime;
        float keyTime = mKeytimes[mIndex + 1];
        // Advances past every key time already elapsed, so a long gap between calls can skip
        // several keys at once.
        while (elapsedTime >= keyTime) {
            // Reaching the last key ends the run by clearing the start time. Later calls return
            // the first value until start() is called again.
            if (++mIndex == mKeytimes.length - 1) {
                mStartTime = 0;
                mIndex = -1;
                return mValues[mKeytimes.length - 1];
            } else {
                keyTime = mKeytimes[mIndex + 1];
            }
        }
        return mValues[mIndex];
    }
    
    /**
     * Start this animation.
     */
    public void start() {
        mStartTime = System.currentTimeMillis();
    }
    
    /**
     * Stop this animation.
     */
    public void stop() {
        mStartTime = 0;
        // Resetting the index lets the next start() replay from the first key.
        mIndex = -1;
    }
}
