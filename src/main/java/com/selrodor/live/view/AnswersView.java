/*
 * Shows four tappable answer cards for a trivia question and recolors them as a round moves on.
 * initViews inflates one card per slot and keeps its CardView and text view in parallel arrays
 * indexed 0–3. It also wires each card's click to OnAnswerListener with that slot's index. The
 * expected cycle is setAnswers to fill and re-enable the cards, selectAnswer once a card is
 * picked, then showAnswerResult to reveal the outcome. The three color fields start from resources
 * and can be replaced through the setters.
 */
package com.selrodor.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.selrodor.live.R;

public class AnswersView extends LinearLayout {

    /**
     * Parallel arrays filled in initViews; index i in both refers to the same card, and the count
     * of four is fixed throughout this class.
     */
    private final CardView[] cardViews = new CardView[4];
    private final TextView[] answerTexts = new TextView[4];

    private int correctColor;
    private int incorrectColor;
    private int selectedColor;
    private OnAnswerListener listener;

    public AnswersView(Context context) {
        super(context);

        initViews(context);
    }

    public AnswersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnswersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public AnswersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setAnswers(@NonNull String[] answers) {
        // Exactly four answers are required because the arrays hold four slots; any other length
        // throws before any card changes.
        if (answers.length != 4) {
            throw new IllegalArgumentException("Answers count doesn't match");
        }

        for (int i = 0; i < answers.length; ++i) {
            // Prefixes the letter for the slot, so index 2 with "Paris" becomes "c. Paris".
            String answer = "abcd".charAt(i) + ". " + answers[i];

            answerTexts[i].setText(answer);
            // Re-enables cards that selectAnswer disabled and restores the neutral colors, so the
            // same view can be reused for the next question.
            cardViews[i].setEnabled(true);
            cardViews[i].setCardBackgroundColor(getResources().getColor(R.color.trivia_normal_answer));
            answerTexts[i].setTextColor(getResources().getColor(R.color.trivia_normal_answer_text));
        }
    }

    /**
     * index must be 0–3; a larger value throws ArrayIndexOutOfBoundsException.
     */
    public void selectAnswer(@IntRange(from = 0) int index) {
        cardViews[index].setCardBackgroundColor(selectedColor);
        answerTexts[index].setTextColor(getResources().getColor(R.color.trivia_selected_answer_text));

        // Disables every card, including the chosen one, so no second pick can be made until
        // setAnswers runs again.
        for (CardView view : cardViews) {
            view.setEnabled(false);
        }
    }

    public void showAnswerResult(@IntRange(from = 0) int selected, @IntRange(from = 0) int correct) {
        if (selected == correct) {
            cardViews[correct].setCardBackgroundColor(correctColor);
        } else {

            // A negative selected value skips the wrong-answer highlight, and only the correct
            // card is marked.
            if (selected >= 0) {
                cardViews[selected].setCardBackgroundColor(incorrectColor);
            }

            cardViews[correct].setCardBackgroundColor(correctColor);
        }

        if (selected >= 0) {
            // Returns the selected card's text from the selected-text color set in selectAnswer to
            // the normal text color.
            answerTexts[selected].setTextColor(getResources().getColor(R.color.trivia_normal_answer_text));
        }
    }

    public void setCorrectColor(int correctColor) {
        this.correctColor = correctColor;
    }

    public void setIncorrectColor(int incorrectColor) {
        this.incorrectColor = incorrectColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setOnAnswerViewListener(@NonNull OnAnswerListener listener) {
        this.listener = listener;
    }

    private void initViews(@NonNull Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < 4; ++i) {
            // Captured by the click listener so each card reports its own slot rather than the
            // final loop value.
            final int answerIndex = i;

            // Inflated with attachToRoot false and then added explicitly, so the returned view is
            // the card root itself, which the CardView cast below depends on.
            final View view = inflater.inflate(R.layout.cue_view_trivia_answer, this, false);

            addView(view);

            this.cardViews[i] = (CardView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before a listener is set are ignored.
                    if (listener != null) {
                        listener.onAnswer(answerIndex);
                    }
                }
            });
            this.answerTexts[i] = view.findViewById(R.id.cue_trivia_answer_text);
        }

        // Defaults for the result colors; the setters overwrite these after construction.
        this.correctColor = context.getResources().getColor(R.color.trivia_correct_answer);
        this.incorrectColor = context.getResources().getColor(R.color.trivia_incorrect_answer);
        this.selectedColor = context.getResources().getColor(R.color.trivia_selected_answer);
    }

    public interface OnAnswerListener {
        void onAnswer(@IntRange(from = 0) int index);
    }
}
