package com.zalsavo.faar.service;

/** Receives the server's answer to a request, or the status and message of its failure. */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onFailure(int code, String message);
}
