package app.audio;

/**
 * Interface for default audio callbacks.
 */
public interface AudioListener {

	/**
	 * Callbacks for the start and the stop of audio.
	 */
	public abstract void onStart();
	public abstract void onStop();

}
