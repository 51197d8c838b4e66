// Stands in for androidx.databinding.DataBindingComponent (the data-binding runtime, which no
// registry serves): the component handed to bindings. The app's bindings use no binding adapters of
// their own, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
