/*
 * Declares the one method through which a CardPreviewActivity receives its injected members.
 */
package app.injection.preview;

import com.callelin.displaypreview.CardPreviewActivity;

public interface CardPreviewInjector {

    void injectCardPreview(CardPreviewActivity activity);

}
