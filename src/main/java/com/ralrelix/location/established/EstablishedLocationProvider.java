package com.ralrelix.location.established;

/** The provider of established locations that the client state collector is given. */
public interface EstablishedLocationProvider {
}
