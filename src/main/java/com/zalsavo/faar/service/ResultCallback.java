package com.zalsavo.faar.service;

/** Receives the result of an operation, or the status and message of its failure. */
public interface ResultCallback<T> {
    void setResult(T result);

    void setError(int status, String message);
}
