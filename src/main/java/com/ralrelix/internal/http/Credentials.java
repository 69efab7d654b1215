/*
 * Holds the username and password that HttpClient.setBasicAuth encodes.
 */
package com.ralrelix.internal.http;

public final class Credentials {
    String username;
    String password;
}
