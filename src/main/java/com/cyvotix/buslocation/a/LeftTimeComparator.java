package com.cyvotix.buslocation.a;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders visits by left time, earliest first. The casts mean it works only on RouteTracker.Visit.
 */
public final class LeftTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues((Comparable) Long.valueOf(((RouteTracker.Visit) a).getLeft().getTime()),
                (Comparable) Long.valueOf(((RouteTracker.Visit) b).getLeft().getTime()));
    }
}
