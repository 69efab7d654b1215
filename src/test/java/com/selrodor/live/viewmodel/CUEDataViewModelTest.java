/*
 * Checks that the data view model fetches the data for a key, writes it to the cache file and maps
 * triggers to services. A later load without refresh reads the cache, and a failed fetch yields
 * nothing. load initializes the library with a key, makes a new view model, observes its two maps
 * and starts the load. Each test then polls the LiveData values.
 */
package com.selrodor.live.viewmodel;

import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selrodor.live.CUELiveInitializer;
import com.selrodor.live.CueTestSupport;
import com.selrodor.live.model.CUEData;

import java.io.File;
import java.util.Objects;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CUEDataViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        CueTestSupport.startServer();
    }

    private CUEDataViewModel load(String apiKey, boolean refresh) {
        CUELiveInitializer.initialize(app, apiKey);
        CUEDataViewModel viewModel = new CUEDataViewModel(app);
        // Observed forever because no screen observes them here, and a LiveData derived from
        // another only updates while it has an observer.
        viewModel.getLightShows().observeForever(shows -> {});
        viewModel.getTriviaGames().observeForever(games -> {});
        viewModel.loadData(refresh);
        return viewModel;
    }

    @Test
    public void refreshFetchesCachesAndMapsServicesByTrigger() throws Exception {
        CUEDataViewModel fetched = load("client-key", true);
        CUEData data = await(fetched.getCueData()::getValue, Objects::nonNull, 10_000);
        assertEquals("demo-key", data.getDemoApiKey());
        // Two triggers, 2.1.1 and 2.1.2, lead to the same light show, id 11.
        assertEquals(11, await(fetched.getLightShows()::getValue, Objects::nonNull, 1_000).get("2.1.2").getService().getId());
        assertEquals(31, await(fetched.getTriviaGames()::getValue, Objects::nonNull, 1_000).get("1.3.4").getService().getId());
        assertTrue(new File(app.getFilesDir(), "CUEDataV2.json").exists());

        // the cached copy, whatever the key now is
        CUEDataViewModel cached = load("no-such-key", false);
        assertEquals(11, await(cached.getLightShows()::getValue, Objects::nonNull, 10_000).get("2.1.1").getService().getId());
    }

    @Test
    public void failedFetchDeliversNothing() throws Exception {
        CUEDataViewModel viewModel = load("no-such-key", true);
        // The data is still null after 1.5 s; this relies on await handing back the last value
        // once its time runs out.
        assertNull(await(viewModel.getCueData()::getValue, Objects::nonNull, 1_500));
        assertFalse(new File(app.getFilesDir(), "CUEDataV2.json").exists());
    }
}
