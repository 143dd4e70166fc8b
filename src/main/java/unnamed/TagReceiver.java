package unnamed;

/**
 * Receives the tag samples of a sensor-file playback.
 */
public interface TagReceiver {
	void onTag(TagSample tagSample);
}
