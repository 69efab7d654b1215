/*
 * Fetches event info for a list of ticket barcodes on a new background thread through the SDK's
 * API client. It reports either the response list or an error message to a listener. The listener
 * is held weakly, so once it is garbage collected no callback is made. The UserInfo given at
 * construction is sent with every request, and callbacks run on the worker thread, not the
 * caller's.
 */
package com.dranotix.presencesdk.util;

import androidx.annotation.NonNull;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.api.ExpApiClient;
import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.api.EventInfoResponse;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExperienceService {
    private static final String TAG = ExperienceService.class.getSimpleName();

    public interface ExperienceServiceListener {

        void onEventInfosResult(List<EventInfoResponse> response);

        void onExperienceError(String message);

    }

    /**
     * Every callback path calls get() again and does nothing if it returns null, so this service
     * never keeps the listener alive.
     */
    private WeakReference<ExperienceServiceListener> listener;
    private UserInfo userInfo;

    public ExperienceService(ExperienceServiceListener listener, UserInfo userInfo) {
        this.listener = new WeakReference<>(listener);
        this.userInfo = userInfo;
    }

    public void getEventInfos(@NonNull List<String> barcodes, @NonNull TicketSystem ticketSystem) {

        // Each call starts its own thread, so overlapping calls can deliver their results in any
        // order.
        new Thread() {
            public void run() {
                try {
                    // No API client is available if Experience is not configured
                    ExpApiClient apiClient = ExperienceSDK.getExpApiClient();
                    if (apiClient == null) {
                        Log.e(TAG, "Experience API client is not configured");
                        ExperienceServiceListener errorListener = listener.get();
                        if (errorListener != null) {
                            errorListener.onExperienceError("Experience API client is not configured");
                        }
                        return;
                    }

                    // An exception is thrown if the request fails
                    List<EventInfoResponse> response = apiClient.getEventInfos(barcodes, ticketSystem, userInfo);
                    ExperienceServiceListener resultListener = listener.get();
                    if (resultListener != null) {
                        // This runs on the worker thread, so a listener that updates UI must hand
                        // the result to the main thread itself.
                        resultListener.onEventInfosResult(response);
                    }

                } catch (ExperienceException e) {
                    ExperienceServiceListener errorListener = listener.get();
                    if (errorListener != null) {
                        // The message may be null if the exception was created without one.
                        errorListener.onExperienceError(e.getMessage());
                    }
                }
            }
        }.start();

    }

}
