/*
 * Stores the card loader in the fragment's repository field; nothing else happens.
 */
package app.render;

import agi.app.preview.PreviewLoadingFragment;

import app.render.svg.CardLoader;

public final class FragmentBinder {
   public static void bindModel(PreviewLoadingFragment fragment, CardLoader loader) {
      fragment.repository = loader;
   }
}
