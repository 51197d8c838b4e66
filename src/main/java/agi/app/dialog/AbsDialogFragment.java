/*
 * Makes both show variants swallow and print the IllegalStateException the fragment framework
 * throws, for example when showing after the host's state is saved; the transaction variant
 * returns 0 in that case instead of a back-stack id.
 */
package agi.app.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class AbsDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int id = 0;
        try {
            id = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return id;
    }
}
