package com.dranotix.presencesdk.base;

/** A presenter of the view it is given. */
public abstract class BasePresenter<V> {

    protected V mView;

    public void setView(V view) {
        mView = view;
    }
}
