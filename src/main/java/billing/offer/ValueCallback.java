package billing.offer;

/**
 * Used as a generic callback to receive some value.
 */
@FunctionalInterface
public interface ValueCallback<T> {
    /**
     * This is the single abstract method, so a lambda can implement the callback.
     */
    void accept(T value);
}
