/*
 * Abstract base for contact view models publishing ContactsEvent values; subclasses implement
 * load, and loadDefault fills its default argument.
 */
package contacts.addressbook.ui;

import androidx.lifecycle.SavedStateHandle;

import app.viewmodel.LiveDataViewModel;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContactsViewModel extends LiveDataViewModel<ContactsEvent> {
    public ContactsViewModel(SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");
    }

    public abstract void load(boolean refresh);

    public static void loadDefault(ContactsViewModel viewModel, boolean z, int i, Object obj) {
        if (obj == null) {
            // Bit 1 of i forces refresh to false, e.g. i = 1 calls load(false) whatever z is; a
            // non-null obj throws instead.
            viewModel.load((i & 1) != 0 ? false : z);
            return;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: load");
    }
}
