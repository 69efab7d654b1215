package com.zalsavo.faar.service.location;

/** One location that a session sampled. */
public interface LocationSample {
}
