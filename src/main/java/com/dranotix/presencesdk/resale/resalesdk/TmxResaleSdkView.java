/*
 * Fragment that opens the resale webview for a stored set of event tickets. newInstance puts a
 * file name and a ticket operation into the arguments. onCreate loads the tickets from that file,
 * takes the first ticket's order id, and builds the model and presenter. onAttach keeps the host
 * activity, and onViewCreated binds the presenter and starts it with that activity. This relies on
 * the fragment lifecycle order onAttach, onCreate, onViewCreated, since start() needs both the
 * presenter and the activity.
 */
package com.dranotix.presencesdk.resale.resalesdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.base.TmxBaseActivity;
import com.dranotix.presencesdk.common.TmxSpecificSeatSelectionView;
import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody;
import com.dranotix.presencesdk.localization.LocalizationFacade;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TokenManager;
import com.dranotix.presencesdk.resale.TmxResaleDialogView;
import com.dranotix.presencesdk.util.Log;
import com.dranotix.presencesdk.util.PresenceSdkFileUtils;
import com.dranotix.presencesdk.util.StringReader;

import java.util.ArrayList;
import java.util.List;

public class TmxResaleSdkView extends Fragment {

    private static final String TICKET_OPERATION = "ticket_operation";
    private TmxResaleSdkPresenter mPresenter;
    private TmxBaseActivity mTmxBaseActivity;
    private TmxResaleDialogView resaleParentFragment;

    /**
     * The framework uses this empty public constructor to recreate the fragment. The arguments set
     * in newInstance survive that recreation.
     */
    public TmxResaleSdkView() {
    }

    public static TmxResaleSdkView newInstance(String eventTicketResponseBody, TmxSpecificSeatSelectionView.TicketOperation ticketOperation) {
        TmxResaleSdkView fragment = new TmxResaleSdkView();
        Bundle bundle = new Bundle();
        // getEventTickets reads this string as the name of a file that holds the tickets, not as
        // ticket data.
        bundle.putString("event_tickets", eventTicketResponseBody);
        bundle.putSerializable(TICKET_OPERATION, ticketOperation);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigManager configManager = ConfigManager.getInstance(getContext());
        StringReader stringReader = new StringReader(getContext());
        LocalizationFacade localizationFacade = new LocalizationFacade(getContext());
        TokenManager tokenManager = TokenManager.getInstance(getContext());
        List<TmxEventTicketsResponseBody.EventTicket> tickets = getEventTickets();
        // Only the first ticket's order id is used. An empty list gives a null order id, which is
        // still passed into the model.
        String orderId = tickets.isEmpty() ? null : tickets.get(0).mOrderId;
        TmxResaleSdkModel model = new TmxResaleSdkModel(localizationFacade.buildLocalization(), configManager, stringReader, orderId, tokenManager);
        mPresenter = new TmxResaleSdkPresenter(model);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.presence_sdk_fragment_specific_seat_selection, container, false);
        // The cast throws ClassCastException if the parent fragment is of another type. With no
        // parent fragment it stores null.
        resaleParentFragment = ((TmxResaleDialogView) this.getParentFragment());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.setView(this);
        // mTmxBaseActivity is set in onAttach, which the lifecycle runs before this method.
        mPresenter.start(mTmxBaseActivity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a TmxBaseActivity.
        mTmxBaseActivity = (TmxBaseActivity) context;
    }

    @NonNull
    private List<TmxEventTicketsResponseBody.EventTicket> getEventTickets() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String fileName = bundle.getString("event_tickets");
            if (TextUtils.isEmpty(fileName)) {
                Log.e("TMXResaleSdkView", "Error fetching file name where event tickets are stored.");
                return new ArrayList<>();
            }
            List<TmxEventTicketsResponseBody.EventTicket> tickets = PresenceSdkFileUtils.retrieveTicketList(getContext(), fileName);
            return tickets != null ? tickets : new ArrayList<TmxEventTicketsResponseBody.EventTicket>();
        }

        return new ArrayList<>();
    }

}
