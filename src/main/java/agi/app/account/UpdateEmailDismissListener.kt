package agi.app.account

import android.content.DialogInterface

/**
 * Listener for dismissing error dialog for UpdateUserEmailFragment.
 */
internal object UpdateEmailDismissListener : DialogInterface.OnClickListener {
    /*
     * Dismisses update email error dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // One stateless instance serves every update-email error dialog.
        dialog.dismiss()
    }
}
