/*
 * Shows a trivia rules screen whose texts come from CUE data, then runs a countdown that hands off
 * to the trivia game. When CUE data arrives, onCUEDataUpdate fills the labels, finds the trivia
 * game that matches the tone and starts the timer. The timer's ticks drive the progress bar and
 * caption, and play a sound once and a strobe once near the end. onFinish replaces this fragment
 * in its parent container with CUETriviaGameFragment, which gets the same arguments. onResume and
 * onPause raise and restore the volume, and onDetach cancels the timer and sounds.
 */
package com.selrodor.live.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.annotation.Keep
import com.selrodor.live.R
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.utils.SupportFragmentUtils
import com.selrodor.live.utils.cache.CueUtils
import com.selrodor.live.utils.cache.SoundEffects
import com.selrodor.live.utils.cache.VolumeHelper
import java.util.concurrent.TimeUnit

@Keep
class CUETriviaInstructionsFragment : CUEBaseFragment() {
    companion object {
        // Log tags are limited to 23 characters
        private val TAG = CUETriviaInstructionsFragment::class.java.simpleName.substring(0, 23)
        /**
         * Tick period in milliseconds, so the progress bar moves almost continuously.
         */
        private const val COUNT_DOWN_INTERVAL = 5
        /**
         * Milliseconds left at which the rules countdown sound starts.
         */
        private const val ENDING_TRIVIA_TIMEOUT = 5000L
        /**
         * Milliseconds left at which the torch strobe starts; it is also passed as the strobe's
         * second argument.
         */
        private const val ENDING_STROBE_TIMEOUT = 3000L

        @JvmStatic
        fun newInstance(tone: CUETone): CUETriviaInstructionsFragment {
            return CUETriviaInstructionsFragment().apply {
                arguments = Bundle(1).apply {
                    putParcelable("cue:tone", tone)
                }
            }
        }
    }

    override fun isToneRequired() = true
    override fun getCameraType(): Int = -1
    override fun isRunning(): Boolean = true

    private lateinit var titleLabel: TextView
    private lateinit var bodyRightFirstLabel: TextView
    private lateinit var bodyRightSecondLabel: TextView
    private lateinit var bodyRightThirdLabel: TextView
    private lateinit var bodyLeftFirstLabel: TextView
    private lateinit var bodyLeftSecondLabel: TextView
    private lateinit var bodyLeftThirdLabel: TextView
    private lateinit var countDownProgressBar: ProgressBar
    private lateinit var countDownProgressText: TextView
    private var countDownTimer: CountDownTimer? = null
    /**
     * Latches that make the sound and the strobe fire at most once per fragment instance.
     * resetCountDown does not clear them, so a restarted countdown does not replay either effect.
     */
    private var isEnding = false
    private var isStrobing = false
    private var isTorchDisabled = false
    /**
     * Holds the value that VolumeHelper returns, so onPause can hand back what onResume got; -1
     * until the first onResume.
     */
    private var previousVolume = -1

    private fun resetCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Each call logs an analytics event and restarts the timer from scratch, so repeated CUE
     * updates re-sync the countdown rather than stacking timers.
     */
    private fun startCountDown(@IntRange(from = 100L) timeRemaining: Long) {
        Analytics.logEvent(requireContext(), AnalyticsEvent.Builder(if (tone.isDemo)
            "trivia_demo" else "trivia").addParam("trigger", tone.trigger).build());
        resetCountDown()
        val timerTimeout = timeRemaining.toInt()
        // The bar's range is the whole countdown in milliseconds, and progress counts elapsed
        // time, so an 11500 ms countdown fills at a rate of 1 per ms.
        countDownProgressBar.max = timerTimeout
        countDownProgressBar.secondaryProgress = timerTimeout
        countDownTimer = object : CountDownTimer(timeRemaining, COUNT_DOWN_INTERVAL.toLong()) {
            override fun onFinish() {
                countDownProgressBar.progress = countDownProgressBar.max
                // The game fragment is built from this fragment's own arguments, and nothing
                // happens if there are no arguments, no view, or the fragment is no longer added.
                arguments?.let { args ->
                    view?.let { view ->
                        val parent = view.parent as ViewGroup
                        if (!isAdded)
                            return

                        val parentId = parent.id
                        val fm = requireFragmentManager()
                        val gameFragment = CUETriviaGameFragment.newInstance(args)
                        SupportFragmentUtils.replaceFragment(fm, parentId, gameFragment, tag, true)
                    }
                }
            }

            override fun onTick(remainingTime: Long) {
                countDownProgressBar.progress = (timeRemaining - remainingTime).toInt()
                val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime)
                countDownProgressText.text = getString(R.string.trivia_game_instruction_countdown, seconds)

                // Example: with 11500 ms total, the sound starts on the first tick at or below
                // 5000 ms left, and the strobe starts at or below 3000 ms.
                if (remainingTime <= ENDING_TRIVIA_TIMEOUT && !isEnding) {
                    SoundEffects.play(SoundEffects.RULES_COUNTDOWN, false)
                    isEnding = true
                }

                if (remainingTime <= ENDING_STROBE_TIMEOUT && !isStrobing) {
                    // When the CUE data disables the trivia flash, isStrobing stays false, so this
                    // check runs again on every later tick but never strobes.
                    if (!isTorchDisabled) {
                        cameraController.startStrobe(0, ENDING_STROBE_TIMEOUT, 50)
                        isStrobing = true
                    }
                }
            }
        }
        countDownTimer?.start()
    }

    override fun onCUEDataUpdate(cueData: CUEData) {
        // Stored before the countdown starts, so the strobe check in onTick sees the current
        // setting.
        isTorchDisabled = cueData.disableTriviaFlash

        // Each label uses the server text when present and falls back to the bundled string
        // resource.
        titleLabel.text = cueData.instructionalViewTitle ?: getString(R.string.trivia_game_instruction_title)
        bodyRightFirstLabel.text = cueData.instructionalViewBodyRight1 ?: getString(R.string.trivia_game_instruction_01)
        bodyRightSecondLabel.text = cueData.instructionalViewBodyRight2 ?: getString(R.string.trivia_game_instruction_02)
        bodyRightThirdLabel.text = cueData.instructionalViewBodyRight3 ?: getString(R.string.trivia_game_instruction_03)
        bodyLeftFirstLabel.text = cueData.instructionalViewBodyLeft1 ?: getString(R.string.InstructionalViewBodyLeft1)
        bodyLeftSecondLabel.text = cueData.instructionalViewBodyLeft2 ?: getString(R.string.InstructionalViewBodyLeft2)
        bodyLeftThirdLabel.text = cueData.instructionalViewBodyLeft3 ?: getString(R.string.InstructionalViewBodyLeft3)

        // Only the first trivia game that matches this tone counts, and with no match no countdown
        // starts. The duration is the time until the tone timestamp, minus the trigger offset,
        // plus the rules display time. For example, a timestamp 2000 ms ahead, a 500 ms offset and
        // a 10000 ms rules duration give 11500 ms.
        cueData.services?.triviaGames?.firstOrNull { CueUtils.matchesTone(it, this.tone) }?.let { game ->
            val triggerTimeOffset = CueUtils.getTriggerTimeOffset(game, this.tone.trigger, this.tone.detectionLatency)
            ((tone.timestamp - System.currentTimeMillis()) - triggerTimeOffset)
                    .let { it + game.rulesDisplayDuration }
                    .let { startCountDown(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cue_fragment_trivia_instructions, container, false)
    }

    override fun onDetach() {
        // Cancelling here keeps onFinish from replacing fragments after this one has left its
        // activity.
        resetCountDown()
        SoundEffects.stopAll()
        super.onDetach()
    }

    override fun onPause() {
        // Undoes the adjustment made in onResume. The returned value replaces the stored one for
        // the next cycle.
        previousVolume = VolumeHelper.restoreVolume(requireContext(), previousVolume)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        previousVolume = VolumeHelper.adjustVolume(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleLabel = view.findViewById(R.id.instructionalview_title)
        bodyRightFirstLabel = view.findViewById(R.id.instructionalview_bodyright1)
        bodyRightSecondLabel = view.findViewById(R.id.instructionalview_bodyright2)
        bodyRightThirdLabel = view.findViewById(R.id.instructionalview_bodyright3)
        bodyLeftFirstLabel = view.findViewById(R.id.instructionalview_bodyleft1)
        bodyLeftSecondLabel = view.findViewById(R.id.instructionalview_bodyleft2)
        bodyLeftThirdLabel = view.findViewById(R.id.instructionalview_bodyleft3)

        countDownProgressBar = view.findViewById(R.id.instructionalview_progress)
        countDownProgressText = view.findViewById(R.id.instructionalview_progress_text)
        // The progress container is shown from code, so its visibility in the layout does not
        // matter here.
        view.findViewById<View>(R.id.instructionalview_progress_container).visibility = View.VISIBLE
    }
}
