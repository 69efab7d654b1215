/*
 * Lists a fixed array of section names and keeps at most one selected. selectedIndex starts at -1,
 * meaning none. Tapping a row calls selectSection, which redraws every row so that only the
 * matching row has isSelected set. Each row layout must contain a TextView with
 * android.R.id.text1.
 */
package com.selrodor.live.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrodor.live.R

class SectionAdapter(context: Context, private val sections: Array<String>) : RecyclerView.Adapter<SectionAdapter.SectionViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    var selectedIndex: Int = -1
        private set

    /**
     * There is no bounds check, so an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getSection(index: Int): String {
        return sections[index]
    }

    fun selectSection(index: Int) {
        selectedIndex = index
        // A full refresh rebinds every row, which also clears the highlight on the row that was
        // selected before.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val itemView = inflater.inflate(R.layout.cue_li_section, parent, false)
        return SectionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.textView.text = sections[position]
        holder.textView.isSelected = selectedIndex == position
        // The position captured at bind time stays valid because sections never changes size.
        holder.itemView.setOnClickListener { view -> selectSection(position) }
    }

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(android.R.id.text1)
    }
}
