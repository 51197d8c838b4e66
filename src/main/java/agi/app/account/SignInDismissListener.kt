package agi.app.account

import android.content.DialogInterface

/**
 * Listener for dismissing error dialog for SignInFragment.
 */
internal object SignInDismissListener : DialogInterface.OnClickListener {
    /*
     * Dismisses sign in error dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // One stateless instance serves every sign-in error dialog.
        dialog.dismiss()
    }
}
