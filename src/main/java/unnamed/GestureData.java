package unnamed;

/**
 * Interface definition for a type of event that exposes gesture values.
 */
public interface GestureData {

    /**
     * @return A value representing a gesture
     */
    int getGestureValue();
}
