/*
 * Registers the app's binder mapper with the merged mapper, which then looks up bindings for each
 * layout.
 */
package androidx.databinding;

/**
 * The app's data-binding mappers, as a data-binding build lists them for DataBindingUtil: the app's
 * own (app.ui.AppDataBinderMapper) and the ones it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    public DataBinderMapperImpl() {
        addMapper(new app.ui.AppDataBinderMapper());
    }
}
