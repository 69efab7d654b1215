/*
 * Checks that saving a photo for a service schedules an upload job, and that running the job puts
 * the photo on that service's video board. Against a stopped server the upload is tried three
 * times and then dropped. setUp writes a few bytes to a file in the app's files dir and keeps its
 * file URI. awaitJob waits for a pending job and requires exactly one.
 */
package com.selrodor.live.viewmodel;

import static com.selrodor.live.CueTestSupport.await;
import static com.selrodor.live.CueTestSupport.pendingJobs;
import static com.selrodor.live.CueTestSupport.runJob;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobService;
import android.net.Uri;

import com.selrodor.live.CueTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photos shared to the video board are uploaded by a scheduled job. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Compared byte for byte with what the server stores.
     */
    private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    private Uri photoUri;

    @Before
    public void setUp() throws Exception {
        CueTestSupport.startServer();
        File file = new File(app.getFilesDir(), "selfie.jpg");
        Files.write(file.toPath(), photo);
        photoUri = Uri.fromFile(file);
    }

    private JobInfo awaitJob() throws InterruptedException {
        List<JobInfo> jobs = await(CueTestSupport::pendingJobs, list -> !list.isEmpty(), 5_000);
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    @Test
    public void savedImageIsUploadedToTheVideoBoardOfItsService() throws Exception {
        new MediaViewModel(app).saveImage(21, photoUri);

        JobInfo job = awaitJob();
        // The upload must run within 30 s of being scheduled.
        assertEquals(30_000, job.getMaxExecutionDelayMillis());
        runJob(job);
        // The board is looked up by the service id passed to saveImage, as a string.
        List<byte[]> board = await(() -> CueTestSupport.server().photos("21"), list -> !list.isEmpty(), 5_000);
        assertArrayEquals(photo, board.get(0));
    }

    @Test
    public void uploadToAFailingServerIsTriedThreeTimesThenGivenUp() throws Exception {
        CueTestSupport.stopServer();
        try {
            new MediaViewModel(app).saveImage(22, photoUri);
            JobService last = null;
            for (int attempt = 0; attempt < 3; attempt++) {
                // Each failed run leaves one rescheduled job, which the next pass waits for and
                // runs.
                last = runJob(awaitJob());
            }
            // Copied to a final local because a lambda can only read effectively final variables.
            JobService finished = last;
            assertTrue(await(() -> shadowOf(finished).getIsJobFinished(), done -> done, 5_000));
            assertTrue(pendingJobs().isEmpty());
        } finally {
            // Restarted so later tests find the server running.
            CueTestSupport.startServer();
        }
    }
}
