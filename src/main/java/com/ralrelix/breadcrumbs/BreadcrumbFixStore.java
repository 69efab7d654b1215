package com.ralrelix.breadcrumbs;

import android.content.SharedPreferences;

import com.ralrelix.internal.persistance.ObjectStore;
import com.ralrelix.protocol.BCFix;

public final class BreadcrumbFixStore extends ObjectStore {

	public BreadcrumbFixStore(String fileStorePath, SharedPreferences sharedPreferences) throws Exception {
		super(fileStorePath, sharedPreferences, BCFix.class);

	}

	@Override
	protected final Object keyOf(Object object) {
		return ((BCFix) object).getId();
	}
}
