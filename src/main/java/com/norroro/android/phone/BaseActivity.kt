/*
 * Common base for the app's activities. onCreate fills myApplication and myData from the
 * application singleton, so subclasses must call super.onCreate before touching either. It also
 * offers resource-id lookup by name and a non-cancelable message dialog, with a suspend variant
 * that posts the dialog to the UI thread.
 */
package com.norroro.android.phone

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norroro.android.MyApplication
import com.norroro.android.MyData
import com.norroro.android.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseActivity : AppCompatActivity() {
    companion object {
        private val TAG = "BaseActivity"
    }

    lateinit var myApplication: MyApplication
    lateinit var myData: MyData
    var apiCallingLock = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myApplication = MyApplication.instance
        // The !! throws NullPointerException here if the application's myData is still null, so
        // every subclass's onCreate fails at this point.
        myData = myApplication.myData!!
    }

    /**
     * The TV home and server screens' answer to a device the account no longer allows: the TV
     * not-supported screen in place of this one.
     */
    fun onDeviceNotAllowed() {
        startActivity(android.content.Intent(this, com.norroro.android.tv.NotSupportActivity::class.java))
        // Finishing after starting the new screen removes this activity from the back stack, so
        // Back does not return to it.
        finish()
    }

    fun getDrawableId(name: String): Int {
        // getIdentifier returns 0 when no resource of that name and type exists in this package,
        // so callers must check for 0 rather than catch an exception.
        return resources.getIdentifier(name, "drawable", packageName)
    }

    fun getStringId(name: String): Int {
        return resources.getIdentifier(name, "string", packageName)
    }

    fun showMessageDialog(messageId: Int) {
        // Non-cancelable: Back and outside touches are ignored and only the yes button closes it.
        // This differs from AlertDialogHelper's version, which keeps the default.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(messageId)
            .setPositiveButton(R.string.action_yes) { di: DialogInterface, _: Int -> di.dismiss() }
            .show()
    }

    protected suspend fun suspendShowMessageDialog(messageId: Int) {
        withContext(Dispatchers.IO) {
            // Same hop as in AlertDialogHelper: the dialog is posted to the UI thread and this
            // returns without waiting for it.
            runOnUiThread(Runnable { showMessageDialog(messageId) })
        }
    }
}
