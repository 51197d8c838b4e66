package app.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends i.l.d {
    /**
     * While this is empty, get() returns 0 for every layout id, so the tag checks below are
     * skipped.
     */
    public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(0);

    @Override
    public List<i.l.d> a() {
        final ArrayList<i.l.d> result = new ArrayList<>(1);
        result.add(new i.l.l.a.a());
        return result;
    }

    @Override
    public ViewDataBinding b(final i.l.f_2 bindingComponent, final View view, final int layoutId) {
        // A registered layout needs a tagged view. In every case the result is null.
        if (LAYOUT_IDS.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding c(final i.l.f_2 bindingComponent, final View[] views, final int layoutId) {
        // Returns null for a null or empty array before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        if (LAYOUT_IDS.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
