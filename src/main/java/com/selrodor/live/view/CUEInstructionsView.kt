/*
 * Shows the instructions from the activity's CUEDataViewModel cueData as a vertical list. On
 * attach it finds its RecyclerView child and starts observing, and on detach it stops. Each
 * non-null value is localized and shown through a new InstructionAdapter. The view's context must
 * be an AppCompatActivity, or the casts throw ClassCastException.
 */
package com.selrodor.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUEInstruction
import com.selrodor.live.utils.LiveDataUtils
import com.selrodor.live.utils.cache.CueDefaults
import com.selrodor.live.viewmodel.CUEDataViewModel

/**
 * [FrameLayout] that renders the current list of instructions using a [RecyclerView]
 */
internal class CUEInstructionsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Set in onAttachedToWindow before the observer is registered, so showInstructions never reads
     * it unassigned.
     */
    private lateinit var instructionList: RecyclerView

    // Live Data Observer

    private val dataObserver = Observer<CUEData> {
        // Null values are skipped, and the list keeps showing its last adapter.
        it?.let {
            showInstructions(it)
        }
    }

    // Live Data

    private val liveData: LiveData<CUEData>
        get() {
            val parentContext = context as AppCompatActivity
            // ViewModelProviders.of with the activity returns the same view model each time, so
            // attach and detach use the same LiveData even though this getter looks it up on every
            // access.
            val viewModel = ViewModelProviders.of(parentContext)
                    .get(CUEDataViewModel::class.java)
            return viewModel.cueData
        }

    // SetUp Methods

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The RecyclerView must already be a child of this view, inflated from layout, when it is
        // attached.
        instructionList = findViewById(R.id.cue_instructions_list)
        val layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        instructionList.layoutManager = layoutManager

        val parentContext = context as AppCompatActivity
        // Observing starts only after instructionList is set up, because a LiveData that already
        // holds a value can call dataObserver right away.
        LiveDataUtils.reObserve(liveData, parentContext, dataObserver)
    }

    override fun onDetachedFromWindow() {
        // Removes the same observer instance that was registered, so a detached view gets no more
        // updates.
        liveData.removeObserver(dataObserver)
        super.onDetachedFromWindow()
    }

    // Internal Logic

    /**
     * Used by [dataObserver] to update the instruction list
     */
    private fun showInstructions(cueData: CUEData) {
        // Instructions pass through CueDefaults.localizeInstructions with this view's context
        // before they are shown.
        val instructions = CueDefaults.localizeInstructions(context, cueData.instructions)
        // Each update sets a new adapter, so the whole list is rebuilt instead of being changed
        // item by item.
        instructionList.adapter = InstructionAdapter(context, instructions)
    }

    // Adapter

    private class InstructionAdapter(context: Context, private val instructions: Array<CUEInstruction>) : RecyclerView.Adapter<InstructionAdapter.InstructionViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Looks up the three child views once per holder, and the holder reuses them each time it
         * is recycled.
         */
        inner class InstructionViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.cue_li_instruction_title)
            val subtitleView: TextView = itemView.findViewById(R.id.cue_li_instruction_subtitle)
            val imageView: ImageView = itemView.findViewById(R.id.cue_li_instruction_image)

        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): InstructionViewHolder {
            val view = inflater.inflate(R.layout.cue_li_instruction, viewGroup, false)
            return InstructionViewHolder(view)
        }

        override fun getItemCount(): Int = instructions.size

        override fun onBindViewHolder(viewHolder: InstructionViewHolder, position: Int) {
            val instruction = instructions[position]
            viewHolder.titleView.text = instruction.title
            viewHolder.subtitleView.text = instruction.subtitle
            // image is used as a drawable resource id.
            viewHolder.imageView.setImageResource(instruction.image)
        }

    }
}
