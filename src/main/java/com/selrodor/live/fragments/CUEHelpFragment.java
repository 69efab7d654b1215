/*
 * Each data update passes the data's FAQs through CueDefaults.localizeFaqs and shows the resulting
 * array in a new adapter, one row of title and body per entry. The list and its layout manager are
 * set in onCreateView, so updates must arrive after the view exists. The adapter holds only the
 * array, not the fragment.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;
import com.selrodor.live.utils.cache.CueDefaults;

/**
 * The FAQs of the data, or the bundled ones, with the app's name put in.
 */
@Keep
public class CUEHelpFragment extends BaseFragment {

    private RecyclerView mList;

    @Keep
    public static CUEHelpFragment newInstance() {
        return new CUEHelpFragment();
    }

    @StringRes
    @Override
    protected int getTitle() {
        return R.string.fragment_title_help;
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
    protected void onCUEDataUpdate(@NonNull CUEData cueData) {
        // Replacing the adapter rebuilds every row, so FAQs from an earlier update never remain.
        mList.setAdapter(new FaqAdapter(CueDefaults.localizeFaqs(requireContext(), cueData.getFaqs())));
    }

    /**
     * Static, so the adapter keeps no reference to the fragment or its view.
     */
    private static class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.Holder> {
        private final CUEFaq[] mFaqs;

        FaqAdapter(@NonNull CUEFaq[] faqs) {
            mFaqs = faqs;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cue_li_faq, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Rows map to array indices one to one; for example, position 2 shows the third FAQ's
            // title and body.
            holder.title.setText(mFaqs[position].getTitle());
            holder.body.setText(mFaqs[position].getBody());
        }

        @Override
        public int getItemCount() {
            // An empty array shows an empty list.
            return mFaqs.length;
        }

        /**
         * Finds the two text views once per inflated row.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView body;

            Holder(@NonNull View view) {
                super(view);
                title = view.findViewById(R.id.cue_faq_title);
                body = view.findViewById(R.id.cue_faq_body);
            }
        }
    }
}
