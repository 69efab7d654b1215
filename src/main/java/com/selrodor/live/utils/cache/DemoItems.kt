/*
 * Turns the demo flags of a CUEData into an ordered list of CUEDemoItem cards, each holding a type
 * code plus string and drawable resource IDs for display. A flag adds its card only when it is
 * exactly true, so false and null both leave it out. Cards always appear in the fixed order light
 * show, selfie cam, trivia, messaging, DJ mode.
 */
package com.selrodor.live.utils.cache

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone

object DemoItems {

    @JvmStatic
    fun buildDemoItems(cueData: CUEData): List<CUEDemoItem> {
        // Capacity 5 matches the most cards the five checks can add. With only demoTrivia and
        // demoDJMode true the result is [trivia, DJ], and an all-false or all-null CUEData gives
        // an empty list.
        return ArrayList<CUEDemoItem>(5).apply {
            if (cueData.demoLightShow == true) {
                add(
                    CUEDemoItem(
                        type = CUETone.TYPE_LIGHT_SHOW,
                        title = R.string.cue_demo_lightshow_title,
                        description = R.string.cue_demo_one_player,
                        icon = R.drawable.cue_demo_ic_lightshows,
                        personIcon = R.drawable.cue_demo_ic_one_player
                    )
                )
            }
            if (cueData.demoSelfieCam == true) {
                add(
                    CUEDemoItem(
                        type = CUETone.TYPE_SELFIE_CAM,
                        title = R.string.cue_demo_selfiecam_title,
                        description = R.string.cue_demo_one_player,
                        icon = R.drawable.cue_demo_ic_selfiecam,
                        personIcon = R.drawable.cue_demo_ic_one_player
                    )
                )
            }
            if (cueData.demoTrivia == true) {
                add(
                    CUEDemoItem(
                        type = CUETone.TYPE_TRIVIA,
                        title = R.string.cue_demo_trivia_title,
                        description = R.string.cue_demo_one_player,
                        icon = R.drawable.cue_demo_ic_trivia,
                        personIcon = R.drawable.cue_demo_ic_one_player
                    )
                )
            }
            // Messaging and DJ mode use the two-player description and person icon, while the
            // first three cards use the one-player ones.
            if (cueData.demoMessaging == true) {
                add(
                    CUEDemoItem(
                        type = 6,
                        title = R.string.cue_demo_messaging_title,
                        description = R.string.cue_demo_two_players,
                        icon = R.drawable.cue_demo_ic_message,
                        personIcon = R.drawable.cue_demo_ic_two_player
                    )
                )
            }
            if (cueData.demoDJMode == true) {
                add(
                    CUEDemoItem(
                        type = 7,
                        title = R.string.cue_demo_dj_title,
                        description = R.string.cue_demo_two_players,
                        icon = R.drawable.cue_demo_ic_dj,
                        personIcon = R.drawable.cue_demo_ic_two_player
                    )
                )
            }
        }
    }

    /**
     * Fields are resource IDs, not resolved text or images, so the caller resolves them against a
     * Context.
     */
    data class CUEDemoItem(
        val type: Int,
        @StringRes val title: Int,
        @StringRes val description: Int,
        @DrawableRes val icon: Int,
        @DrawableRes val personIcon: Int) {
    }
}
