/*
 * Checks that a daily range update is scheduled as a job, and that running it fetches the data,
 * writes the cache file and sends a local broadcast, then schedules the next run. A receiver on
 * the local broadcast manager collects the actions it gets. The test reads the scheduled job back
 * from the pending jobs, runs it by hand and polls until the broadcast has arrived.
 */
package com.selrodor.live.repository;

import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrodor.live.CueTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CUEDataUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rangeUpdateRefreshesTheDataInsideTheRangeAndAnnouncesIt() throws Exception {
        CueTestSupport.startServer();
        List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getAction());
            }
        }, new IntentFilter("com.selrodor.live.viewmodel.ACTION_NEW_CUE_DATA"));

        // a range that has begun today: the refresh falls in it tomorrow
        CUEDataUpdateService.Companion.scheduleRangeUpdate(app, "client-key", "00:00:00", "00:00:10");
        JobInfo job = CueTestSupport.pendingJobs().get(0);
        // The range began at midnight, so its next start is the coming midnight, never more than a
        // day away.
        assertTrue(job.getMinLatencyMillis() <= 24 * 3600_000L);
        // The job's window is the range's length: a range from 00:00:00 to 00:00:10 gives 10,000
        // ms between earliest and latest run.
        assertEquals(10_000, job.getMaxExecutionDelayMillis() - job.getMinLatencyMillis());

        CueTestSupport.runJob(job);
        await(() -> announced, list -> !list.isEmpty(), 10_000);
        assertTrue(new File(app.getFilesDir(), "CUEDataV2.json").exists());
        // and the next day's refresh is scheduled
        assertEquals(1, CueTestSupport.pendingJobs().size());
    }
}
