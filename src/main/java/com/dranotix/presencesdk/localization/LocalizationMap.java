package com.dranotix.presencesdk.localization;

import java.util.HashMap;

/** Localized strings by their identifiers. */
public class LocalizationMap extends HashMap<String, String> {
}
