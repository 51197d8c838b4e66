/*
 * Fills a carousel caption from four string-array resources. Each call chooses the primary or the
 * secondary pair of arrays, shows that pair's group and hides the other. It then sets the header
 * text and the message text from one shared random index, and stores that index in lastIndex so
 * the next call picks a different one.
 */
package app.featured;

import agi.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Random;

/**
 * This class is responsible for binding the featured label.  It picks a random message to show on the carousel.
 */
public class CarouselMessageHolder {

    /**
     * Message arrays are read at the same index as the matching label array, so each pair must
     * line up entry by entry.
     */
    public final TypedArray primaryArray;
    public final TypedArray secondaryArray;

    public final TypedArray primaryLabels;
    public final TypedArray secondaryLabels;

    public ViewGroup container;

    public Context context;

    /**
     * Index shown last; it starts at 0, so the first call never picks index 0.
     */
    public int lastIndex;

    public CarouselMessageHolder(ViewGroup container) {
        this.context = container.getContext();
        this.container = container;
        primaryArray = obtainArray(R.array.carousel_message_primary);
        secondaryArray = obtainArray(R.array.carousel_message_secondary);
        primaryLabels = obtainArray(R.array.carousel_label_primary);
        secondaryLabels = obtainArray(R.array.carousel_label_secondary);
    }

    public final TypedArray obtainArray(int resId) {
        return context.getResources().obtainTypedArray(resId);
    }

    public View getView() {
        return container;
    }

    public void showRandomMessage(int position) {

        TypedArray header, sub;
        ViewGroup subContainer;

        ViewGroup headerGroup = (ViewGroup) container.findViewById(R.id.carousel_header_group);
        ViewGroup primaryGroup = (ViewGroup) container.findViewById(R.id.carousel_primary_group);
        ViewGroup secondaryGroup = (ViewGroup) container.findViewById(R.id.carousel_secondary_group);

        //reset views
        primaryGroup.findViewById(R.id.left_message_pointer).setVisibility(View.VISIBLE);
        secondaryGroup.findViewById(R.id.right_message_pointer).setVisibility(View.VISIBLE);
        headerGroup.findViewById(R.id.center_message_pointer).setVisibility(View.VISIBLE);

        headerGroup.setVisibility(View.VISIBLE);

        // Position 0 always uses the secondary set; any other position has an even chance of
        // either set.
        if (position == 0 || new Random().nextBoolean()) {
            header = secondaryLabels;
            sub = secondaryArray;
            primaryGroup.setVisibility(View.INVISIBLE);
            secondaryGroup.setVisibility(View.VISIBLE);
            subContainer = secondaryGroup;
        }
        else {
            header = primaryLabels;
            sub = primaryArray;
            primaryGroup.setVisibility(View.VISIBLE);
            secondaryGroup.setVisibility(View.INVISIBLE);
            subContainer = primaryGroup;
        }

        int len = header.length();
        // Seeded from the clock on each call. The loop below redraws until the index differs from
        // lastIndex: with four labels and lastIndex 2, a draw of 2 is thrown away and a draw of 0
        // is kept.
        Random rand = new Random(System.currentTimeMillis());

        // pick an index different from the one shown last
        int index = rand.nextInt(len);
        while(index==lastIndex)
            index = rand.nextInt(len);

        // The header and message come from the same index in their paired arrays, and both are
        // upper-cased before display.
        String headerLabel = header.getString(index);
        lastIndex = index;

        ((TextView) headerGroup.findViewById(R.id.carousel_text)).setText(headerLabel.toUpperCase());
        ((TextView) subContainer.findViewById(R.id.carousel_text)).setText(sub.getString(lastIndex).toUpperCase());
    }

}
