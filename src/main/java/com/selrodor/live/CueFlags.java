package com.selrodor.live;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CueFlags {
  public static final String emptyValue = null;

  public static final AtomicBoolean sharedFlag = new AtomicBoolean(false);

  /** While set, the screens open no camera. */
  public static final AtomicBoolean debugMode = new AtomicBoolean(false);
}
