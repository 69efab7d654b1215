package com.selrodor.live;

/**
 * Told of the end of a trivia game by the CUE fragment's parent or activity, when it implements this.
 */
public interface TriviaGameListener {
    /** The user went on to the prize of the game's result. */
    void onTriviaGameEnded(boolean winner);

    void onTriviaGameCanceled();
}
