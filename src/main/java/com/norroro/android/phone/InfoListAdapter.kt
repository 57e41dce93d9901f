/*
 * Adapts a list of key/value string pairs to rows of the info_item layout, styling each row by its
 * value. A blank value, empty or whitespace only, marks a title row that gets smaller text and a
 * larger top margin. Any other value gets even margins above and below. Rows are never recycled:
 * each getView call inflates a fresh view from the layout.
 */
package com.norroro.android.phone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroro.android.R

import kotlin.collections.ArrayList

import kotlin.Pair

class InfoListAdapter(
    val context: Context,
    infoList: ArrayList<Pair<String, String>>
) : BaseAdapter() {
    private val infoList: ArrayList<Pair<String, String>>

    init {
        this.infoList = infoList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(context)
        // convertView is ignored, so every call pays for a full inflate. A null root also means
        // the item's root layout params from XML are not applied.
        val view = layoutInflater.inflate(R.layout.info_item, null)
        val itemKeyTextView: TextView = view.findViewById<TextView>(R.id.itemKey)
        val itemValueTextView: TextView = view.findViewById<TextView>(R.id.itemValue)
        val item = infoList[position]
        itemKeyTextView.text = item.first
        itemValueTextView.text = item.second
        // isBlank is true for both "" and "  ", so either marks a title row.
        if (item.second.isBlank()) {
            setLabelDisplay(itemKeyTextView)
            setLabelDisplay(itemValueTextView)
        } else {
            setGeneralDisplay(itemKeyTextView)
            setGeneralDisplay(itemValueTextView)
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return infoList[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }

    override fun getCount(): Int {
        return infoList.size
    }

    private fun setLabelDisplay(textView: TextView) {
        // The single-argument setter uses sp units.
        textView.textSize = 12f
        // The cast requires itemKey and itemValue to be direct children of a RelativeLayout in
        // info_item, otherwise it throws ClassCastException. Margins are in raw pixels: left 15,
        // top 45, right 15, bottom 5.
        var layoutParams = textView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(15, 45, 15, 5) // make title or label have special display
        textView.layoutParams = layoutParams
    }

    /**
     * Text size is left as the layout sets it. No reset is needed because views are never reused
     * from a title row.
     */
    private fun setGeneralDisplay(textView: TextView) {
        var layoutParams = textView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(15, 25, 15, 25) // make general key or value have same display
        textView.layoutParams = layoutParams
    }
}
