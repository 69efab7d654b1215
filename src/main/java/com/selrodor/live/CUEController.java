/*
 * Ties CUE engine listening to a lifecycle owner. Constructing a controller initializes the SDK
 * and registers it as an observer. ON_CREATE obtains the data and tone view models, observes their
 * streams and loads data; ON_START starts listening and refreshes data; ON_STOP stops listening;
 * ON_DESTROY releases the engine. Listening requires the RECORD_AUDIO grant: without it, engine
 * setup asks the permission controller and reports failure, and later data updates retry. setMode
 * reinitializes the engine with the live or demo key, and the static fetchCueTheme prefetches
 * theme data without a controller, sharing the static isCueDataRefreshed flag.
 */
package com.selrodor.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.repository.AppConfig;
import com.selrodor.live.repository.data.CueLocalDataSource;
import com.selrodor.live.repository.data.CueDataParser;
import com.selrodor.live.repository.data.CueDataRepository;
import com.selrodor.live.repository.data.CueRemoteDataSource;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.cache.ResourceLoader;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A convenience controller which is responsible for initializing the CUE SDK
 * with a provided API key and starting/stopping beacon detection at the appropriate
 * times within the {@link androidx.lifecycle.Lifecycle}. Permission requests are
 * delegated to the provided {@link CUEPermissionController}.
 *
 * Listening only starts once the {@link Manifest.permission#RECORD_AUDIO}
 * permission has been granted.
 */
@Keep
public class CUEController
        implements LifecycleObserver
{
    private static final String TAG = "CUEController";
    private static final boolean DEBUG = false;

    /**
     * Indicate to the controller the current mode.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_DEFAULT, MODE_DEMO})
    @Keep
    public @interface Mode {}

    /**
     * The default mode in which your live API Key is used.
     */
    @Keep
    public static final int MODE_DEFAULT = 0;

    /**
     * The demo mode used when browsing within the app's embedded
     * demo list.
     */
    @Keep
    public static final int MODE_DEMO = 1;

    /**
     * Static, so it is shared by every controller and by fetchCueTheme in the process. Once any of
     * them has fetched, a later controller's first data callback no longer forces a reload.
     */
    private static boolean isCueDataRefreshed;

    /**
     * Both permissions are requested together, although only RECORD_AUDIO is checked before
     * listening.
     */
    private static final String[] CAPTURE_PERMISSIONS = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };


    @NonNull
    private final ViewModelStoreOwner mViewModelStoreOwner;
    @NonNull
    private final LifecycleOwner mLifecycleOwner;
    @NonNull
    private final Context mContext;
    @NonNull
    private final CUEPermissionController mPermissionController;

    /**
     * Set in onCreated; the lifecycle callbacks rely on it being set first, and getApiKey in demo
     * mode falls back to the bundled key until it is.
     */
    private CUEDataViewModel mViewModel;

    /**
     * Set by startListening once the permission check passes and cleared by stopListening. While
     * it is set, isListening reports true, and data updates and mode changes resume listening.
     */
    private boolean isListeningRequested = false;
    /**
     * True only between a successful engine start and the next stopListening.
     */
    private boolean isListeningStarted = false;

    private int mMode = MODE_DEFAULT;

    /**
     * Initializes an instance of the CUE SDK. Controller is lifecycle aware, so starts/stops
     * to listen the {@link LifecycleOwner} of this instance.
     *
     * @param activity the activity which you wish to bind to
     * @param permissionController the controller which will handle permission requests to CUE
     */
    @Keep
    @MainThread
    public CUEController(@NonNull FragmentActivity activity, @NonNull final CUEPermissionController permissionController)
    {
        this(activity, permissionController, null);
    }

    /**
     * Initializes an instance of the CUE SDK. Controller is lifecycle aware, so starts/stops
     * to listen the {@link LifecycleOwner} of this instance.
     *
     * @param context the context used for initializing the SDK
     * @param viewModelStoreOwner the view model owner
     * @param lifecycleOwner the lifecycle owner to add lifecycle aware observers
     * @param permissionController the controller which will handle permission requests to CUE
     */
    @Keep
    @MainThread
    public CUEController(@NonNull Context context,
                         @NonNull ViewModelStoreOwner viewModelStoreOwner,
                         @NonNull LifecycleOwner lifecycleOwner,
                         @NonNull final CUEPermissionController permissionController,
                         @Nullable String apiKey)
    {
        // Only the application context is stored, while the given context is passed to
        // initialization.
        Context appContext = context.getApplicationContext();

        CUELiveInitializer.initialize(context, apiKey);

        mContext = appContext;
        mViewModelStoreOwner = viewModelStoreOwner;
        mLifecycleOwner = lifecycleOwner;
        mPermissionController = permissionController;

        // Registered last because the lifecycle replays events up to the owner's current state on
        // registration. onCreated may therefore run inside this call and needs the fields above to
        // be set.
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Initializes an instance of the CUE SDK. Controller is lifecycle aware, so starts/stops
     * to listen the {@link LifecycleOwner} of this instance.
     *
     * @param activity the activity which you wish to bind to
     * @param permissionController the controller which will handle permission requests to CUE
     * @param apiKey optional api key used to initialize the CUE SDK
     */
    @Keep
    @MainThread
    public CUEController(@NonNull FragmentActivity activity,
                         @NonNull final CUEPermissionController permissionController,
                         @Nullable String apiKey) {

        // The activity serves as both the view model store owner and the lifecycle owner.
        this(activity.getApplicationContext(), activity, activity, permissionController, apiKey);
    }

    /**
     * Fetch CUE app theme data for the provided api key.
     * @param context context
     */
    @SuppressWarnings("unused")
    public static void fetchCueTheme(@NonNull Context context)
    {
        fetchCueTheme(context, null);
    }

    public static void fetchCueTheme(@NonNull Context context, @Nullable String apiKey)
    {
        fetchCueTheme(context, apiKey, null);
    }

    /**
     * @param context context
     * @param apiKey api key to fetch the theme for
     * @param callback Callback to be notified when theme is available
     */
    @SuppressWarnings("unused")
    public static void fetchCueTheme(@NonNull Context context, @Nullable String apiKey, @Nullable CueThemeCallback callback)
    {
        CUELiveInitializer.initialize(context, apiKey);

        // Builds a standalone repository rather than using a view model, since no lifecycle owner
        // is available here.
        final CueDataRepository cueDataRepository = new CueDataRepository(context,
                new CueLocalDataSource(context), new CueRemoteDataSource(context),
                new CueDataParser(context));
        final String fetchedKey = AppConfig.INSTANCE.getApiKey();
        final LiveData<CUEData> cueDataLiveData = cueDataRepository.fetch(fetchedKey);
        // Marks data as fetched so a controller created afterwards skips its forced reload.
        isCueDataRefreshed = true;
        // observeForever keeps the observer alive without a lifecycle. It removes itself on the
        // first non-null value, so the image prefetch and the callback happen at most once.
        cueDataLiveData.observeForever(new Observer<CUEData>()
        {
            @Override
            public void onChanged(@Nullable CUEData cueData)
            {
                if (cueData == null) {
                    return;
                }
                cueDataLiveData.removeObserver(this);

                final String imageUrl = cueData.getClientImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ResourceLoader.prefetch(context, imageUrl);
                }

                if (callback != null) {
                    callback.onThemeReady(fetchedKey);
                }
            }
        });
    }

    /**
     * Indicate the a particular operating mode to the controller.
     *
     * @param mode the mode which controller running into
     */
    public void setMode(@Mode int mode)
    {
        // Setting the same mode is a no-op, so the engine is not reinitialized needlessly.
        if (mMode == mode) {
            return;
        }

        mMode = mode;

        // Captures the state before stopping; isListening also counts a requested start. Example:
        // listening in MODE_DEFAULT, setMode(MODE_DEMO) stops the engine, sets it up with the demo
        // key, and startListening then finds it ready and starts directly.
        boolean startListening = isListening();
        stopListening();

        // In any case reinitialize engine with other api key
        setupEngine(mContext);

        if (startListening) {
            // restore previous state
            startListening();
        }
    }

    private boolean checkPermissions() {
        // Only the microphone grant gates listening; the camera grant is not checked.
        return mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

    }

    private String getApiKey(@NonNull Context context) {
        // Default mode uses the configured key. Demo mode prefers the loaded data's demo key, once
        // onCreated has set mViewModel, then the bundled resource string.
        if(mMode == MODE_DEFAULT) {
            return AppConfig.INSTANCE.getApiKey();
        }

        //Prefer the demo api key from the loaded data, otherwise fall back
        //to the bundled resource value
        CUEData cueData = mViewModel != null ? mViewModel.getCueData().getValue() : null;
        if(cueData != null && !TextUtils.isEmpty(cueData.getDemoApiKey())) {
            return cueData.getDemoApiKey();
        }

        return mContext.getString(R.string.cue_demo_api_key);
    }

    private synchronized boolean setupEngine(@NonNull Context context)
    {
        // Without the grant, permissions are requested only when the microphone screen resource is
        // enabled, and setup reports failure either way.
        if(!checkPermissions()) {
            Log.e(TAG, "CUE Engine Setup Failure: RECORD_AUDIO Permission Not Granted");

            if (mContext.getResources().getBoolean(R.bool.cue_show_microphone_screen)) {
                mPermissionController.requestPermissions(CAPTURE_PERMISSIONS);
            }

            return false;
        }

        CUEEngine instance = CUEEngine.getInstance();
        // The engine is stopped before being set up again, possibly with a different key.
        instance.stopListening();
        instance.setupWithAPIKey(context, getApiKey(context));
        // A setup that leaves the engine not ready counts as failure, so startListening does not
        // start it.
        if(!instance.isReady()) {
            Log.e(TAG, "CUE Engine Setup Failure");
            return false;
        }
        return true;
    }

    /**
     * Start listen the beacons
     */
    @Keep
    public synchronized boolean startListening()
    {
        // Returns false without asking for permission; the request happens only through
        // setupEngine.
        if(!checkPermissions()) return false;

        // Recorded before setup, so a failed start is retried on the next data update.
        isListeningRequested = true;

        // Setup runs only when the engine is not already ready, so repeated starts reuse the
        // current key; setMode is what forces a new setup.
        if(!CUEEngine.getInstance().isReady() && !setupEngine(mContext)) {
            return false;
        }

        CUEEngine.getInstance().startListening();
        isListeningStarted = true;
        return true;
    }

    /**
     * Stop beacons listening
     */
    @Keep
    public synchronized void stopListening()
    {
        // Stops the engine only if this controller started it.
        isListeningRequested = false;
        if(!isListeningStarted) return;
        CUEEngine.getInstance().stopListening();
        isListeningStarted = false;
    }

    public boolean isListening() {
        return isListeningRequested || isListeningStarted;
    }

    @NonNull
    private final Observer<CUEData> mCueDataObserver = data ->
    {
        // On the first delivery in the process, when nothing has fetched yet, this forces a
        // refresh with loadData(true). It also sets the flag, so the refresh happens only once.
        if (!isCueDataRefreshed) {
            isCueDataRefreshed = true;
            mViewModel.loadData(true);
        }

        // Each data update restarts listening if it was requested, which retries after a
        // permission grant or a failed setup.
        if (isListening()) {
            startListening();
        }
    };

    /**
     * Observed only so the trigger stream has an active observer while the owner lives.
     */
    private final Observer<CUETone> mTriggerObserver = LiveDataUtils.createDumbObserver();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated()
    {
        mViewModel = new ViewModelProvider(mViewModelStoreOwner).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(mViewModel.getCueData(), mLifecycleOwner, mCueDataObserver);

        // The factory hands mViewModel to the tone view model, so both work from the same data
        // view model.
        final CUEViewModelFactory factory = new CUEViewModelFactory(mViewModel);
        final CUEToneViewModel viewModel = new ViewModelProvider(mViewModelStoreOwner, factory).get(CUEToneViewModel.class);
        LiveDataUtils.reObserve(viewModel.getTrigger(), mLifecycleOwner, mTriggerObserver);

        // Passes false here, whereas onStart and the first data callback pass true to refresh.
        mViewModel.loadData(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Releases the process-wide engine singleton, which affects any other user of it, then
        // unregisters so no further events arrive.
        CUEEngine.getInstance().release();
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // ON_START follows ON_CREATE, so mViewModel is already set when this runs.
        startListening();

        // Refresh theme on new session.
        mViewModel.loadData(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        stopListening();
    }

    /**
     * Notified by fetchCueTheme once theme data has loaded and its image prefetch has been
     * requested; it receives the key whose data was fetched.
     */
    public interface CueThemeCallback
    {
        void onThemeReady(@NonNull String apiKey);
    }
}
