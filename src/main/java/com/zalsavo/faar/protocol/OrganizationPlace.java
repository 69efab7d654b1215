package com.zalsavo.faar.protocol;

/** A place that the organization defined, as the server sends it. */
public final class OrganizationPlace {
}
