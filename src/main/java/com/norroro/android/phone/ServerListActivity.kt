/*
 * Shows the servers from myData in a list and, when a row is tapped, hands that server's uid back
 * to the caller as the "serverUid" extra with RESULT_OK, then closes. The adapter and the click
 * handler read the same serverList, so a tapped position picks the server shown in that row. The
 * menu's close item leaves through onBackPressed, with no result set by this class.
 */
package com.norroro.android.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView

import com.norroro.android.MyLogger
import com.norroro.android.R
import com.norroro.android.model.Server

import java.util.ArrayList

open class ServerListActivity : BaseActivity() {

    companion object {
        private const val TAG = "ServerListActivity"
    }

    private lateinit var serverList: ArrayList<Server>
    private lateinit var serverListAdapter: ServerListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        MyLogger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_list)

        val lv: ListView = findViewById(R.id.list_view)

        this.serverList = myData.servers
        serverListAdapter = ServerListAdapter(
            this, serverList
        )
        lv.adapter = serverListAdapter

        lv.setOnItemClickListener { _, _, position, _ ->
            val server = serverList.get(position)
            val result = Intent()
            result.putExtra("serverUid", server.uid)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_server_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_close -> {
                onBackPressed()
            }
        }
        // Returns true for every menu item, including ones the when does not handle.
        return true
    }
}
