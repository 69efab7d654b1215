/*
 * Runs a timed trivia game that stays in step with the timestamp of a detected tone. When the game
 * map arrives, it looks up the game by the tone's trigger and builds a timeline: for each
 * question, a title and sponsor gap, a countdown, then a 2000 ms result phase. If the screen opens
 * late, elapsed phases are skipped. While a question is unanswered, its score falls in proportion
 * to the time left, and the first pick freezes it. Timers and posts on mMainHandler move the
 * shared question, answer and score fields from step to step. After the last question, the total
 * is submitted and a loading countdown runs while score and form observers fill a contact form,
 * whose single button either submits the form or opens a prize.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrodor.live.R;
import com.selrodor.live.TriviaGameListener;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.trivia.Question;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cache.CueUtils;
import com.selrodor.live.utils.cache.LightShowUtils;
import com.selrodor.live.utils.cache.SoundEffects;
import com.selrodor.live.utils.cache.TriviaResultUtils;
import com.selrodor.live.utils.cache.VolumeHelper;
import com.selrodor.live.view.AnswersView;
import com.selrodor.live.view.CountdownProgressBar;
import com.selrodor.live.view.ScoreView;
import com.selrodor.live.viewmodel.ScoreViewModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds at most one game at a time in mTriviaGame. The timer callbacks and the handler posts all
 * lead back into nextQuestion, showQuestion or onQuestionTimeout, and each of these first checks
 * isAdded().
 */
@Keep
public class CUETriviaGameFragment extends CUEBaseFragment {
    /**
     * Argument key read by ignoreLoserPrize through SupportFragmentUtils.findExtraInBundle. A true
     * value hides the loser coupon from both the button text and gotoPrize.
     */
    public static final String ARG_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";
    /**
     * Winner counterpart of ARG_IGNORE_TRIVIA_LOSER_PRIZE, checked by ignoreWinnerPrize.
     */
    public static final String ARG_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";
    /**
     * Fraction of a question's remaining time passed to setTimeExpiringTimeout. For example, 8000
     * ms left gives 6000.
     */
    public static final double COUNT_DOWN_EXPIRING_SECTION = 0.75d;
    private static final boolean DEFAULT_IGNORE_TRIVIA_LOSER_PRIZE = false;
    private static final boolean DEFAULT_IGNORE_TRIVIA_WINNER_PRIZE = false;
    private static final int DOTS_NUMBER = 4;
    /**
     * Used as both max and progress so the bar shows full while results load, until
     * startLoadingTimer sets the real max.
     */
    private static final int DUMB_COUNT_DOWN_PROGRESS = 10;
    /**
     * Remaining-time threshold in ms at which onTimeExpiring fires once per question. The same
     * value is the strobe length it requests.
     */
    private static final int ENDING_ANSWER_TIMEOUT = 3000;
    private static final int ENDING_STROBE_PERIOD = 50;
    private static final int INVALID_QUESTION_NUMBER = -1;
    /**
     * Each dot step of the loading indicator lasts this many ms of the loading countdown.
     */
    private static final int LOADING_RESULT_INTERVAL = 500;
    private static final int NOT_SELECTED_ANSWER = -1;
    private static final String TAG = "CUETriviaGameFragment";
    /**
     * Remaining-time marks in ms, in descending order, for the three vibrations of a question.
     * mNextVibration indexes the next mark not yet reached.
     */
    private static final int[] VIBRATION_TIMEOUTS = {3000, 2000, 1000};
    /**
     * Tick period in ms of both CountDownTimers. Every tick recomputes the score and the bar
     * progress.
     */
    private static final int COUNT_DOWN_INTERVAL = 5;
    private CountdownProgressBar mCountDownBar;
    @Nullable
    private CountDownTimer mCountDownTimer;
    private CUEData mCueData;
    private EditText mFormEmail;
    private TextInputLayout mFormEmailLayout;
    private EditText mFormFullname;
    private TextInputLayout mFormFullnameLayout;
    private EditText mFormPhone;
    private TextInputLayout mFormPhoneLayout;
    private View mFormView;
    private TextView mGapQuestionNumber;
    private TextView mGapQuestionTitle;
    private ScoreView mGapScoreView;
    private SimpleDraweeView mGapSponsorImage;
    @Nullable
    private TriviaGameListener mListener;
    private CountDownTimer mLoadingTimer;
    private View mNavBarView;
    private View mQuestionGapLayout;
    private View mQuestionLayout;
    private TextView mQuestionNumberDots;
    private TextView mQuestionNumberText;
    /**
     * Points the current question is worth. The value falls while no answer is chosen, stops
     * changing once one is, and is reset to mQuestionMaxScore when a question starts or ends.
     */
    private int mQuestionScore;
    private TextView mQuestionText;
    private String[] mQuestionTitles;
    private ScoreView mScoreView;
    private ScoreViewModel mScoreViewModel;
    private AnswersView mAnswersView;
    private ImageView mCloseButton;
    /**
     * Offset in ms from the tone timestamp to the first question title. Every elapsed-time formula
     * subtracts it together with mTriggerTime.
     */
    private long mStartDelay;
    private TextView mSubmitForm;
    private boolean mSubmitted;
    private int mTotalScore;
    private long mTriggerTime;
    private TriviaGame mTriviaGame;
    /**
     * Null until a score result arrives, then tells whether the player won. getResultMessage
     * treats null as "no result yet".
     */
    private Boolean mWinner;
    /**
     * Holds the value VolumeHelper returned on the last resume or pause, so the two calls can hand
     * it back and forth.
     */
    private int mPreviousVolume = -1;
    private int mSelectedAnswer = NOT_SELECTED_ANSWER;
    private int mCurrentQuestion = INVALID_QUESTION_NUMBER;
    /**
     * Replaced in startGame by TriviaResultUtils.getTriviaPoints, so 1000 only applies before a
     * game starts.
     */
    private int mQuestionMaxScore = 1000;
    /**
     * Every scheduled step is posted here, so onDetach can drop all pending steps with one
     * removeCallbacksAndMessages call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNextQuestionTask = new Runnable() {
        @Override
        public void run() {
            // mCurrentQuestion is read when the task runs, not when it is posted, so the task
            // advances from whatever question is current at that moment.
            CUETriviaGameFragment.this.nextQuestion(CUETriviaGameFragment.this.mCurrentQuestion + 1);
        }
    };
    /**
     * Index into VIBRATION_TIMEOUTS. nextQuestion resets it to 0.
     */
    private int mNextVibration = 0;
    /**
     * Set by onTimeExpiring so the strobe starts only once per question. nextQuestion clears it.
     */
    private boolean mEnding = false;
    @NonNull
    private final Observer<ScoreRepository.Results> mWinnerObserver = new Observer<ScoreRepository.Results>() {
        @Override
        public void onChanged(@Nullable ScoreRepository.Results results) {
            // A null result leaves mWinner null, so the button keeps showing a "no result"
            // message.
            if (results == null) {
                Log.w(CUETriviaGameFragment.TAG, "score result null");
                CUETriviaGameFragment.this.displayErrorMessage(CUETriviaGameFragment.this.getString(R.string.cue_generic_error_message));
                return;
            }
            CUETriviaGameFragment.this.mWinner = results.isWinner();
            // The title is picked from the winner or loser template of the game and filled in with
            // the rank.
            CUETriviaGameFragment.this.mQuestionText.setText(TriviaResultUtils.getTriviaResultTitle(CUETriviaGameFragment.this.requireContext(), CUETriviaGameFragment.this.mCueData, CUETriviaGameFragment.this.mWinner.booleanValue() ? CUETriviaGameFragment.this.mTriviaGame.getResultViewTitleWinner() : CUETriviaGameFragment.this.mTriviaGame.getResultViewTitleLoser(), results.getRank()));
            CUETriviaGameFragment.this.refreshFormButtonText();
            CUETriviaGameFragment.this.mQuestionNumberText.setVisibility(View.GONE);
            CUETriviaGameFragment.this.mQuestionNumberDots.setVisibility(View.GONE);
        }
    };
    @NonNull
    private final Observer<Boolean> mFormDataObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean result) {
            // The button was disabled in submitForm and is re-enabled on any form result. Only an
            // explicit true marks the form as submitted.
            CUETriviaGameFragment.this.mSubmitForm.setEnabled(true);
            boolean submitted = false;
            if (result != null) {
                submitted = result.booleanValue();
            }
            CUETriviaGameFragment.this.mSubmitted = submitted;
            CUETriviaGameFragment.this.refreshFormButtonText();
        }
    };
    @NonNull
    private final Observer<Map<String, TriviaGame>> mDataObserver = new Observer<Map<String, TriviaGame>>() {
        @Override
        public void onChanged(@Nullable Map<String, TriviaGame> data) {
            // Data that arrives while the fragment is not visible is ignored. A game already in
            // progress is never replaced by a later emission.
            if (data != null && CUETriviaGameFragment.this.isVisible()) {
                if (CUETriviaGameFragment.this.mTriviaGame == null) {
                    CUETone scoredTone = CUETriviaGameFragment.this.getTone();
                    TriviaGame gameStarted = data.get(scoredTone.getTrigger());
                    // The start delay is the rules display time minus the trigger offset for this
                    // tone and its detection latency. For example, 5000 ms of rules and a 1200 ms
                    // offset give a delay of 3800.
                    CUETriviaGameFragment.this.startGame(gameStarted, scoredTone.getTimestamp(), gameStarted.getRulesDisplayDuration() - CueUtils.getTriggerTimeOffset(gameStarted, scoredTone.getTrigger(), scoredTone.getDetectionLatency()));
                }
            }
        }
    };

    /**
     * Scales the maximum by the fraction of time left. With a maximum of 1000, 4000 ms left out of
     * 10000 gives 400. Once an answer is selected, the stored score is returned unchanged, which
     * freezes it.
     */
    private int calculateQuestionScore(long time, long queryDelayTime) {
        if (this.mSelectedAnswer == NOT_SELECTED_ANSWER) {
            this.mQuestionScore = (int) (((float) this.mQuestionMaxScore) * time / queryDelayTime);
        }
        return this.mQuestionScore;
    }

    /**
     * Runs after the last question, either from nextQuestion or from onQuestionTimeout with an
     * index past the end. Everything happens only while the fragment is added.
     */
    private void finishGame() {
        if (isAdded()) {
            getCameraController().stopStrobe();
            getCameraController().turnOff();
            this.mCountDownBar.stopAnimation();
            refreshFormButtonText();
            String[] messages = getResources().getStringArray(R.array.trivia_loading_messages);
            String loadingMessage = messages[new Random(System.currentTimeMillis()).nextInt(messages.length)];
            this.mQuestionNumberText.setText(loadingMessage);
            this.mQuestionNumberText.setVisibility(View.VISIBLE);
            this.mQuestionNumberDots.setVisibility(View.VISIBLE);
            this.mCountDownBar.setMax(DUMB_COUNT_DOWN_PROGRESS);
            this.mCountDownBar.setProgress(DUMB_COUNT_DOWN_PROGRESS);
            resetCountDown();
            this.mScoreView.setScore(this.mTotalScore);
            this.mQuestionText.setText(this.mTriviaGame.getResultViewTitleCalculating());
            // Tone id 0 is passed to submitTrivia as the default-tone flag.
            boolean isDefaultTone = getTone().getId() == 0;
            // The reply arrives later through mScoreViewModel.getScoreResult() and
            // mWinnerObserver. The loading countdown started below fills the wait.
            this.mScoreViewModel.submitTrivia(this.mCueData, this.mTriviaGame.getService(), isDefaultTone, this.mTotalScore, this.mTriviaGame.getNumberOfWinners());
            this.mAnswersView.setVisibility(View.GONE);
            this.mFormView.setVisibility(View.VISIBLE);
            sendCompletedBroadcast();
            startLoadingTimer();
        }
    }

    /**
     * Best possible total, sent with the completion broadcast. For example, 5 questions at 1000
     * points each give 5000.
     */
    private int getMaxScore() {
        return this.mQuestionMaxScore * this.mTriviaGame.getQuestions().size();
    }

    @StringRes
    private int getResultMessage(boolean submitted, Boolean winner) {
        int noResult;
        boolean hasWinnerPrize;
        String winnerCouponURL = this.mTriviaGame.getWinnerCouponURL();
        String loserCouponURL = this.mTriviaGame.getLoserCouponURL();
        if (winner == null) {
            noResult = 1;
        } else {
            noResult = 0;
        }
        boolean isWinner = false;
        if (winner != null) {
            isWinner = winner.booleanValue();
        }
        boolean hasLoserPrize = false;
        if (winnerCouponURL != null && !ignoreWinnerPrize()) {
            hasWinnerPrize = true;
        } else {
            hasWinnerPrize = false;
        }
        if (loserCouponURL != null && !ignoreLoserPrize()) {
            hasLoserPrize = true;
        }
        if (noResult == 0 || submitted) {
            if (noResult != 0) {
                return R.string.trivia_form_result_submitted;
            }
            if (!isWinner || submitted) {
                if (isWinner) {
                    if (hasWinnerPrize) {
                        return R.string.trivia_form_result_claim;
                    }
                } else if (!submitted) {
                    if (hasWinnerPrize && hasLoserPrize) {
                        return R.string.trivia_form_result_submit_and_claim;
                    }
                    return R.string.trivia_form_result_submit;
                } else if (hasWinnerPrize && hasLoserPrize) {
                    return R.string.trivia_form_result_claim;
                }
                return R.string.trivia_form_result_continue;
            } else if (hasWinnerPrize) {
                return R.string.trivia_form_result_submit_and_claim;
            } else {
                return R.string.trivia_form_result_submit;
            }
        } else if (hasWinnerPrize && hasLoserPrize) {
            return R.string.trivia_form_result_submit_and_claim;
        } else {
            return R.string.trivia_form_result_submit;
        }
    }

    private void goBack() {
        // isRunning() always returns true here. The cancel broadcast is therefore sent whenever no
        // game has started or the question index has not yet passed the last question.
        if (isRunning() && (this.mTriviaGame == null || this.mCurrentQuestion < this.mTriviaGame.getQuestions().size())) {
            sendCancelBroadcast();
        }
        FragmentManager fragmentManager = requireFragmentManager();
        // Pops everything back to and including the first back-stack entry. This needs at least
        // one entry on the stack.
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs the pop right away instead of leaving it queued.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Does nothing until a score result exists. The coupon is chosen by the winner flag unless the
     * matching ignore argument is set; if there is no URL, the screen simply closes.
     */
    private void gotoPrize() {
        String prizeUrl;
        Boolean result = this.mWinner;
        if (result != null && isAdded()) {
            boolean winner = result.booleanValue();
            if (winner) {
                if (!ignoreWinnerPrize()) {
                    prizeUrl = this.mTriviaGame.getWinnerCouponURL();
                } else {
                    prizeUrl = null;
                }
            } else if (!ignoreLoserPrize()) {
                prizeUrl = this.mTriviaGame.getLoserCouponURL();
            } else {
                prizeUrl = null;
            }
            if (prizeUrl == null) {
                goBack();
                return;
            }
            TriviaResultUtils.openPrizeUrl(requireContext(), prizeUrl);
            TriviaGameListener triviaGameListener = this.mListener;
            if (triviaGameListener != null) {
                // The listener only hears about the end of a game when a prize URL is actually
                // opened.
                triviaGameListener.onTriviaGameEnded(winner);
            }
            goBack();
        }
    }

    private boolean ignoreLoserPrize() {
        // If no bundle holding the key is found, the prize is not ignored.
        Bundle extra = SupportFragmentUtils.findExtraInBundle(this, ARG_IGNORE_TRIVIA_LOSER_PRIZE);
        if (extra == null) {
            return false;
        }
        return extra.getBoolean(ARG_IGNORE_TRIVIA_LOSER_PRIZE, false);
    }

    private boolean ignoreWinnerPrize() {
        Bundle extra = SupportFragmentUtils.findExtraInBundle(this, ARG_IGNORE_TRIVIA_WINNER_PRIZE);
        if (extra == null) {
            return false;
        }
        return extra.getBoolean(ARG_IGNORE_TRIVIA_WINNER_PRIZE, false);
    }

    private void initColors() {
        // A color of -1 means "not configured" for every game color, so the layout default is
        // kept.
        int closeButtonColor = this.mTriviaGame.getXButtonColor();
        if (closeButtonColor != -1) {
            DrawableCompat.setTint(this.mCloseButton.getDrawable(), closeButtonColor);
        }
        int navColor = this.mTriviaGame.getNavBarColor();
        if (navColor != -1) {
            DrawableCompat.setTint(this.mNavBarView.getBackground(), navColor);
        }
        int answerColor = this.mTriviaGame.getSelectedAnswerColor();
        if (answerColor != -1) {
            this.mAnswersView.setSelectedColor(answerColor);
        }
    }

    private void initCountDownColors() {
        // Called again before each question and before loading, which restores the configured bar
        // colors each time.
        int unexpiredColor = this.mTriviaGame.getTimerViewColorNormal();
        if (unexpiredColor != -1) {
            this.mCountDownBar.setBackgroundColor(unexpiredColor);
        }
        int progressColor = this.mTriviaGame.getTimerViewColorForeground();
        if (progressColor != -1) {
            this.mCountDownBar.setProgressColor(progressColor);
        }
        int timeExpiringColor = this.mTriviaGame.getTimerViewColorExpiring();
        if (timeExpiringColor != -1) {
            this.mCountDownBar.setTimeExpiringColor(timeExpiringColor);
        }
    }

    /**
     * Flash, a looping countdown sound, then the countdown itself. The flash is skipped when the
     * CUE data disables it.
     */
    private void launchQuestionTimer(int delay) {
        if (!this.mCueData.getDisableTriviaFlash()) {
            getCameraController().turnOn();
        }
        SoundEffects.play(SoundEffects.QUESTION_COUNTDOWN, true);
        startCountDown(delay);
    }

    @NonNull
    public static CUETriviaGameFragment newInstance(@NonNull CUETone tone) {
        // The null check guards callers that ignore @NonNull and fails fast with a clear message.
        if (tone != null) {
            CUETriviaGameFragment fragment = new CUETriviaGameFragment();
            Bundle args = new Bundle(1);
            args.putParcelable("cue:tone", tone);
            fragment.setArguments(args);
            return fragment;
        }
        throw new IllegalArgumentException("tone shouldn't be null");
    }

    /**
     * Resets all per-question state before the index check, so finishGame also starts from a clean
     * state.
     */
    private void nextQuestion(@IntRange(from = 0) int questionIndex) {
        if (isAdded()) {
            initCountDownColors();
            this.mNextVibration = 0;
            this.mEnding = false;
            this.mSelectedAnswer = NOT_SELECTED_ANSWER;
            this.mCurrentQuestion = questionIndex;
            this.mQuestionScore = this.mQuestionMaxScore;
            // An index equal to the question count means all questions are done.
            if (questionIndex >= this.mTriviaGame.getQuestions().size()) {
                finishGame();
                return;
            }
            showGapLayout();
            // The gap stays visible until scheduleSponsorView's delayed showQuestion replaces it.
            scheduleSponsorView(this.mCurrentQuestion);
        }
    }

    private void onCorrectAnswer() {
        if (!this.mCueData.getDisableTriviaFlash()) {
            getCameraController().turnOn();
        }
        SoundEffects.play(SoundEffects.ANSWER_CORRECT, false);
    }

    private void onIncorrectAnswer() {
        if (!this.mCueData.getDisableTriviaFlash()) {
            getCameraController().turnOff();
        }
        SoundEffects.play(SoundEffects.ANSWER_INCORRECT, false);
    }

    /**
     * Ends a question: it reveals the answer, banks points, and schedules the next question after
     * the given delay. The delay is 2000 ms after a full countdown and less when catching up.
     */
    private void onQuestionTimeout(long delay) {
        if (isAdded()) {
            getCameraController().reset();
            List<Question> questions = this.mTriviaGame.getQuestions();
            int questionIndex = this.mCurrentQuestion;
            // Covers a task that fires after the last question, which then goes straight to the
            // results.
            if (questionIndex >= questions.size()) {
                finishGame();
                return;
            }
            this.mCountDownBar.setProgress(this.mCountDownBar.getMax());
            int correctAnswer = questions.get(questionIndex).getCorrectAnswer();
            // Any mismatch with mSelectedAnswer shows 0 in the score view and adds nothing to the
            // total.
            if (correctAnswer != this.mSelectedAnswer) {
                onIncorrectAnswer();
                this.mScoreView.setScore(0);
            } else {
                // This is the only place points are added to the total.
                this.mTotalScore += this.mQuestionScore;
                onCorrectAnswer();
            }
            this.mQuestionScore = this.mQuestionMaxScore;
            this.mAnswersView.showAnswerResult(this.mSelectedAnswer, correctAnswer);
            this.mMainHandler.postDelayed(this.mNextQuestionTask, delay);
        }
    }

    private void onTimeExpiring() {
        if (!this.mCueData.getDisableTriviaFlash()) {
            // Strobes for ENDING_ANSWER_TIMEOUT ms at a 50 ms period, matching the last 3000 ms of
            // the countdown.
            getCameraController().startStrobe(0, ENDING_ANSWER_TIMEOUT, ENDING_STROBE_PERIOD);
        }
        this.mEnding = true;
    }

    private void prepareGap() {
        String imageURL = this.mTriviaGame.getSponsorImageURL();
        if (imageURL != null) {
            this.mGapSponsorImage.setImageURI(imageURL);
        }
    }

    private void refreshFormButtonText() {
        int resultStringId = getResultMessage(this.mSubmitted, this.mWinner);
        boolean noResult = this.mWinner == null;
        // Disabled only while the form is submitted and no score result has arrived yet.
        this.mSubmitForm.setEnabled(!this.mSubmitted || !noResult);
        this.mSubmitForm.setText(resultStringId);
    }

    private void resetCountDown() {
        if (this.mCountDownTimer != null) {
            this.mCountDownTimer.cancel();
            this.mCountDownTimer = null;
        }
    }

    private void resetLoadingTimes() {
        if (this.mLoadingTimer != null) {
            this.mLoadingTimer.cancel();
            this.mLoadingTimer = null;
        }
    }

    // Catches up with a game that started before this screen was shown by skipping elapsed phases,
    // and finishes it when all its questions have passed.
    private void scheduleInitQuestion() {
        long questionTitleDuration = this.mTriviaGame.getQuestionTitleDisplayDuration();
        long questionDuration = this.mTriviaGame.getQuestionDisplayDuration();
        this.mCurrentQuestion = 0;
        // Time into the game timeline, after the rules delay. A negative value means the first
        // title is still in the future.
        long timePassed = (System.currentTimeMillis() - this.mTriggerTime) - this.mStartDelay;
        if (timePassed < questionTitleDuration) {
            showGapLayout();
            Log.d(TAG, "Start from beginning: " + timePassed);
            // Because timePassed is below the title duration here, the wait equals the title time
            // still left. For example, 3000 ms of title with 1000 ms passed gives a 2000 ms wait.
            this.mMainHandler.postDelayed(() -> showQuestion((int) questionDuration), Math.abs(timePassed - questionTitleDuration));
            return;
        }
        Log.d(TAG, "Skip initial question delay: " + timePassed);
        while (true) {
            long remaining = timePassed;
            if (remaining > 0) {
                if (remaining > questionTitleDuration) {
                    long afterTitle = remaining - questionTitleDuration;
                    if (this.mCurrentQuestion == 0) {
                        // Question 0 has an extra 1000 ms pause before its timer, added by
                        // showQuestion, so that time is taken off here too.
                        afterTitle -= 1000;
                    }
                    Log.d(TAG, "Skip sponsor view: " + afterTitle);
                    if (afterTitle > questionDuration) {
                        long afterQuestion = afterTitle - questionDuration;
                        Log.d(TAG, "Skip question " + this.mCurrentQuestion + ": " + afterQuestion);
                        // Each result phase lasts 2000 ms. Only time beyond it carries on to the
                        // next question.
                        if (afterQuestion > 2000) {
                            timePassed = afterQuestion - 2000;
                            Log.d(TAG, "Skip question " + this.mCurrentQuestion + " result: " + timePassed);
                            if (this.mCurrentQuestion + 1 >= this.mTriviaGame.getQuestions().size()) {
                                // past the last question: on to the end, as its result's time would
                                this.mMainHandler.post(this.mNextQuestionTask);
                                return;
                            }
                            this.mCurrentQuestion++;
                        } else {
                            Log.d(TAG, "Show question " + this.mCurrentQuestion + " result: " + (2000 - afterQuestion));
                            // Catching up inside a result phase shows the result for the rest of
                            // the 2000 ms. For example, with 3000 ms titles and 10000 ms
                            // questions, 15000 ms elapsed gives 11000 after the title, 10000 after
                            // the pause, and 1000 into the result, so it waits 1000.
                            onQuestionTimeout(2000 - afterQuestion);
                            return;
                        }
                    } else {
                        Log.d(TAG, "Show question: " + this.mCurrentQuestion + " for " + (questionDuration - afterTitle));
                        // Example with 3000 ms titles and 10000 ms questions: 9000 ms elapsed
                        // gives 6000 after the title and 5000 after the pause, so the question
                        // runs for the remaining 5000.
                        showQuestion((int) (questionDuration - afterTitle));
                        return;
                    }
                } else {
                    Log.d(TAG, "Sponsor view for question: " + this.mCurrentQuestion);
                    showGapLayout();
                    // Lands inside a later question's title gap, so it shows the gap and waits out
                    // the rest of it.
                    this.mMainHandler.postDelayed(() -> showQuestion((int) questionDuration), questionTitleDuration - remaining);
                    return;
                }
            } else {
                // Reached with a non-positive remainder, for example when a skipped result ends
                // exactly on a boundary. Nothing further is scheduled.
                return;
            }
        }
    }

    private void scheduleSponsorView(@IntRange(from = 0) int questionIndex) {
        // The timeline before question i's countdown is (i+1) titles, i questions, i results of
        // 2000 ms, and question 0's 1000 ms pause.
        long questionsTitleDisplayDuration = ((long) (questionIndex + 1)) * this.mTriviaGame.getQuestionTitleDisplayDuration();
        long questionsDuration = ((long) questionIndex) * this.mTriviaGame.getQuestionDisplayDuration();
        long questionsResultingTime = ((long) questionIndex) * 2000;
        long animationTime = questionIndex > 0 ? 1000 : 0;
        // Example with 3000 ms titles and 10000 ms questions, i=1, called at 16000 ms: 16000 −
        // 6000 − 10000 − 2000 − 1000 = −3000, so question 1 appears 3000 ms later.
        long sponsorViewDelay = (((((System.currentTimeMillis() - this.mTriggerTime) - this.mStartDelay) - questionsTitleDisplayDuration) - questionsDuration) - questionsResultingTime) - animationTime;
        Log.d(TAG, "Sponsor view delay: " + sponsorViewDelay);
        // Math.abs turns the difference into a non-negative wait. Each question after the first
        // always gets the full display duration.
        this.mMainHandler.postDelayed(() -> showQuestion((int) this.mTriviaGame.getQuestionDisplayDuration()), Math.abs(sponsorViewDelay));
    }

    private void sendCancelBroadcast() {
        // Local broadcast sent on close or back while a game is unfinished.
        Intent cancelIntent = new Intent("com.selrodor.live.TRIVIA_CANCELED");
        LocalBroadcastManager.getInstance(requireContext().getApplicationContext()).sendBroadcast(cancelIntent);
    }

    private void sendCompletedBroadcast() {
        Intent completeIntent = new Intent("com.selrodor.live.TRIVIA_COMPLETE");
        // Carries the banked total and getMaxScore() so receivers can compare them.
        completeIntent.putExtra("extra:score", this.mTotalScore);
        completeIntent.putExtra("extra:max_score", getMaxScore());
        LocalBroadcastManager.getInstance(requireContext().getApplicationContext()).sendBroadcast(completeIntent);
    }

    private void showGapLayout() {
        if (isAdded()) {
            this.mGapScoreView.setScore(this.mTotalScore);
            String positionString = getString(R.string.trivia_question_number_template, this.mCurrentQuestion + 1);
            this.mGapQuestionNumber.setText(positionString);
            // Indexes past the configured title array fall back to the generic "more" title.
            String title = this.mCurrentQuestion < this.mQuestionTitles.length ? this.mQuestionTitles[this.mCurrentQuestion] : getString(R.string.trivia_question_title_more);
            this.mGapQuestionTitle.setText(title);
            this.mQuestionLayout.setVisibility(View.GONE);
            this.mQuestionGapLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showQuestion(int delay) {
        if (isAdded()) {
            Question question = this.mTriviaGame.getQuestions().get(this.mCurrentQuestion);
            int queryDelayTime = (int) this.mTriviaGame.getQuestionDisplayDuration();
            // The bar always spans the full question duration. When joining late, progress starts
            // at the part already elapsed; for example, 10000 ms with 5000 left starts at 5000.
            this.mCountDownBar.setMax(queryDelayTime);
            this.mCountDownBar.setTimeExpiringTimeout((int) (delay * COUNT_DOWN_EXPIRING_SECTION));
            this.mCountDownBar.setProgress(queryDelayTime - delay);
            this.mCountDownBar.setSecondaryProgress(queryDelayTime);
            String questionNumber = getString(R.string.trivia_question_number_template, this.mCurrentQuestion + 1);
            this.mQuestionNumberText.setText(questionNumber);
            this.mQuestionText.setText(question.getQuestion());
            this.mAnswersView.setAnswers(question.getAnswers());
            this.mQuestionLayout.setVisibility(View.VISIBLE);
            this.mQuestionGapLayout.setVisibility(View.GONE);
            // Only question 0 waits 1000 ms before its timer starts. The catch-up and sponsor
            // delays both include this pause.
            if (this.mCurrentQuestion == 0) {
                this.mMainHandler.postDelayed(() -> launchQuestionTimer(delay), 1000);
            } else {
                launchQuestionTimer(delay);
            }
        }
    }

    private void startCountDown(@IntRange(from = 100) long queryDelayTime) {
        resetCountDown();
        // Captured as the full duration so progress and score are measured against the whole
        // question, even when the timer itself is shorter.
        int progress = (int) this.mTriviaGame.getQuestionDisplayDuration();
        this.mCountDownTimer = new CountDownTimer(queryDelayTime, COUNT_DOWN_INTERVAL) {
            @Override
            public void onFinish() {
                // The result stays on screen for 2000 ms before the next question.
                CUETriviaGameFragment.this.onQuestionTimeout(2000L);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                CUETriviaGameFragment.this.updateQuestionProgress(millisUntilFinished, progress);
            }
        }.start();
    }

    private void startGame(@NonNull TriviaGame triviaGame, @IntRange(from = 0) long triggerTime, @IntRange(from = 0) long initDelay) {
        Log.d(TAG, "now = " + System.currentTimeMillis());
        Log.d(TAG, "trigger time = " + triggerTime);
        Log.d(TAG, "delay = " + initDelay);
        this.mTriviaGame = triviaGame;
        this.mTriggerTime = triggerTime;
        this.mStartDelay = initDelay;
        this.mQuestionMaxScore = TriviaResultUtils.getTriviaPoints(triviaGame);
        // Clears progress from any earlier game. scheduleInitQuestion then sets the index to 0.
        this.mCurrentQuestion = INVALID_QUESTION_NUMBER;
        this.mSelectedAnswer = NOT_SELECTED_ANSWER;
        this.mTotalScore = 0;
        initColors();
        prepareGap();
        scheduleInitQuestion();
    }

    private void startLoadingTimer() {
        resetLoadingTimes();
        initCountDownColors();
        // The length of the loading countdown comes from the CUE data's rank query delay.
        int queryDelayTime = (int) this.mCueData.getRankQueryDelayTime();
        this.mCountDownBar.setMax(queryDelayTime);
        this.mCountDownBar.setSecondaryProgress(queryDelayTime);
        this.mLoadingTimer = new CountDownTimer(queryDelayTime, COUNT_DOWN_INTERVAL) {
            @Override
            public void onFinish() {
                // At the end the bar is shown full and all sounds stop.
                SoundEffects.stopAll();
                CUETriviaGameFragment.this.mCountDownBar.setProgress(CUETriviaGameFragment.this.mCountDownBar.getMax());
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Animated "..." loading indicator
                int step = (int) (millisUntilFinished / LOADING_RESULT_INTERVAL) % DOTS_NUMBER;
                // Shows 3 − step dots, growing as time runs down. For example, 1700 ms left gives
                // step 3 and no dots, 1200 gives 1 dot, and 2000 gives step 0 and 3 dots.
                String dots = new String(new char[DOTS_NUMBER - step - 1]).replace('\0', '.');
                CUETriviaGameFragment.this.mQuestionNumberDots.setText(dots);
                CUETriviaGameFragment.this.mCountDownBar.setProgress((int) (queryDelayTime - millisUntilFinished));
            }
        }.start();
    }

    private void submitForm() {
        boolean formOk = true;
        String fullname = this.mFormFullname.getText().toString();
        String email = this.mFormEmail.getText().toString();
        String phone = this.mFormPhone.getText().toString();
        // Every field is checked, so all errors appear at once. A valid field clears its earlier
        // error.
        if (TextUtils.isEmpty(fullname)) {
            this.mFormFullnameLayout.setError(getText(R.string.trivia_form_fullname_error));
            formOk = false;
        } else {
            this.mFormFullnameLayout.setError(null);
            this.mFormFullnameLayout.setErrorEnabled(false);
        }
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            this.mFormEmailLayout.setError(getText(R.string.trivia_form_email_error));
            formOk = false;
        } else {
            this.mFormEmailLayout.setError(null);
            this.mFormEmailLayout.setErrorEnabled(false);
        }
        if (TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
            this.mFormPhoneLayout.setError(getText(R.string.trivia_form_phone_error));
            formOk = false;
        } else {
            this.mFormPhoneLayout.setError(null);
            this.mFormPhoneLayout.setErrorEnabled(false);
        }
        if (formOk) {
            this.mScoreViewModel.submitForm(this.mTriviaGame.getService(), fullname, email, phone);
            // Stays disabled until mFormDataObserver gets the form result.
            this.mSubmitForm.setEnabled(false);
        }
    }

    private void updateQuestionProgress(long timeUntilEndInterval, @IntRange(from = 100) long queryDelayTime) {
        if (isAdded()) {
            // While an answer is pending, this recomputes the decaying score. After a pick, it
            // returns the frozen value.
            this.mQuestionScore = calculateQuestionScore(timeUntilEndInterval, queryDelayTime);
            this.mCountDownBar.setProgress((int) (queryDelayTime - timeUntilEndInterval));
            // At most one vibration per tick. A tick that crosses several marks catches up on the
            // following ticks.
            if (this.mNextVibration < VIBRATION_TIMEOUTS.length && VIBRATION_TIMEOUTS[this.mNextVibration] >= timeUntilEndInterval) {
                LightShowUtils.vibrate(requireContext());
                this.mNextVibration++;
            }
            // Fires at most once per question, because mEnding stays set until nextQuestion.
            if (ENDING_ANSWER_TIMEOUT >= timeUntilEndInterval && !this.mEnding) {
                onTimeExpiring();
            }
            // After a pick, the score view keeps the value set by the answer listener.
            if (this.mSelectedAnswer == NOT_SELECTED_ANSWER) {
                this.mScoreView.setScore(this.mQuestionScore);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reObserve ties the game data and the score and form results to this fragment as
        // lifecycle owner.
        LiveDataUtils.reObserve(getCueDataViewModel().getTriviaGames(), this, this.mDataObserver);
        this.mScoreViewModel = ViewModelProviders.of(this).get(ScoreViewModel.class);
        LiveDataUtils.reObserve(this.mScoreViewModel.getScoreResult(), this, this.mWinnerObserver);
        LiveDataUtils.reObserve(this.mScoreViewModel.getFormResult(), this, this.mFormDataObserver);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is optional. Every use checks it for null.
        this.mListener = SupportFragmentUtils.getOptionalListener(this, TriviaGameListener.class);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press, leaving through goBack.
        goBack();
        return true;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData data) {
        super.onCUEDataUpdate(data);
        this.mCueData = data;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_trivia_game, container, false);
    }

    @Override
    public void onDetach() {
        // Clearing mTriviaGame lets mDataObserver start a fresh game if data arrives after the
        // fragment is attached again. All pending steps, queries, sounds and timers are stopped
        // here.
        this.mListener = null;
        this.mTriviaGame = null;
        this.mMainHandler.removeCallbacksAndMessages(null);
        this.mScoreViewModel.stopScoreQueries();
        SoundEffects.stopAll();
        resetCountDown();
        resetLoadingTimes();
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Passes the value saved on resume back to VolumeHelper and keeps what it returns.
        this.mPreviousVolume = VolumeHelper.restoreVolume(requireContext(), this.mPreviousVolume);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mPreviousVolume = VolumeHelper.adjustVolume(requireContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopScoreQueries in onDetach, not with onStop.
        this.mScoreViewModel.startScoreQueries();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mQuestionLayout = view.findViewById(R.id.cue_trivia_question_layout);
        this.mCountDownBar = view.findViewById(R.id.cue_trivia_count_down);
        this.mScoreView = view.findViewById(R.id.cue_trivia_score_view);
        this.mQuestionNumberText = view.findViewById(R.id.cue_trivia_question_number);
        this.mQuestionNumberDots = view.findViewById(R.id.cue_trivia_question_number_dots);
        this.mQuestionText = view.findViewById(R.id.cue_trivia_question);
        this.mAnswersView = view.findViewById(R.id.cue_trivia_answers_layout);
        this.mNavBarView = view.findViewById(R.id.cue_trivia_header_view);
        this.mQuestionGapLayout = view.findViewById(R.id.cue_trivia_question_gap_layout);
        this.mGapSponsorImage = view.findViewById(R.id.cue_trivia_gap_logo);
        this.mGapScoreView = view.findViewById(R.id.cue_trivia_gap_score_view);
        this.mGapQuestionNumber = view.findViewById(R.id.cue_trivia_gap_question_number);
        this.mGapQuestionTitle = view.findViewById(R.id.cue_trivia_gap_question_title);
        this.mFormView = view.findViewById(R.id.cue_trivia_form_layout);
        this.mFormFullname = view.findViewById(R.id.cue_trivia_form_fullname);
        this.mFormEmail = view.findViewById(R.id.cue_trivia_form_email);
        this.mFormPhone = view.findViewById(R.id.cue_trivia_form_phone);
        this.mSubmitForm = view.findViewById(R.id.cue_trivia_form_submit);
        this.mFormFullnameLayout = view.findViewById(R.id.cue_trivia_form_fullname_layout);
        this.mFormEmailLayout = view.findViewById(R.id.cue_trivia_form_email_layout);
        this.mFormPhoneLayout = view.findViewById(R.id.cue_trivia_form_phone_layout);
        // The same button submits the form first and, once mSubmitted is set, opens the prize.
        this.mSubmitForm.setOnClickListener(it -> {
            if (this.mSubmitted) {
                gotoPrize();
            } else {
                submitForm();
            }
        });
        this.mQuestionTitles = getResources().getStringArray(R.array.trivia_question_titles);
        this.mCloseButton = view.findViewById(R.id.cue_trivia_close);
        // Tells the listener about the cancel, then goBack sends the cancel broadcast if the game
        // is unfinished.
        this.mCloseButton.setOnClickListener(it -> {
            TriviaGameListener triviaGameListener = this.mListener;
            if (triviaGameListener != null) {
                triviaGameListener.onTriviaGameCanceled();
            }
            goBack();
        });
        this.mAnswersView.setOnAnswerViewListener(result -> {
            // Picks are only accepted while a countdown timer object exists. The score shown is
            // the value reached at the first pick, because later picks leave mQuestionScore
            // frozen.
            if (this.mCountDownTimer != null) {
                this.mSelectedAnswer = result;
                this.mScoreView.setScore(this.mQuestionScore);
                this.mAnswersView.selectAnswer(result);
            }
        });
    }

    @Override
    protected int getCameraType() {
        return -1;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }

    @NonNull
    public static CUETriviaGameFragment newInstance(@NonNull Bundle arguments) {
        // This factory takes a ready-made bundle, which must already hold the "cue:tone" entry.
        // Any ignore-prize flags can travel in the same bundle.
        if (arguments.containsKey("cue:tone")) {
            CUETriviaGameFragment fragment = new CUETriviaGameFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
        throw new IllegalArgumentException("cue:tone required argument is not set");
    }
}
