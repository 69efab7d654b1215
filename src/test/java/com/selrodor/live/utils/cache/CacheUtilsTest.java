/*
 * Checks three helpers: weighted colour choice, the local cache path of a downloaded track, and
 * loading of a bundled drawable. Each test calls a static helper directly, with the Robolectric
 * application as context.
 */
package com.selrodor.live.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the light show's flashes and the cached resources rest on. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weightedColoursFollowTheirWeights() {
        // One weight of 1 and the rest 0 make each choice certain, picking index 2 and then index
        // 1 of the pool.
        int[] pool = {0xFF000000, 0xFFFF0000, 0xFF00FF00};
        // all the weight on the second choice
        assertEquals(0xFF00FF00, LightShowUtils.chooseWeighted(pool, new float[] {0f, 0f, 1f}));
        assertEquals(0xFFFF0000, LightShowUtils.chooseWeighted(pool, new float[] {0f, 1f, 0f}));
    }

    @Test
    public void tracksOfDifferentUrlsAreCachedApart() {
        assertNotEquals(LightShowUtils.getLocalFilePath(app, "https://cdn.example.org/track1.mp3"),
                LightShowUtils.getLocalFilePath(app, "https://cdn.example.org/track2.mp3"));
        // URLs that differ only by a hyphen must still map to different paths, so the path can't
        // be built by just dropping such characters.
        assertNotEquals(LightShowUtils.getLocalFilePath(app, "https://cdn.example.org/a-b.mp3"),
                LightShowUtils.getLocalFilePath(app, "https://cdn.example.org/ab.mp3"));
    }

    @Test
    public void aBundledResourceTheAppLacksLoadsAsNothing() {
        List<Drawable> loaded = new ArrayList<>();
        // The callback's interface returns a value, so the lambda returns null; the size check
        // right after relies on the callback having run before loadDrawable returns.
        ResourceLoader.loadDrawable(app, "bundle://cue_no_such_icon.png", drawable -> {
            loaded.add(drawable);
            return null;
        });
        assertEquals(1, loaded.size());
        assertNull(loaded.get(0));
    }
}
