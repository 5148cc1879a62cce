/*
 * Custom FrameLayout that inflates its own layout and shows a route's origin and destination stop
 * ids in two text views. Both views get a background picked by the route's color. setRoute loads
 * the drawables, finds the route color's position in a color array resource, and fills the two
 * views. It finds them through findCachedView, which memoizes findViewById per id. Setting a null
 * route stores it but leaves the views as they were.
 */
package com.cyvotix.buslocation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.collections.ArrayHelpersKt;
import app.collections.CollectionHelpersKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.cyvotix.buslocation.response.BusStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ShortenedNavigationView extends FrameLayout {

    public ShortenedNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Background drawables: the first is the fallback, and the one at index i + 1 pairs with
        // entry i of color_route_array.
        colors = CollectionHelpersKt.listOfElements(new Integer[]{R.drawable.hub_buckground, R.drawable.bus_stop_background1, R.drawable.bus_stop_background2});

        final LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            // attachToRoot is true, so the inflated children are added directly to this view,
            // where findCachedView can find them.
            inflater.inflate(R.layout.shortened_navigation, this, true);
        }
    }

    public ShortenedNavigationView(Context context) {
        // Flags 6 sets bits 2 and 4, so the synthetic constructor substitutes a null attribute set
        // and actionBarStyle as the default style.
        this(context, null, 0, 6, null);
    }

    public /* synthetic */ ShortenedNavigationView(Context context, AttributeSet attrs, int defStyle, int flags, DefaultConstructorMarker defConstructorMarker) {
        // Kotlin default-argument constructor: bit 2 of flags replaces attrs with null and bit 4
        // replaces defStyle with R.attr.actionBarStyle; other bits are ignored.
        this(context, (flags & 2) != 0 ? (AttributeSet) null : attrs, (flags & 4) != 0 ? R.attr.actionBarStyle : defStyle);
    }

    /**
     * Created on first lookup; maps view ids to found views. A null lookup result is stored too,
     * but it reads back as null and is searched again.
     */
    private HashMap viewCache;

    private final List<Integer> colors;
    private ArrivalRoute route;

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final ArrivalRoute getRoute() {
        return route;
    }

    public final void setRoute(ArrivalRoute value) {
        this.route = value;
        // Drawables are loaded from the context again on every call, in the same order as the
        // colors field.
        List<Drawable> drawables = new ArrayList<>(CollectionHelpersKt.sizeOrDefault(colors, 10));
        Iterator<Integer> it = colors.iterator();
        while (it.hasNext()) {
            int resourceID = it.next();
            drawables.add(this.getContext().getDrawable(resourceID));
        }

        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        Resources resources = context.getResources();
        // This local shadows the colors field; it holds color int values, which are matched
        // against route.getColor() by value.
        int[] colors = resources.getIntArray(R.array.color_route_array);
        if (route != null) {
            // Example: a color equal to the array's first entry gives index 0, so drawable 1 is
            // used; a color not in the array gives -1 and the fallback.
            int index = ArrayHelpersKt.indexOfValue(colors, route.getColor());
            // A color with no drawable gets the fallback on both views.
            if (index == -1 || index >= drawables.size()) {
                ((TextView) this.findCachedView(ResourceIds.ViewIds.toBusStopView)).setBackground(drawables.get(0));
                ((TextView) this.findCachedView(ResourceIds.ViewIds.fromBusStopView)).setBackground(drawables.get(0));
            } else {
                ((TextView) this.findCachedView(ResourceIds.ViewIds.toBusStopView)).setBackground(drawables.get(index + 1));
                ((TextView) this.findCachedView(ResourceIds.ViewIds.fromBusStopView)).setBackground(drawables.get(index + 1));
            }

            // The destination view shows the id of the bus stop at the route's last point; any
            // null along the chain leaves the text null.
            TextView toBusStopView = (TextView) this.findCachedView(ResourceIds.ViewIds.toBusStopView);
            Intrinsics.checkExpressionValueIsNotNull(toBusStopView, "this.toBusStopView");
            String toStopId = null;
            if (route != null) {
                List<RoutePoint> points = route.getPoints();
                if (points != null) {
                    RoutePoint lastPoint = CollectionHelpersKt.lastElement(points);
                    if (lastPoint != null) {
                        BusStop busStop = lastPoint.getBusStop();
                        if (busStop != null) {
                            toStopId = busStop.getId();
                        }
                    }
                }
            }
            toBusStopView.setText(toStopId);

            // The origin view shows the id of the bus stop at the route's first point, with the
            // same null handling.
            TextView fromBusStopView = (TextView) this.findCachedView(ResourceIds.ViewIds.fromBusStopView);
            Intrinsics.checkExpressionValueIsNotNull(fromBusStopView, "this.fromBusStopView");
            String fromStopId = null;
            if (route != null) {
                List<RoutePoint> points = route.getPoints();
                if (points != null) {
                    RoutePoint firstPoint = CollectionHelpersKt.firstElement(points);
                    if (firstPoint != null) {
                        BusStop busStop = firstPoint.getBusStop();
                        if (busStop != null) {
                            fromStopId = busStop.getId();
                        }
                    }
                }
            }
            fromBusStopView.setText(fromStopId);
        }
    }
}
