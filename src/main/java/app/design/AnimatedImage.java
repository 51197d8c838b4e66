/*
 * Read-only description of an animated image: its URL, rotation and animation duration.
 */
package app.design;

public interface AnimatedImage
{
	public abstract String getImageUrl();
	
	public abstract float getRotation();
	
	public abstract float getAnimationDuration();
}
