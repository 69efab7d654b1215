/*
 * Checks that the demo trigger view model gives, for each mode, the data's demo trigger or a
 * default one, and null for an unknown mode. A forever observer collects each result. The loop
 * waits for the list to grow by one before it submits the next mode, so the results stay in mode
 * order.
 */
package com.selrodor.live.viewmodel;

import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.selrodor.live.model.CUEData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoTriggerViewModelTest {

    @Test
    public void eachModeGivesItsDemoTriggerAndAnUnknownModeNone() throws Exception {
        CUEData data = new Gson().fromJson("{\"demoTriggerSelfieCam\": \"1.2.4\", \"demoTriggerTrivia\": \"1.3.4\"}", CUEData.class);
        DemoTriggerViewModel viewModel = new DemoTriggerViewModel(RuntimeEnvironment.getApplication());
        List<String> results = new ArrayList<>();
        viewModel.getResult().observeForever(results::add);

        // Modes 2, 3 and 4 each have a demo trigger; 9 has none.
        for (int mode : new int[] {2, 3, 4, 9}) {
            int count = results.size();
            viewModel.submitRequest(data, mode);
            await(() -> results, list -> list.size() > count, 5_000);
        }
        // the light show has none in the data: the shipped default
        assertEquals(Arrays.asList("1.1.3", "1.2.4", "1.3.4", null), results);
    }
}
