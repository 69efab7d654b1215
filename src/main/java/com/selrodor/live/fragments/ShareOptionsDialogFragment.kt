/*
 * Shows a two-item share chooser for a picture URI and reports the tapped item to the parent
 * fragment. The first item uses the video board caption or a default label, and the second is a
 * generic share option. The click index, 0 or 1, and the parsed URI go to a parent that must
 * implement OnShareOptionSelectionListener.
 */
package com.selrodor.live.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.selrodor.live.R

class ShareOptionsDialogFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(picture: Uri, videoBoardCaption: String?): ShareOptionsDialogFragment {
            return ShareOptionsDialogFragment().apply {
                arguments = Bundle(2).apply {
                    putString("arg:uri", picture.toString())
                    putString("arg:share_text", videoBoardCaption)
                }
            }
        }
    }

    interface OnShareOptionSelectionListener {
        fun onShareOptionSelected(index: Int, uri: Uri)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only instances created through newInstance carry the URI and caption these keys read.
        val args = arguments ?: throw IllegalStateException("Mandatory arguments were missed")
        val uri = Uri.parse(args.getString("arg:uri"))
        val context = requireContext()

        val adapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_item).apply {
            // newInstance always stores the caption key, so a null caption maps to null and Bundle
            // returns the default label instead.
            add(args.getString("arg:share_text", context.getString(R.string.selfie_cam_share_dialog_videoboard)))
            add(context.getString(R.string.selfie_cam_share_dialog_share))
        }

        return AlertDialog.Builder(context)
                .setTitle(R.string.selfie_cam_share_dialog_title)
                .setAdapter(adapter, DialogInterface.OnClickListener { _: DialogInterface, which: Int ->
                    (parentFragment as OnShareOptionSelectionListener?
                            ?: throw IllegalStateException("Parent fragment should implement OnShareOptionSelectionListener"))
                            .onShareOptionSelected(which, uri)
                }).create()
    }
}
