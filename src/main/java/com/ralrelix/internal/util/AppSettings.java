package com.ralrelix.internal.util;

/** The application's settings, as the client state collector is given them. */
public interface AppSettings {
}
