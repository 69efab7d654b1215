package com.ralrelix.breadcrumbs;

import com.ralrelix.protocol.BCFix;

import java.util.Comparator;

/** Orders a store's breadcrumb fixes by the time they were taken, oldest first. */
final class FixComparator implements Comparator<BCFix> {
    final BreadcrumbStore store;

    FixComparator(BreadcrumbStore store) {
        this.store = store;
    }

    @Override
    public int compare(BCFix a, BCFix b) {
        return Long.compare(a.getTime(), b.getTime());
    }
}
