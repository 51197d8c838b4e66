/*
 * Turns matching arrays of labels and icons into rows of the platform's select-dialog item layout.
 * Each row shows its label in white, with its icon on the left and 12dp of space between icon and
 * text.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callelin.R;

import java.util.Arrays;
import java.util.List;

public class DrawableListAdapter extends ArrayAdapter<String> {

    public List<Drawable> drawables;

    public DrawableListAdapter(Context context, String[] values, Drawable[] icons) {
        super(context, android.R.layout.select_dialog_item, values);

        // Icons are matched to labels by position, so icons needs an entry for every label that
        // getView is asked to show.
        drawables = Arrays.asList(icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // The select-dialog item layout provides the text view under the platform text1 id that is
        // styled here.
        TextView textView = (TextView) itemView.findViewById(android.R.id.text1);

        textView.setTextColor(getContext().getResources().getColor(R.color.white));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables.get(position), null, null, null);

        // 12dp is converted to pixels for the screen density, e.g. 24px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        textView.setCompoundDrawablePadding(padding);

        return itemView;
    }
}
