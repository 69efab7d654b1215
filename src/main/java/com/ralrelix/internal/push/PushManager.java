package com.ralrelix.internal.push;

/** The push manager that the client state collector is given. */
public interface PushManager {
}
