/*
 * Wraps a native audio engine as a single shared instance. Setup looks up a recorder factory by
 * type name, checks the new recorder's permissions and runs native setup with the key and config,
 * and only then keeps the recorder. Recorder audio goes through the inner listener into the native
 * feed call, and the native side hands received payloads back through receiverCallbackJNI to the
 * registered callback. Start, stop and release drive the held recorder under one lock and add or
 * remove the engine as a process lifecycle observer. Transmitting is a separate mode: every queue
 * method throws unless the transmitting controller is running, and that controller pulls samples
 * from native code through getSoundBuf.
 */
package com.selrodor.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.selrodor.engine.audio.AudioDataReceivedListener;
import com.selrodor.engine.audio.MicAudioRecorderFactory;
import com.selrodor.engine.audio.Recorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CUEEngine implements LifecycleObserver {
    private static final String LOG_TAG = CUEEngine.class.getSimpleName();

    static {
        // The native library loads when the class initializes, before any native method here can
        // run.
        System.loadLibrary("CUEEngine");
    }

    /**
     * Setup returns these codes, but a nonzero code from native setup is passed back unchanged, so
     * callers can see values outside this set.
     */
    @Keep
    public static final int SUCCESS = 0;
    @Keep
    public static final int ERROR_ENGINE_INIT_FAILED = -1;
    @Keep
    public static final int ERROR_PERMISSION_NOT_GRANTED = -2;
    @Keep
    public static final int ERROR_RECORDER_INIT_FAILED = -3;
    @Keep
    public static final int ERROR_UNKNOWN_RECORDER_TYPE = -4;

    @Keep
    @IntDef({SUCCESS, ERROR_ENGINE_INIT_FAILED, ERROR_PERMISSION_NOT_GRANTED, ERROR_RECORDER_INIT_FAILED, ERROR_UNKNOWN_RECORDER_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SetupResult {}

    //region Public API

    private static CUEEngine sInstance = null;

    /**
     * Guards the recorder and the listening flag across setup, start, stop and release; isReady
     * reads the recorder under it too.
     */
    private final Object setupLock = new Object();
    /**
     * Set only after a setup that passed every check and got SUCCESS from native setup; cleared
     * again by release or by the next setup.
     */
    @Nullable
    private Recorder mRecorder = null;
    /**
     * One listener instance is handed to every recorder that setup creates.
     */
    private final OnAudioDataReceivedListener mAudioDataReceivedListener = new OnAudioDataReceivedListener();
    /**
     * Keyed by each factory's getType(), so registering a second factory with the same type
     * replaces the first.
     */
    private final Map<String, Recorder.Factory> recorderFactories = new ConcurrentHashMap<>();
    /**
     * Type of the microphone factory the constructor registers; the setup overloads without a
     * recorder argument use it.
     */
    private final String defaultRecorder;
    @Nullable
    private UserData userData;
    @Nullable
    private CUEReceiverCallbackInterface receiverCallback;
    /**
     * Changed only when a recorder is held, so start or stop calls made before setup leave it
     * false.
     */
    private boolean isListening;

    /*
     * A function to get `CUEEngine` shared instance
     */
    @Keep
    @NonNull
    public static CUEEngine getInstance() {
        // Created on first call and reused after that.
        if(sInstance == null) {
            sInstance = new CUEEngine();
        }
        return sInstance;
    }

    public void registerFactory(@NonNull Recorder.Factory recorderFactory) {
        // Registering a factory under the default type replaces the microphone factory, while
        // defaultRecorder still names that type.
        this.recorderFactories.put(recorderFactory.getType(), recorderFactory);
    }

    /*
        `CUEEngine.setReceiverCallback(*)` sets a callback function to be run when a payload is received
     */
    @Keep
    public void setReceiverCallback(@Nullable CUEReceiverCallbackInterface callback) {
        this.receiverCallback = callback;
    }

    @Keep
    public boolean isReady() {
        synchronized (setupLock) {
            return this.mRecorder != null;
        }
    }



    /**
     * Runs only while this engine is observed, which startListening begins and stopListening or
     * release ends.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Keep
    public void onForeground() {
        Log.d(LOG_TAG, "onForeground");
        // Native refresh on each return to the foreground.
        this.refresh();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Keep
    public void onBackground() {
        Log.d(LOG_TAG, "onBackground");
    }

    /*
        `CUEEngine.setupWithAPIKey*(_:_:)` is used to configure CUE SDK.
     */
    @Keep
    public int setupWithAPIKey(@NonNull Context context, @NonNull String apiKey) {
        // Uses an empty config and the default recorder type.
        return this.setupWithAPIKeyAndConfig(context, apiKey, "", this.defaultRecorder);
    }

    @Keep
    public int setupWithAPIKey(@NonNull Context context, @NonNull String apiKey, @NonNull String recorderType) {
        return this.setupWithAPIKeyAndConfig(context, apiKey, "", recorderType);
    }

    @Keep
    public int setupWithAPIKeyAndConfig(@NonNull Context context, @NonNull String apiKey, @NonNull String config) {
        return this.setupWithAPIKeyAndConfig(context, apiKey, config, this.defaultRecorder);
    }



    @Keep
    public int setupWithAPIKeyAndConfig(@NonNull Context context, @NonNull String apiKey, @NonNull String config, @NonNull String recorder) {
        // An unknown type returns before any state changes, so a recorder from an earlier setup
        // stays in place.
        Recorder.Factory factory = this.recorderFactories.get(recorder);
        if(factory == null) {
            return ERROR_UNKNOWN_RECORDER_TYPE;
        }
        // UserData.init runs on every setup, while the UserData object is created only once.
        UserData.init(context);
        if(userData == null) {
            userData = new UserData();
        }
        synchronized (this.setupLock) {
            // The old recorder is released before the new one is built, so any later failure
            // leaves no recorder and isReady returns false. For example, a second setup that fails
            // its permission check after a first successful one leaves the engine not ready.
            if(mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            Recorder newRecorder = factory.newInstance(context, mAudioDataReceivedListener);

            if(newRecorder == null) {
                return ERROR_RECORDER_INIT_FAILED;
            }

            // Each permission the new recorder lists must be granted; the first missing one is
            // logged and ends setup.
            for (String permission : newRecorder.requiredPermissions()) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(LOG_TAG, "You don't have permission. Please handle a " + permission +" permission in your application");
                    return ERROR_PERMISSION_NOT_GRANTED;
                }
            }

            // Native setup runs only after every permission check has passed.
            int setupResult = this.setupJNI(apiKey, config);
            if(setupResult != SUCCESS) {
                return setupResult;
            }
            // Kept only after native setup succeeds, which is what isReady reports.
            mRecorder = newRecorder;
            return SUCCESS;
        }
    }


    @Keep
    public JSONObject getPayload(@NonNull String trigger) {
        // The native string is parsed as JSON; text that does not parse becomes an
        // IllegalArgumentException instead of a checked exception.
        String payload = this.getPayloadJNI(trigger);
        try
        {
            return new JSONObject(payload);
        }
        catch(JSONException exception)
        {
            throw new IllegalArgumentException("Input JSON is not a trigger");
        }
    }

    /*
        `CUEEngine.startListening` is used to start listening
     */
    @Keep
    public void startListening() {
        synchronized (this.setupLock) {
            // The observer is added even with no recorder; the lifecycle library brings a new
            // observer up to the current state, so in the foreground this also delivers ON_START
            // and a native refresh.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            // Without a recorder nothing records and the listening flag stays false.
            if(mRecorder != null) {
                mRecorder.startRecording();
                isListening = true;
            }
        }

    }

    @Keep
    public void feed(float[] data, int channelType, double time) {
        // Feeds samples straight into the native engine, bypassing the recorder; the native return
        // value is dropped.
        this.feedJNI(data, channelType, time);
    }

    /*
        `CUEEngine.stopListening()` is used to stop listening
     */
    @Keep
    public void stopListening() {
        synchronized (this.setupLock) {
            // Ends foreground refreshes as well as recording.
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            if(mRecorder != null) {
                mRecorder.stopRecording();
                isListening = false;
            }
        }
    }

    /*
        `CUEEngine.release()` releases the engine
     */
    @Keep
    public void release() {
        synchronized (this.setupLock) {
            // Factories, callback and user data are kept, so setup can be called again after
            // release.
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            if(mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
                isListening = false;
            }
        }
    }

    @Keep
    public boolean isListening() {
        // Read without the setup lock.
        return this.isListening;
    }

    /*
        `CUEEngine.getEngineDeviceId()` is used to obtain device id at audio engine-side
     */
    public native String getEngineDeviceId();

    /*
        `CUEEngine.refresh()` refresh all data
     */
    private native void refresh();

    /*
        `CUEEngine.refreshPayloads()` refresh all data
     */
    public native void refreshPayloads(@Nullable CUERefreshPayloadsCompletionHandlerInterface completionHandler);

    //endregion

    //region Transmitter Parameters

    @Keep
    public int queueLive(String data) {
        // Each queue method has the same guard: it throws unless the transmitting controller is
        // running, and otherwise returns the native result unchanged.
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueLive(*) can be used ");
        }
        return  this.queueLiveJNI(data);
    }

    @Keep
    public int queueLL(String data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueLL(*) can be used ");
        }
        return  this.queueLLJNI(data);
    }

    @Keep
    public int queueTrigger(String data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueTrigger(*) can be used ");
        }
        return  this.queueTriggerJNI(data);
    }

    @Keep
    public int queueMultiTrigger(String data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueMultiTrigger(*) can be used ");
        }
        return  this.queueMultiTriggerJNI(data);
    }

    @Keep
    public int queueTriggerAsNumber(long data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueTriggerAsNumber(*) can be used ");
        }
        return  this.queueTriggerAsNumberJNI(data);
    }

    @Keep
    public int queueMultiTriggerAsNumber(long data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueMultiTriggerAsNumber(*) can be used ");
        }
        return  this.queueMultiTriggerAsNumberJNI(data);
    }

    @Keep
    public int queueData(String data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueData(*) can be used ");
        }
        return  this.queueDataJNI(data);
    }

    @Keep
    public int queueMessage(String data) {
        if(!this.isTransmittingEnabled()) {
            throw new IllegalStateException("Transmitting mode should be enabled by setTransmittingEnabled(true) method call before queueMessage(*) can be used ");
        }
        return  this.queueMessageJNI(data);
    }

    /**
     * Transmitting mode is simply the controller's running state; isTransmittingEnabled reads it
     * back.
     */
    public void setTransmittingEnabled(boolean enabled) {
        if(enabled) {
            this.transmitingController.start();
        } else {
            this.transmitingController.stop();
        }
    }

    public boolean isTransmittingEnabled() {
        return this.transmitingController.isRunning();
    }

    public native String getConfig();

    public native void setDefaultGeneration(int generation);

    private native int queueDataJNI(String data);

    private native int queueTriggerAsNumberJNI(long data);

    private native int queueMultiTriggerAsNumberJNI(long data);

    private native int queueTriggerJNI(String data);

    private native int queueMultiTriggerJNI(String data);

    private native int queueLLJNI(String data);

    private native int queueLiveJNI(String data);

    private native int queueMessageJNI(String data);

    //endregion

    //region CXX interop logic

    private native String getPayloadJNI(String trigger);

    private native int setupJNI(String strAPIKey, String strConfig);

    private native int feedJNI(float[] data, int channelType, double time);

    @Keep
    private void receiverCallbackJNI(String payload) {
        // The field is read once into a local, so a callback set to null between the check and the
        // call cannot be used. Payloads that arrive with no callback are dropped.
        CUEReceiverCallbackInterface callback = this.receiverCallback;
        if(callback == null) return;
        callback.run(payload);
    }

    private native short[] getSoundBuf(int sIndex, int bufSize);

    /**
     * An inner class so it can reach this engine's feedJNI; it forwards the recorder's three
     * values in order, with the int time widened to double.
     */
    private class OnAudioDataReceivedListener implements AudioDataReceivedListener {
        @Override
        public void onAudioDataReceived(float[] data, int size, int time) {
            feedJNI(data, size, time);
        }
    }

    /**
     * Gives the controller its sample source: each read asks native code for bufferSize samples
     * starting at startIndex.
     */
    private final CUETransmittingController transmitingController = new CUETransmittingController() {
        @Override
        short[] readSoundBuffer(int startIndex, int bufferSize) {
            return CUEEngine.this.getSoundBuf(startIndex, bufferSize);
        }
    };

    //endregion

    private CUEEngine() {
        // The microphone factory is always registered, and its type becomes the default for the
        // setup overloads.
        Recorder.Factory micAudioRecorderFactory = new MicAudioRecorderFactory();
        this.defaultRecorder = micAudioRecorderFactory.getType();
        this.recorderFactories.put(micAudioRecorderFactory.getType(), micAudioRecorderFactory);

        this.userData = null;

        this.isListening = false;
        this.receiverCallback = null;
        // Device build details are logged once, when the shared instance is created.
        Log.i(LOG_TAG, "Build.BRAND:            " + Build.BRAND);
        Log.i(LOG_TAG, "Build.MANUFACTURER:     " + Build.MANUFACTURER);
        Log.i(LOG_TAG, "Build.MODEL:            " + Build.MODEL);
        Log.i(LOG_TAG, "Build.DEVICE:           " + Build.DEVICE);
        Log.i(LOG_TAG, "Build.PRODUCT:          " + Build.PRODUCT);
        Log.i(LOG_TAG, "Build.CPU_ABI:          " + Build.CPU_ABI);
        Log.i(LOG_TAG, "Build.CPU_ABI2:         " + Build.CPU_ABI2);
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT:  " + Build.VERSION.SDK_INT);
        Log.i(LOG_TAG, "Build.VERSION.RELEASE:  " + Build.VERSION.RELEASE);
        Log.i(LOG_TAG, "Build.TYPE:             " + Build.TYPE);
    }

}
