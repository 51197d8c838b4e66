/*
 * Callbacks through which card pages report tagged views by kind, layouts that are ready, and
 * render errors; pageIndex is the side's page index in the product.
 */
package app.card.layout;

import app.draft.RelativeLayoutRenderer;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;

import android.view.View;
import android.view.ViewGroup;

public interface PageListener {

    void onTextTag(View view, TextElement tag, int pageIndex);

    void onPictureTag(View view, PathContainer tag, int pageIndex);

    void onError2(String s);

    void onMarkerTag(View view, ImageSource tag, int pageIndex);

    void onLayoutReady(RelativeLayoutRenderer relativeLayoutRenderer, ViewGroup parent, int pageIndex);
}
