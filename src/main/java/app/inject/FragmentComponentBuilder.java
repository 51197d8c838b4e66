/*
 * Narrows Hilt's fragment component builder so fragment() chains on this type and build() returns
 * the app's FragmentComponent.
 */
package app.inject;

import androidx.fragment.app.Fragment;

/**
 * Builds a fragment component for one fragment; build() gives the app's own type.
 */
public interface FragmentComponentBuilder
    extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
  @Override
  FragmentComponentBuilder fragment(Fragment fragment);

  @Override
  FragmentComponent build();
}
