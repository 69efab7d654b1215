/*
 * Tests the breadcrumb upload job against a LocalServer. Stored location fixes must be sent to
 * /breadcrumbs sorted by time and encrypted one by one, then removed; a failed upload must keep
 * them; and the run interval must follow the breadcrumb settings. Each job from job() reads a
 * freshly written BCFix.json in a temporary folder, and all parts share one SharedPreferences file
 * holding the server URL. decrypt reverses the expected encryption with a key derived from the
 * application instance id, so the test checks the exact plaintext of each fix.
 */
package com.ralrelix.breadcrumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralrelix.android.util.JobContext;
import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.internal.http.HttpClient;
import com.ralrelix.internal.http.LocalServer;
import com.ralrelix.internal.persistance.DeviceServices;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.rest.context.RestContext;
import com.ralrelix.internal.rest.context.ServerUrls;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BreadcrumbsUploadJobTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sdk", Context.MODE_PRIVATE);
    /**
     * LocalServer starts listening when constructed, so its URL can be stored in the constructor
     * below.
     */
    private final LocalServer server = new LocalServer();

    public BreadcrumbsUploadJobTest() throws Exception {
        // url("") gives the base address with no path; ServerUrls reads it from this key, so
        // uploads go to the local server.
        prefs.edit().putString(ServerUrls.SERVER_URL, server.url("")).apply();
    }

    @After
    public void stop() {
        server.close();
    }

    private BreadcrumbStore store() {
        return new BreadcrumbStore(folder.getRoot().getPath(), prefs);
    }

    private BreadcrumbsUploadJob job() throws Exception {
        // Fixes are written out of time order, time 2000 before 1000, so a sorted upload can be
        // told apart from file order.
        Files.writeString(folder.getRoot().toPath().resolve("BCFix.json"),
                "[{\"id\":\"b\",\"time\":2000,\"fix\":{\"lat\":2}},{\"id\":\"a\",\"time\":1000,\"fix\":{\"lat\":1}}]");
        // Every collaborator is built over the same prefs, so settings changed in a test reach the
        // job.
        return new BreadcrumbsUploadJob(store(), new PersistentStore(prefs), new DeviceServices(prefs), new JobContext(app),
                new JobScheduler(Looper.getMainLooper()), new ServerUrls(prefs), new RestContext(new HttpClient()));
    }

    private String decrypt(String data) throws Exception {
        String id = new DeviceServices(prefs).getApplicationInstance().getApplicationInstanceIdentifier();
        // The key is the first 16 bytes of the SHA-256 digest of the instance id's UTF-8 bytes,
        // which makes an AES-128 key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] bytes = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Each decoded value holds a 16-byte IV followed by the ciphertext; the IV is read from
        // offset 0 and decryption starts at offset 16.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadsStoredFixesSortedAndEncryptedThenRemovesThem() throws Exception {
        BreadcrumbsUploadJob job = job();
        job.execute();

        assertEquals(1, server.requests.size());
        assertEquals("/breadcrumbs", server.requests.get(0).path());
        // The body is a JSON array with one Base64 string per fix.
        JSONArray sent = new JSONArray(server.requests.get(0).body());
        assertEquals(2, sent.length());
        // Fix "a" at time 1000 with lat 1 comes first, even though it was second in the file.
        assertEquals("{\"lat\":1}", decrypt(sent.getString(0)));
        assertEquals("{\"lat\":2}", decrypt(sent.getString(1)));
        // A new store over the same folder is empty, so the removal reached storage, not just
        // memory.
        assertFalse(store().fixStore.iterator().hasNext());

        // A second run with nothing stored must not post again.
        job.execute();
        assertEquals("an empty store sends nothing", 1, server.requests.size());
    }

    @Test
    public void failedUploadKeepsTheFixes() throws Exception {
        server.status = 500;
        BreadcrumbsUploadJob job = job();

        // A 500 answer makes execute throw rather than return quietly.
        assertThrows(Exception.class, job::execute);

        // Exactly two fixes remain: both next calls succeed and there is no third.
        Iterator<Object> kept = store().fixStore.iterator();
        kept.next();
        kept.next();
        assertFalse(kept.hasNext());
    }

    @Test
    public void runIntervalFollowsBreadcrumbsSettings() throws Exception {
        BreadcrumbsUploadJob job = job();
        // With no breadcrumb settings stored, the job reports Long.MAX_VALUE / 2 instead of a real
        // interval.
        assertEquals(Long.MAX_VALUE / 2, job.getRunInterval());

        prefs.edit().putBoolean(PersistentStore.BREADCRUMBS_ENABLED, true)
                .putLong(PersistentStore.BREADCRUMBS_UPLOAD_INTERVAL, 10 * HOUR).apply();
        assertEquals(10 * HOUR, job.getRunInterval());

        prefs.edit().putLong(PersistentStore.BREADCRUMBS_UPLOAD_INTERVAL, HOUR).apply();
        // A 1-hour setting is raised to 8 hours, while 10 hours passed through unchanged, so 8
        // hours acts as a floor.
        assertEquals(8 * HOUR, job.getRunInterval());
    }
}
