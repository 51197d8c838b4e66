package app.viewmodel;

import i.q.s;
import i.q.w;
import i.q.z;

/**
 * Holds one value holder, created in the constructor; both getters return that same instance.
 */
public abstract class LiveDataViewModel<T> extends z {

    public s<T> liveData;

    public LiveDataViewModel(w savedStateHandle){
        super();
        this.liveData = new s<T>();
    }

    public void publish(T t){
        this.liveData.m(t);
    }

    public final s<T> getData() {
        return liveData;
    }

    public final s<T> getLiveData() {
        return liveData;
    }
}
