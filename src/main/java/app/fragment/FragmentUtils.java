/*
 * Finds the fragment manager to use for a fragment, and adds fragments by tag in one transaction
 * that removes any fragment already holding that tag.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A utility class for finding fragment managers and adding fragments by tag.
 */
public class FragmentUtils {

    /**
     * Returns null unless the fragment is added and attached to an activity; otherwise it prefers
     * the parent manager, then the child manager, then the activity's support manager.
     */
    public static FragmentManager findFragmentManager(Fragment fragment) {
        if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
            // if the fragment has been added to another frag manager, use it
            FragmentManager next = fragment.getParentFragmentManager();

            if (next != null) {
                return next;
            }

            next = fragment.getChildFragmentManager();

            if (next != null) {
                return next;
            }

            return fragment.getActivity().getSupportFragmentManager();
        }

        return null;
    }

    public void addFragment(FragmentManager manager, Fragment fragment, String tag) {
        replaceFragment(manager, fragment, tag, null);
    }

    /**
     * Removing the old tagged fragment in the same transaction keeps at most one fragment per tag,
     * and the back stack entry lets back undo both steps. The fragment is added with no container
     * view, and commit schedules the transaction rather than running it at once.
     */
    public void replaceFragment(FragmentManager manager, Fragment fragment, String tag, Fragment parent) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing != null) {
            transaction.remove(existing);
        }

        transaction.addToBackStack(null);

        if (parent != null) {
            fragment.setTargetFragment(parent, 0);
        }

        transaction.add(fragment, tag);
        transaction.commit();
    }
}
