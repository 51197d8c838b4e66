/*
 * Base view model holding a single MutableLiveData. Subclasses publish values to it, and both
 * getters return that same object for observers.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public abstract class LiveDataViewModel<T> extends ViewModel {

    public MutableLiveData<T> liveData;

    public LiveDataViewModel(SavedStateHandle savedStateHandle){
        super();
        this.liveData = new MutableLiveData<T>();
    }

    public void publish(T t){
        // LiveData's setValue must be called on the main thread.
        this.liveData.setValue(t);
    }

    public final MutableLiveData<T> getData() {
        return liveData;
    }

    public final MutableLiveData<T> getLiveData() {
        return liveData;
    }
}
