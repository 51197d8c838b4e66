/*
 * Adapts a Supplier by forwarding get to the wrapped supplier, so callers see a SupplierWrapper in
 * its place.
 */
package unnamed;

import java.util.function.Supplier;

public final class SupplierWrapper implements Supplier {
    final Supplier delegate;

    private SupplierWrapper(Supplier delegate) {
        this.delegate = delegate;
    }

    public static Supplier wrap(Supplier supplier) {
        // A null supplier is returned as null and is not wrapped.
        if (supplier == null) {
            return null;
        } else {
            // No unwrapping case applies here, so wrapping an existing SupplierWrapper adds
            // another layer.
            return new SupplierWrapper(supplier);
        }
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
