/*
 * Comparator used by RouteTracker to sort visits by the millisecond time each one was left, in
 * ascending order.
 */
package com.cyvotix.buslocation.a;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders visits by left time, earliest first.
 */
public final class LeftTimeComparator implements Comparator<RouteTracker.Visit> {
    @Override
    public final int compare(RouteTracker.Visit a, RouteTracker.Visit b) {
        return ComparisonsKt.compareValues(a.getLeft().getTime(), b.getLeft().getTime());
    }
}
