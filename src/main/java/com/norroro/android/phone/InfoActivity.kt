/*
 * Shows an info screen made of two lists. The first holds the app name and version, and the second
 * holds the account's username, plan and expiration. Each list starts with a title row whose value
 * is blank, so InfoListAdapter draws that row as a label. The sign-out button refuses while
 * ssVpnManager reports the VPN working. Otherwise it asks for confirmation, then destroys myData
 * and replaces this screen with LoginActivity. The menu's close item acts as Back.
 */
package com.norroro.android.phone

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView

import com.norroro.android.MyLogger
import com.norroro.android.R

import kotlin.Pair

class InfoActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        MyLogger.d(TAG, "onCreate")
        // super must run first: it sets the lateinit myApplication and myData, which would
        // otherwise throw UninitializedPropertyAccessException below.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        val listView1: ListView = findViewById(R.id.list_view1)
        val listView2: ListView = findViewById(R.id.list_view2)
        val button: Button = findViewById(R.id.sign_out_button)
        // The value is shown as "name (code)". For example, version name 2.0 and code 15 display
        // as "2.0 (15)".
        var infoList = arrayListOf(
            Pair(
                resources.getString(R.string.title_about_app),
                ""
            ),  // 在這裡先填入 title ( 對應 key )，value 則留空
            Pair(
                myApplication.appName,
                "${myApplication.appVersionName} (${myApplication.appVersionCode})"
            )
        )
        listView1.adapter = InfoListAdapter(this,
            infoList)
        // Reassigning the variable does not touch listView1: its adapter keeps its own reference
        // to the first list.
        infoList =
            arrayListOf(
                Pair(
                    resources.getString(R.string.title_about_user),
                    ""
                ),  // 在這裡先填入 title ( 對應 key )，value 則留空
                Pair(resources.getString(R.string.username), myData.username),
                Pair(resources.getString(R.string.plan), myData.plan),
                Pair(resources.getString(R.string.expiration),
                    myData.expiredAtYMD10!!
                )
            )
        listView2.adapter = InfoListAdapter(this,
            infoList)
        button.setOnClickListener(View.OnClickListener { v: View? -> logout() })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_close) {
            onBackPressed()
        }
        // Returns true for every item, including unknown ids, so no selection is passed on to
        // super.
        return true
    }

    private fun logout() {
        val context: Context = this
        // While the VPN is working, sign-out is blocked outright and the user only gets a message.
        if (myApplication.ssVpnManager.isVpnWorking()) {
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.msg_disconnect_before_sign_out)
                .setPositiveButton(R.string.action_yes) { di: DialogInterface, _: Int -> di.dismiss() }
                .show()
        } else {
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.sign_out_confirm)
                .setPositiveButton(R.string.action_yes) { di: DialogInterface, _: Int ->
                    myData.destroy()
                    startActivity(Intent(context, LoginActivity::class.java))
                    finish()
                    di.dismiss()
                }
                .setNegativeButton(R.string.action_no) { di: DialogInterface, _: Int -> di.dismiss() }
                .show()
        }
    }

    companion object {
        private val TAG = "InfoActivity"
    }
}
