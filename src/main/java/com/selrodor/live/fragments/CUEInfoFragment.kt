/*
 * Shows an info screen whose labels are filled from CUE data passed to onCUEDataUpdate, with
 * string resources supplied as fallbacks. onCreateView binds the views and wires three clicks: the
 * email label sends an email to its own text, the FOMO button opens mLinkUrl, and the version
 * label calls recordClick on RapidClickViewModel. onViewCreated obtains that view model and hands
 * every string its clickEvents emits to TokenStore. mLinkUrl is shared by the update, the default
 * set in onCreateView and the button's click handler.
 */
package com.selrodor.live.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.utils.LiveDataUtils
import com.selrodor.live.utils.StringArrayUtils
import com.selrodor.live.utils.cache.CueUtils
import com.selrodor.live.utils.token.TokenStore
import com.selrodor.live.viewmodel.RapidClickViewModel

@Keep
class CUEInfoFragment : BaseFragment() {

    /**
     * Like the other lateinit views, this is bound only in onCreateView, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mTitleLabel: TextView
    private lateinit var mSubtitleLabel: TextView
    private lateinit var mBodyText: TextView
    private lateinit var mEmailLabel: TextView
    private lateinit var mFomoLabel: TextView
    private lateinit var mFomoButton: TextView
    private lateinit var mDisclaimerLabel: TextView
    private lateinit var mFooterTitleLeft: TextView
    private lateinit var mFooterTitleCenter: TextView
    private lateinit var mFooterTitleRight: TextView
    private lateinit var mFooterBodyLeft: TextView
    private lateinit var mFooterBodyCenter: TextView
    private lateinit var mFooterBodyRight: TextView
    /**
     * Stays null until onCUEDataUpdate or onCreateView assigns it; the FOMO button reads it only
     * when clicked.
     */
    private var mLinkUrl: String? = null
    /**
     * Assigned in onViewCreated, which runs after the version label's click listener is set; the
     * listener reads this field only when tapped, after the view exists.
     */
    private lateinit var viewModel: RapidClickViewModel

    override fun getTitle() = R.string.fragment_title_info

    /**
     * Relies on the views already bound in onCreateView, since every label here is lateinit.
     */
    override fun onCUEDataUpdate(cueData: CUEData) {
        val kTITLE_INITIAL_VALUE = getString(R.string.kTITLE_INITIAL_VALUE)
        val kSUBTITLE_INITIAL_VALUE = getString(R.string.kSUBTITLE_INITIAL_VALUE)
        val kBODY_INITIAL_VALUE = getString(R.string.kBODY_INITIAL_VALUE)
        val kEMAIL_INITIAL_VALUE = getString(R.string.cue_support_email)
        val kFOMO_INITIAL_VALUE = getString(R.string.kFOMO_INITIAL_VALUE)
        val kFOMOBUTTON_INITIAL_VALUE = getString(R.string.kFOMOBUTTON_INITIAL_VALUE)
        val kDISCLAIMER_INITIAL_VALUE = getString(R.string.kDISCLAIMER_INITIAL_VALUE)
        val kFOOTERTITLELEFT_INITIAL_VALUE = getString(R.string.kFOOTERTITLELEFT_INITIAL_VALUE)
        val kFOOTERTITLECENTER_INITIAL_VALUE = getString(R.string.kFOOTERTITLECENTER_INITIAL_VALUE)
        val kFOOTERTITLERIGHT_INITIAL_VALUE = getString(R.string.kFOOTERTITLERIGHT_INITIAL_VALUE)
        val kFOOTERBODYLEFT_INITIAL_VALUE = getString(R.string.kFOOTERBODYLEFT_INITIAL_VALUE)
        val kFOOTERBODYCENTER_INITIAL_VALUE = getString(R.string.kFOOTERBODYCENTER_INITIAL_VALUE)
        val kFOOTERBODYRIGHT_INITIAL_VALUE = getString(R.string.kFOOTERBODYRIGHT_INITIAL_VALUE)
        val kLINKURL_INITIAL_VALUE = getString(R.string.kLINKURL_INITIAL_VALUE)

        // For each label, StringArrayUtils.orDefault receives the CUE field and the matching
        // string resource.
        mTitleLabel.text = StringArrayUtils.orDefault(cueData.title, kTITLE_INITIAL_VALUE)
        mSubtitleLabel.text = StringArrayUtils.orDefault(cueData.subtitle, kSUBTITLE_INITIAL_VALUE)
        mBodyText.text = StringArrayUtils.orDefault(cueData.body, kBODY_INITIAL_VALUE)
        mEmailLabel.text = StringArrayUtils.orDefault(cueData.email, kEMAIL_INITIAL_VALUE)
        mFomoLabel.text = StringArrayUtils.orDefault(cueData.fomo, kFOMO_INITIAL_VALUE)
        mFomoButton.text = StringArrayUtils.orDefault(cueData.fomoButton, kFOMOBUTTON_INITIAL_VALUE)
        mFooterTitleLeft.text =
            StringArrayUtils.orDefault(cueData.footerLeftTitle, kFOOTERTITLELEFT_INITIAL_VALUE)
        mFooterTitleCenter.text =
            StringArrayUtils.orDefault(cueData.footerCenterTitle, kFOOTERTITLECENTER_INITIAL_VALUE)
        mFooterTitleRight.text =
            StringArrayUtils.orDefault(cueData.footerRightTitle, kFOOTERTITLERIGHT_INITIAL_VALUE)
        mFooterBodyLeft.text =
            StringArrayUtils.orDefault(cueData.footerLeftBody, kFOOTERBODYLEFT_INITIAL_VALUE)
        mFooterBodyCenter.text =
            StringArrayUtils.orDefault(cueData.footerCenterBody, kFOOTERBODYCENTER_INITIAL_VALUE)
        mFooterBodyRight.text =
            StringArrayUtils.orDefault(cueData.footerRightBody, kFOOTERBODYRIGHT_INITIAL_VALUE)
        // The link target can change on every update, and the FOMO button picks up the new value
        // the next time it is clicked.
        mLinkUrl = StringArrayUtils.orDefault(cueData.linkUrl, kLINKURL_INITIAL_VALUE)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View =
            layoutInflater.inflate(R.layout.cue_fragment_info, viewGroup, false)
        mTitleLabel = rootView.findViewById(R.id.cueinfo_titleTV)
        mSubtitleLabel = rootView.findViewById(R.id.cueinfo_subtitleTV)
        mBodyText = rootView.findViewById(R.id.cueinfo_bodyTV)
        mEmailLabel = rootView.findViewById(R.id.cueinfo_emailButton)
        mFomoLabel = rootView.findViewById(R.id.cueinfo_fomoTV)
        mFomoButton = rootView.findViewById(R.id.cueinfo_fomoButton)
        mDisclaimerLabel = rootView.findViewById(R.id.cueinfo_disclaimerTV)
        mFooterTitleLeft = rootView.findViewById(R.id.cueinfo_footerTitleLeftTV)
        mFooterTitleCenter = rootView.findViewById(R.id.cueinfo_footerTitleCenterTV)
        mFooterTitleRight = rootView.findViewById(R.id.cueinfo_footerTitleRightTV)
        mFooterBodyLeft = rootView.findViewById(R.id.cueinfo_footerBodyLeftTV)
        mFooterBodyCenter = rootView.findViewById(R.id.cueinfo_footerBodyCenterTV)
        mFooterBodyRight = rootView.findViewById(R.id.cueinfo_footerBodyRightTV)
        val versionLabel = rootView.findViewById<TextView>(R.id.cueinfo_version)
        // Fills the version template with fixed version text.
        versionLabel.text = getString(R.string.cue_version_template, "3.4.20")
        // Each tap calls recordClick; anything clickEvents emits as a result reaches
        // fcmTokenObserver.
        versionLabel.setOnClickListener { viewModel.recordClick() }

        mDisclaimerLabel.movementMethod = LinkMovementMethod.getInstance() //makes links in mDisclaimerLabel clickable

        // Reads the label text at click time, so the email goes to the value from the latest
        // onCUEDataUpdate or to the layout's initial text.
        mEmailLabel.setOnClickListener { CueUtils.sendEmail(requireContext(), mEmailLabel.text.toString()) }
        mFomoButton.setOnClickListener {
            // Parses mLinkUrl at click time, so the latest assigned link is the one opened.
            val openUrl = Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl))
            startActivity(openUrl)
        }



        // TextUtils.isEmpty is true for both null and "". A value already set by an earlier
        // onCUEDataUpdate is kept; otherwise a null mLinkUrl is replaced by the resource value.
        if (TextUtils.isEmpty(mLinkUrl)) { //If it is NOT initialized, then currently uses a default value from strings.xml
            mLinkUrl = getString(R.string.kLINKURL_INITIAL_VALUE)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // returned across view recreations.
        viewModel = ViewModelProvider(this).get(RapidClickViewModel::class.java)
        // Passes viewLifecycleOwner rather than the fragment, tying the observation to the
        // fragment's view.
        LiveDataUtils.reObserve(viewModel.clickEvents, viewLifecycleOwner, fcmTokenObserver)
    }

    /**
     * Created when the fragment is constructed, so it exists before onViewCreated uses it. Each
     * emitted string, null included, is passed to TokenStore.saveToken together with the
     * fragment's context.
     */
    private val fcmTokenObserver = Observer<String?> { token ->
        TokenStore.saveToken(token, requireContext())
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance() = CUEInfoFragment()
    }
}
