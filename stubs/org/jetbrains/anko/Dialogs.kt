/*
 * Stand-in for Anko's dialog helper (org.jetbrains.anko), which no registry here serves: only the
 * member that the app calls, written from its callers.
 */
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

/** Shows an indeterminate progress dialog with this message and returns it. */
fun Context.indeterminateProgressDialog(message: Int): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    dialog.setMessage(getString(message))
    dialog.show()
    return dialog
}
