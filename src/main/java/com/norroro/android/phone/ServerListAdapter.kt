/*
 * Feeds server rows to a ListView, building a new row on each getView call. Each row shows a flag
 * image found by resource name, the server's name and description, and a check icon when the
 * server's uid equals the selected uid held in the application's myData. Items come from the list
 * passed in, by position.
 */
package com.norroro.android.phone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.norroro.android.MyApplication
import com.norroro.android.R
import com.norroro.android.model.Server

import java.util.ArrayList

class ServerListAdapter(
    val context: Context, private val serverList: ArrayList<Server>
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView: View
        rowView = LayoutInflater.from(context).inflate(R.layout.server_item, null)

        val flagView: ImageView = rowView.findViewById(R.id.serverFlag)
        val nameView: TextView = rowView.findViewById(R.id.serverName)
        val descView: TextView = rowView.findViewById(R.id.serverDesc)
        val checkedView: ImageView = rowView.findViewById(R.id.checkedView)

        val server = serverList.get(position)

        // getIdentifier returns 0 when no drawable has the name that getFlagName gives.
        flagView.setImageResource(getDrawableId(server.getFlagName()))
        nameView.text = server.name
        descView.text = server.desc

        // Only the matching row gets the check icon set here; other rows keep whatever the layout
        // gives checkedView.
        if (MyApplication.instance.myData.selectedServerUid == server.uid) {
            checkedView.setImageResource(R.drawable.ic_baseline_check_24)
        }

        return rowView
    }

    override fun getItem(position: Int): Any {
        return serverList.get(position)
    }

    override fun getCount(): Int {
        return serverList.size
    }

    private fun getDrawableId(name: String): Int {
        return context.resources.getIdentifier(
            name, "drawable", context.packageName
        )
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }
}
