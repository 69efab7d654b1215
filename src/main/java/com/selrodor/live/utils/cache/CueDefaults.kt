/*
 * Builds the help instruction and FAQ content shown to the user from bundled resources,
 * substituting the app name into each text. Remote instructions override the defaults entry by
 * entry and field by field, while remote FAQs replace the defaults as a whole. The theme color is
 * also taken from server data, with a resource color as fallback.
 */
package com.selrodor.live.utils.cache

import android.content.Context
import androidx.annotation.ColorInt
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUEFaq
import com.selrodor.live.model.CUEInstruction
import kotlin.jvm.JvmStatic

object CueDefaults {

    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, data: CUEData?): Int {
        // The server theme color is used when present; both a null data object and a null color
        // field fall back to the resource color.
        return data?.clientThemeColor ?: context.resources.getColor(R.color.cue_primary_color)
    }

    private fun defaultInstructions(context: Context): Array<CUEInstruction> {
        val resources = context.resources

        val appName = resources.getString(R.string.cue_app_name)

        val titles = resources.getStringArray(R.array.cue_instructions_titles)
        val subtitles = resources.getStringArray(R.array.cue_instructions_subtitles)
        val images = resources.obtainTypedArray(R.array.cue_instructions_images)
        // All three resource arrays must have equal length, the image array included, or loading
        // fails with an exception.
        if (!(titles.size == subtitles.size && images.length() == titles.size)) {
            throw IllegalStateException("Instructions titles number doesn't match subtitles number")
        }

        val result = ArrayList<CUEInstruction>()
        for (i in titles.indices) {
            // String.format fills any placeholder with the app name; extra arguments are ignored
            // when the string has no placeholder.
            val title = String.format(titles[i], appName)
            val subtitle = String.format(subtitles[i], appName)
            // An entry that is not a resource reference yields 0.
            val image = images.getResourceId(i, 0)
            result.add(CUEInstruction(title, subtitle, image))
        }

        // The TypedArray must be recycled after reading and not used afterwards.
        images.recycle()

        return result.toTypedArray()
    }

    fun localizeInstructions(context: Context, remoteInstructions: Array<CUEInstruction>): Array<CUEInstruction> {
        val instructions = defaultInstructions(context)

        val appName = context.resources.getString(R.string.cue_app_name)
        val appNameTemplates = context.resources.getStringArray(R.array.cue_app_name_templates)

        val result = ArrayList<CUEInstruction>()

        // The count comes from the default resources, not from the remote array. For example, with
        // 3 defaults and 2 remote entries, the third entry comes entirely from the defaults, and
        // any remote entries beyond 3 are dropped.
        for (i in instructions.indices) {
            val remote = remoteInstructions.getOrNull(i)

            // Each field falls back on its own, so a remote entry with a null title still gets the
            // default title.
            val title = replaceAppName(remote?.title ?: instructions[i].title, appName, appNameTemplates)
            val subtitle = replaceAppName(remote?.subtitle ?: instructions[i].subtitle, appName, appNameTemplates)
            result.add(CUEInstruction(title, subtitle, remote?.image ?: instructions[i].image))
        }

        return result.toTypedArray()
    }

    private fun replaceAppName(input: String?, name: String, templates: Array<String>): String? {
        input ?: return null

        // Each template literal is replaced by the name, and then format placeholders are filled
        // with the same name, so both forms end up as the app name.
        var string: String = input
        for (template in templates) {
            string = string.replace(template, name)
        }
        return String.format(string, name)
    }


    @JvmStatic
    fun localizeFaqs(context: Context, faqs: Array<CUEFaq>?): Array<CUEFaq> {
        var faqs = faqs

        // Only null triggers the defaults; an empty array yields an empty result.
        if (faqs == null) {
            faqs = defaultFaqs(context)
        }

        val appName = context.resources.getString(R.string.cue_app_name)
        val appNameTemplates = context.resources.getStringArray(R.array.cue_app_name_templates)

        // A new array is returned, and the input FAQs are left unmodified.
        return Array(faqs.size) { i: Int ->
            val title = replaceAppName(faqs!![i].title, appName, appNameTemplates)
            val body = replaceAppName(faqs[i].body, appName, appNameTemplates)
            CUEFaq(title, body)
        }
    }

    private fun defaultFaqs(context: Context): Array<CUEFaq> {
        val resources = context.resources

        val appName = resources.getString(R.string.cue_app_name)

        val titles = resources.getStringArray(R.array.cue_help_titles)
        val bodies = resources.getStringArray(R.array.cue_help_bodies)
        // Titles and bodies are paired by index, so their counts must match.
        if (titles.size != bodies.size) {
            throw IllegalStateException("FAQ titles number doesn't match answers number")
        }

        val result = ArrayList<CUEFaq>()
        titles.indices.forEach {
            val title = String.format(titles[it], appName)
            val body = String.format(bodies[it], appName)
            result.add(CUEFaq(title, body))
        }

        return result.toTypedArray()
    }
}
