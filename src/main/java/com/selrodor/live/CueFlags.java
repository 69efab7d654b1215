package com.selrodor.live;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CueFlags {
  /** An asset to read the CUE data from while debugging; none. */
  public static final String debugDataAsset = null;

  /** While set, the screens start no animation and data errors go unreported. */
  public static final AtomicBoolean testMode = new AtomicBoolean(false);

  /** While set, the screens open no camera. */
  public static final AtomicBoolean debugMode = new AtomicBoolean(false);
}
