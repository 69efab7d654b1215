/*
 * Turns three kinds of media requests into results from ContentRepository and schedules uploads.
 * Each submit method writes a request object into its own MutableLiveData, and a
 * Transformations.switchMap maps that input to the repository LiveData for it. Each exposed result
 * follows only the latest request, so a new submission replaces the one before it. saveImage is
 * the exception, handing work to ShareJobScheduler with no result stream.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.repository.ContentRepository;
import com.selrodor.live.utils.cache.SelfieCamUtils;
import com.selrodor.live.utils.cache.ShareJobScheduler;

public class MediaViewModel extends AndroidViewModel {

    @NonNull
    private ContentRepository repository;

    @NonNull
    private final MutableLiveData<ContentRepository.UriRequest> pictureRequest = new MutableLiveData<>();
    /**
     * switchMap observes pictureRequest only while the result has an active observer, so a request
     * submitted with no observer is processed once one attaches.
     */
    @NonNull
    private final LiveData<Pair<String, Uri>> pictureResult = Transformations.switchMap(pictureRequest,
            new Function<ContentRepository.UriRequest, LiveData<Pair<String, Uri>>>() {
                @Override
                public LiveData<Pair<String, Uri>> apply(@NonNull ContentRepository.UriRequest input) {
                    return repository.processUri(input);
                }
            });

    @NonNull
    private final MutableLiveData<String> textInput = new MutableLiveData<>();
    @NonNull
    private final LiveData<String> textResult = Transformations.switchMap(textInput,
            new Function<String, LiveData<String>>() {
        @Override
        public LiveData<String> apply(@NonNull String input) {
            return repository.loadDelayed(input);
        }
    });


    @NonNull
    private final MutableLiveData<ContentRepository.ImageData> photoInput = new MutableLiveData<>();
    @NonNull
    private final LiveData<SelfieCamUtils.ImageResult> imageResult = Transformations.switchMap(photoInput,
            new Function<ContentRepository.ImageData, LiveData<SelfieCamUtils.ImageResult>>() {
                @Override
                public LiveData<SelfieCamUtils.ImageResult> apply(@NonNull ContentRepository.ImageData input) {
                    return repository.processImage(input);
                }
            });

    public MediaViewModel(@NonNull Application application) {
        super(application);
        this.repository = new ContentRepository(application);
    }

    @NonNull
    public LiveData<Pair<String, Uri>> getPictureResult() {
        return pictureResult;
    }

    @NonNull
    public LiveData<String> getTextResult() {
        return textResult;
    }

    @NonNull
    public LiveData<SelfieCamUtils.ImageResult> getImageResult() {
        return imageResult;
    }

    @MainThread
    public void submitImage(@NonNull byte[] data, int rotation) {
        // setValue must run on the main thread; LiveData throws otherwise.
        photoInput.setValue(new ContentRepository.ImageData(data, rotation));
    }

    @MainThread
    public void submitPicture(@NonNull String type, @NonNull Uri picture, @Nullable String filterUrl, int rotation) {
        pictureRequest.setValue(new ContentRepository.UriRequest(type, picture, filterUrl, rotation));
    }

    @MainThread
    public void submitText(@Nullable String forwardingUrl) {
        // Submitting the same URL again still calls loadDelayed anew, since setValue notifies on
        // every call.
        textInput.setValue(forwardingUrl);
    }

    @MainThread
    public void saveImage(int serviceId, @NonNull Uri image) {
        // Bypasses the LiveData pipeline, so the caller gets no result back for the upload.
        ShareJobScheduler.scheduleUpload(getApplication(), serviceId, image);
    }
}
