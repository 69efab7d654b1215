package com.dranotix.presencesdk.resale;

import androidx.fragment.app.DialogFragment;

/** The dialog that holds the resale flow. */
public class TmxResaleDialogView extends DialogFragment {
}
