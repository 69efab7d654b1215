package com.selrodor.engine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test helper: the sound the engine transmits for a trigger, and a microphone that plays sounds to the engine.
 * Keep every test that loads the engine on the default Robolectric config: its native library loads once.
 */
public final class TriggerSound {
    private TriggerSound() {}

    /** Queues the trigger ("1.2.3") while transmitting and returns the 16-bit samples written to the speaker. */
    public static short[] transmit(String trigger) throws InterruptedException {
        CUEEngine engine = CUEEngine.getInstance();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        engine.setTransmittingEnabled(true);
        try {
            assertEquals(CUEEngineError.SUCCESS, engine.queueTrigger(trigger));
            int size = -1;
            for (int wait = 0; wait < 100 && (size <= 0 || written.size() > size); wait++) {
                size = written.size();
                Thread.sleep(50);
            }
        } finally {
            engine.setTransmittingEnabled(false);
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        ShortBuffer samples = ByteBuffer.wrap(written.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
        short[] sound = new short[samples.remaining()];
        samples.get(sound);
        return sound;
    }

    /** Makes every AudioRecord read the sounds one after the other, then silence. */
    public static void toMicrophone(short[]... sounds) {
        ShortBuffer all = ShortBuffer.allocate(java.util.Arrays.stream(sounds).mapToInt(s -> s.length).sum());
        for (short[] sound : sounds) all.put(sound);
        all.flip();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) audioData[offset + i] = all.hasRemaining() ? all.get() : 0;
                if (!all.hasRemaining()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return size;
            }
        });
    }
}
