/*
 * Each data update stores the data and replaces the list's adapter with cards built by DemoItems.
 * A click sets the host controller's mode, then submits the stored data and the card's type to a
 * fragment-scoped DemoTriggerViewModel. That view model's result is observed, and each non-null
 * trigger is handed to the activity-scoped CUEToneViewModel. The list is created in onCreateView,
 * so data updates must come after the view exists.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrodor.live.CUEController;
import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cache.DemoItems;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;
import com.selrodor.live.viewmodel.DemoTriggerViewModel;

import java.util.List;

/**
 * Lists the demos that the data offers, one card each: picking a card switches the controller to
 * demo mode and plays the demo's trigger.
 */
@Keep
public class CUEDemoListFragment extends BaseFragment {

    private RecyclerView mList;
    /**
     * Last data received. A card can only be clicked after an update has built the adapter, so
     * this is set by the time playDemo reads it.
     */
    private CUEData mCueData;
    private DemoTriggerViewModel mDemoViewModel;
    private CUEToneViewModel mToneViewModel;

    @Keep
    public static CUEDemoListFragment newInstance() {
        return new CUEDemoListFragment();
    }

    @StringRes
    @Override
    protected int getTitle() {
        return R.string.fragment_title_demo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cue_fragment_list, container, false);
        mList = view.findViewById(R.id.cue_list);
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asked from the activity, so every fragment of the same activity that asks for this class
        // gets the same tone view model; the factory hands it the data view model.
        mToneViewModel = ViewModelProviders.of(requireActivity(), new CUEViewModelFactory(getCueDataViewModel()))
                .get(CUEToneViewModel.class);
        // Scoped to this fragment, unlike the tone view model.
        mDemoViewModel = ViewModelProviders.of(this).get(DemoTriggerViewModel.class);
        // Triggers produced by the demo request become tones; a null result is ignored.
        LiveDataUtils.reObserve(mDemoViewModel.getResult(), getViewLifecycleOwner(), trigger -> {
            if (trigger != null) {
                mToneViewModel.processTone(trigger);
            }
        });
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {
        mCueData = cueData;
        // A fresh adapter on every update rebuilds all cards from the new data.
        mList.setAdapter(new DemoAdapter(DemoItems.buildDemoItems(cueData)));
    }

    private void playDemo(@NonNull DemoItems.CUEDemoItem item) {
        // The mode is set before the request is submitted, so it is already demo when the
        // request's trigger reaches the observer in onActivityCreated.
        SupportFragmentUtils.getListener(this, CUEControllerHolder.class).setMode(CUEController.MODE_DEMO);
        mDemoViewModel.submitRequest(mCueData, item.getType());
    }

    private class DemoAdapter extends RecyclerView.Adapter<DemoAdapter.Holder> {
        private final List<DemoItems.CUEDemoItem> mItems;

        DemoAdapter(@NonNull List<DemoItems.CUEDemoItem> items) {
            mItems = items;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cue_li_demo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final DemoItems.CUEDemoItem item = mItems.get(position);
            holder.title.setText(item.getTitle());
            holder.description.setText(item.getDescription());
            holder.icon.setImageResource(item.getIcon());
            holder.personIcon.setImageResource(item.getPersonIcon());
            // The listener captures this row's item, and rebinding a recycled holder replaces it,
            // so a click plays the item now shown.
            holder.itemView.setOnClickListener(v -> playDemo(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the card's views once per inflated row, so binding only sets their content.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView description;
            final ImageView icon;
            final ImageView personIcon;

            Holder(@NonNull View view) {
                super(view);
                title = view.findViewById(R.id.cue_demo_title);
                description = view.findViewById(R.id.cue_demo_description);
                icon = view.findViewById(R.id.cue_demo_icon);
                personIcon = view.findViewById(R.id.cue_demo_person_icon);
            }
        }
    }
}
