// Stands in for androidx.hilt.lifecycle.ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory
// (androidx.hilt:hilt-lifecycle-viewmodel, which no registry serves): a fragment's view model
// factory, with the fragment's saved state and its arguments as default arguments.
package androidx.hilt.lifecycle;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory {

    public static ViewModelProvider.Factory provideFactory(Fragment fragment, Application application,
            Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
        Bundle defaultArgs = fragment.getArguments();
        return new HiltViewModelFactory(fragment, defaultArgs,
                new SavedStateViewModelFactory(application, fragment, defaultArgs), viewModelFactories);
    }
}
