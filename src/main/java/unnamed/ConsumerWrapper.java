/*
 * Adapts a Consumer so that it pairs with DualConsumerWrapper: wrapping an instance of the other
 * wrapper returns that wrapper's inner consumer instead of adding a layer. A null consumer stays
 * null.
 */
package unnamed;

import java.util.function.Consumer;

public final class ConsumerWrapper implements Consumer {
    final Consumer delegate;

    private ConsumerWrapper(Consumer delegate) {
        this.delegate = delegate;
    }

    public static Consumer wrap(Consumer consumer) {
        if (consumer == null) {
            return null;
        } else if (consumer instanceof DualConsumerWrapper) {
            // Unwrap the opposite wrapper instead of nesting wrappers
            return ((DualConsumerWrapper) consumer).delegate;
        } else {
            return new ConsumerWrapper(consumer);
        }
    }

    @Override
    public void accept(Object o) {
        delegate.accept(o);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        // The argument is passed through the opposite wrapper first, so a ConsumerWrapper argument
        // is unwrapped rather than double-wrapped. The composed result is then wrapped again as
        // this type.
        return wrap(delegate.andThen(DualConsumerWrapper.wrap(consumer)));
    }
}
