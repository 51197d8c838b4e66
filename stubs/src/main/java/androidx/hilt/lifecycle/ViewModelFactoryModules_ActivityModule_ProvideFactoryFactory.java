// Stands in for androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory
// (androidx.hilt:hilt-lifecycle-viewmodel, which no registry serves): an activity's view model
// factory, with the activity's saved state and its intent's extras as default arguments.
package androidx.hilt.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory {

    public static ViewModelProvider.Factory provideFactory(Activity activity, Application application,
            Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
        ComponentActivity owner = (ComponentActivity) activity;
        Bundle defaultArgs = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        return new HiltViewModelFactory(owner, defaultArgs,
                new SavedStateViewModelFactory(application, owner, defaultArgs), viewModelFactories);
    }
}
