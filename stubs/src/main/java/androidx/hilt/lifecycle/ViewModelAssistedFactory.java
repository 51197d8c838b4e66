// Stands in for androidx.hilt.lifecycle.ViewModelAssistedFactory (androidx.hilt:hilt-lifecycle-viewmodel,
// which no registry serves): makes one kind of view model around its SavedStateHandle. The app's
// *ModelFactory classes implement it; app/inject/AppComponent maps view model class names to them.
package androidx.hilt.lifecycle;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {

    T create(SavedStateHandle handle);
}
