/*
 * Builds and shows platform AlertDialogs for an Activity. One renders an HTML string as styled
 * text inside an inflated article layout that has its own dismiss button. The others show a single
 * message string resource with a yes button that closes it. The suspend variant can be called from
 * any coroutine: it moves to the IO dispatcher and then posts the same dialog onto the activity's
 * UI thread.
 */
package com.norroro.android.phone

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.norroro.android.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlertDialogHelper(context: Context) {
    companion object {
        private val TAG = "AlertDialogHelper"
    }

    private val activity: Activity

    init {
        // The cast throws ClassCastException for a non-Activity context such as the application
        // context, since dialogs need an activity window.
        activity = context as Activity
    }

    fun showArticleHtmlContentDialog(htmlString: String) {
        // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
        val htmlAsSpanned = HtmlCompat.fromHtml(htmlString, 0)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.title_news)
        // The dialog is created before the button listener is set so the listener can capture it.
        val dialog = builder.create()
        val view = View.inflate(activity, R.layout.dialog_article, null)
        val textContentView: TextView = view.findViewById(R.id.text_content)
        textContentView.text = htmlAsSpanned
        dialog.setView(view)
        view.findViewById<Button>(R.id.btn_dismiss_article).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showMessageDialogWithStringId(messageId: Int) {
        AlertDialog.Builder(activity)
            .setMessage(messageId)
            .setPositiveButton(R.string.action_yes) { di: DialogInterface, _: Int -> di.dismiss() }
            .show()
    }

    suspend fun suspendShowMessageDialogWithStringId(messageId: Int) {
        withContext(Dispatchers.IO) {
            // runOnUiThread posts the work from this IO thread, so the call returns before the
            // dialog appears.
            activity.runOnUiThread(Runnable { showMessageDialogWithStringId(messageId) })
        }
    }
}
