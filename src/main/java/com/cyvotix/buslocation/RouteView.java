/*
 * Draws a vertical route diagram: one row per stop of the current ArrivalRoute, rows barLength
 * apart below a top offset, with bars joining neighbouring rows, a circle and id at each row, and
 * the stop name beside it. setRoute stores the route and sizes the view. setBus supplies the
 * RouteTracker whose latest stop splits the route. onDraw finds that stop among all points, paints
 * stops up to it in the passed color and later ones in the route color, and adds times only for
 * later ones. All sections share one Paint, each setting it first.
 */
package com.cyvotix.buslocation;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;

import com.cyvotix.buslocation.a.RouteTracker;
import com.cyvotix.buslocation.response.BusStop;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

public final class RouteView extends View {
    private final Activity activity;
    /**
     * Supplies the latest stop. While it is null, onDraw compares points against null, so only a
     * point with no bus stop could mark the split.
     */
    private RouteTracker bus;
    /**
     * Shared by every drawing section of onDraw. Each section sets the color, size or alignment it
     * needs before drawing.
     */
    private final Paint paint;
    private final float circleRadius;
    private final float barLength;
    private final float barWidth;
    /**
     * The y of the first row's center; row j sits at top + j × barLength.
     */
    private final float top;
    private final float mainTextSize;
    private final float subTextSize;
    private final float strongTextSize;
    private final Calendar nowInLocale;
    /**
     * Nothing is drawn while this is null, and setRoute never sets it back to null.
     */
    private ArrivalRoute route;
    private int drawHeight;

    public final Activity getActivity() {
        return this.activity;
    }

    public final float getCircleRadius() {
        return this.circleRadius;
    }

    public final float getBarLength() {
        return this.barLength;
    }

    public final float getBarWidth() {
        return this.barWidth;
    }

    public final float getTopOffset() {
        return this.top;
    }

    public final float getMainTextSize() {
        return this.mainTextSize;
    }

    public final float getSubTextSize() {
        return this.subTextSize;
    }

    public final float getStrongTextSize() {
        return this.strongTextSize;
    }

    public final Calendar getNowInLocale() {
        return this.nowInLocale;
    }

    public final ArrivalRoute getRoute() {
        return this.route;
    }

    public final RouteTracker getBus() {
        return this.bus;
    }

    public final int getWindowWidth() {
        // Reads the default display size anew on each call and returns its width in pixels.
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public final int getWindowHeight() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public final void setBus(RouteTracker bus) {
        this.bus = bus;
    }

    /**
     * The height fits n-1 bars plus one circle diameter, the top offset and room for the last
     * label, where n is the number of stops, which onDraw draws a row each. Writing each dimension
     * by its dp argument, five stops give 4×90 + 2×10 + 50 + 12.15×1.44 ≈ 447.5, which the int
     * cast truncates. The result is also kept in drawHeight; with no route this returns 0 and
     * leaves the field unchanged.
     */
    public final int getDrawHeight() {
        if (this.route != null) {
            this.drawHeight =
                    ((int) ((this.route.getStops().size() - 1) * this.barLength + 2 * this.circleRadius + this.top + this.subTextSize * 1.44F));
            return this.drawHeight;
        }
        return 0;
    }

    public final void setDrawHeight(int drawHeight) {
        this.drawHeight = drawHeight;
    }

    public final void setRoute(ArrivalRoute route) {
        // A null route is ignored and leaves any earlier route in place. The route is stored
        // before the layout params are built because getDrawHeight reads this.route.
        if (route != null) {
            this.route = route;
            this.setLayoutParams(new ActionBar.LayoutParams(this.getWindowWidth(), this.getDrawHeight()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Copying the route to a local means the whole pass draws from a single route.
        ArrivalRoute localRoute = this.route;
        if (localRoute != null) {
            // Minutes left are measured from the moment of drawing.
            this.nowInLocale.setTimeInMillis(System.currentTimeMillis());
            // The x of the vertical line on which bars, circles and ids are centered; names and
            // times are placed to its right.
            float lineX = DimensionUtils.dpToPx(40);

            // Position of the bus's latest stop among all route points, or -1
            Iterator<RoutePoint> iterator = localRoute.getPoints().iterator();
            // busIndex ends as the index of the first point whose BusStop equals the latest stop;
            // for points A, B, C with latest stop B, it is 1.
            boolean busFound = false;
            int busIndex = 0;

            while (iterator.hasNext()) {
                BusStop stop = iterator.next().getBusStop();
                RouteTracker currentBus = this.bus;
                if (Intrinsics.areEqual(stop, currentBus != null ? currentBus.getLatestStop() : null)) {
                    busFound = true;
                    break;
                }

                ++busIndex;
            }

            // With -1, every stop found among the points, at index 0 or more, counts as ahead.
            if (!busFound) {
                busIndex = -1;
            }

            // Bars between consecutive stops
            int lastIndex = localRoute.getStops().size() - 1 - 1;
            // n stops need n − 1 bars, indexed 0 to n − 2. With fewer than two stops, lastIndex is
            // negative and no bar is drawn.
            if (lastIndex >= 0) {
                int j = 0;

                while (true) {
                    RoutePoint stopPoint = localRoute.getStops().get(j);
                    // Looks up the stop's position among all points, not among stops, so it
                    // compares directly with busIndex, which also counts points. The first point
                    // with an equal BusStop wins.
                    Iterator<RoutePoint> pointIterator = localRoute.getPoints().iterator();
                    boolean pointFound = false;
                    int pointIndex = 0;

                    while (pointIterator.hasNext()) {
                        if (Intrinsics.areEqual(pointIterator.next().getBusStop(), stopPoint.getBusStop())) {
                            pointFound = true;
                            break;
                        }
                        ++pointIndex;
                    }

                    if (!pointFound) {
                        pointIndex = -1;
                    }

                    // A stop strictly after the latest stop takes the route color, while the
                    // latest stop and those before it take the passed color. With busIndex 1,
                    // points A, B, C, D and stops A, C, D: A (index 0) is passed, and C (2) and D
                    // (3) are ahead.
                    if (pointIndex > busIndex) {
                        this.paint.setColor(localRoute.getColor());
                    } else {
                        this.paint.setColor(ContextCompat.getColor(this.activity, R.color.colorPassedRoute));
                    }

                    // Bar j runs from row j's center to row j+1's and is colored by its upper
                    // stop. The bar leaving the latest stop is therefore drawn as passed.
                    canvas.drawRect(lineX - this.barWidth / 2, this.top + this.barLength * (j), lineX + this.barWidth / 2, this.top + this.barLength * (j + 1), this.paint);
                    if (j == lastIndex) {
                        break;
                    }

                    ++j;
                }
            }

            // Circles at each stop
            lastIndex = localRoute.getStops().size() - 1;
            // Circles are drawn after the bars, so each one, 20dp across against a 13.5dp bar,
            // paints over the bar ends meeting at its row. They follow the same color rule as the
            // bars.
            if (lastIndex >= 0) {
                int j = 0;

                while (true) {
                    RoutePoint stopPoint = localRoute.getStops().get(j);
                    Iterator<RoutePoint> pointIterator = localRoute.getPoints().iterator();
                    boolean pointFound = false;
                    int pointIndex = 0;

                    while (pointIterator.hasNext()) {
                        if (Intrinsics.areEqual(pointIterator.next().getBusStop(), stopPoint.getBusStop())) {
                            pointFound = true;
                            break;
                        }
                        ++pointIndex;
                    }

                    if (!pointFound) {
                        pointIndex = -1;
                    }

                    if (pointIndex > busIndex) {
                        this.paint.setColor(localRoute.getColor());
                    } else {
                        this.paint.setColor(ContextCompat.getColor(this.activity, R.color.colorPassedRoute));
                    }

                    canvas.drawCircle(lineX, this.top + this.barLength * (j), this.circleRadius, this.paint);
                    if (j == lastIndex) {
                        break;
                    }

                    ++j;
                }
            }

            // Stop names and, for stops still ahead, arrival times
            this.paint.setTextAlign(Paint.Align.LEFT);
            // Advances in step with the stop iterator so that each line of text lands on the row
            // of circle j.
            int row = 0;
            Iterator<RoutePoint> stopIterator = localRoute.getStops().iterator();

            while (stopIterator.hasNext()) {
                RoutePoint stopPoint = stopIterator.next();
                this.paint.setTextSize(this.subTextSize);
                this.paint.setColor(ContextCompat.getColor(this.activity, R.color.colorMainText));
                // The baseline sits 0.44 × the text size below the row center, so the name lies
                // about level with its circle, 20dp to the right of the line.
                canvas.drawText(stopPoint.getBusStop().getNameInLocale(), lineX + DimensionUtils.dpToPx(20), this.top + this.barLength * (row) + this.paint.getTextSize() * 0.44F, this.paint);
                this.paint.setTextSize(this.strongTextSize);
                // Uses a 12-hour clock with an AM/PM marker, giving text such as 02:05 PM.
                String arrivalTime = (new SimpleDateFormat("hh:mm a")).format(stopPoint.getArrivingDate());
                Iterator<RoutePoint> pointIterator = localRoute.getPoints().iterator();
                boolean pointFound = false;
                int pointIndex = 0;

                while (pointIterator.hasNext()) {
                    if (Intrinsics.areEqual(pointIterator.next().getBusStop(), stopPoint.getBusStop())) {
                        pointFound = true;
                        break;
                    }
                    ++pointIndex;
                }

                if (!pointFound) {
                    pointIndex = -1;
                }

                // Only stops ahead of the bus get a time and a countdown. Both use a baseline 1.44
                // × the strong text size below the row center, at 120dp and 260dp to the right of
                // the line.
                if (pointIndex > busIndex) {
                    canvas.drawText(this.getContext().getString(R.string.atDate, arrivalTime), lineX + DimensionUtils.dpToPx(120), this.top + this.barLength * (row) + this.paint.getTextSize() * 1.44F, this.paint);
                    long remaining = DateUtils.difference(stopPoint.getArrivingDate(), this.nowInLocale.getTime()).getTime();
                    // Milliseconds become whole seconds and then whole minutes, each by truncating
                    // division: 150000 ms gives 150 s and then 2 minutes.
                    remaining /= 1000L;
                    long minutes = remaining / 60L;
                    canvas.drawText(this.getContext().getString(R.string.minute, String.valueOf(minutes)), lineX + DimensionUtils.dpToPx(260), this.top + this.barLength * (row) + this.paint.getTextSize() * 1.44F, this.paint);
                }

                ++row;
            }

            // Stop ids inside the circles
            this.paint.setTextAlign(Paint.Align.CENTER);
            // The ids are drawn last, in white, so they sit on top of the colored circles.
            this.paint.setColor(Color.WHITE);
            // Centered alignment puts each id's midpoint on lineX. Shifting the baseline by 0.37 ×
            // the text size brings the text to about the circle's center.
            this.paint.setTextSize(this.mainTextSize);
            int lastStop = localRoute.getStops().size() - 1;
            if (lastStop >= 0) {
                int k = 0;

                while (true) {
                    canvas.drawText(localRoute.getStops().get(k).getBusStop().getId(), lineX, this.top + this.barLength * (k) + this.paint.getTextSize() * 0.37F, this.paint);
                    if (k == lastStop) {
                        break;
                    }

                    ++k;
                }
            }
        }
    }

    public RouteView(Activity activity) {
        super(activity);

        this.activity = activity;
        this.paint = new Paint();
        this.circleRadius = DimensionUtils.dpToPx(10);
        this.barLength = DimensionUtils.dpToPx(90);
        this.barWidth = DimensionUtils.dpToPx(13.5);
        this.top = DimensionUtils.dpToPx(50);
        // Text sizes derive from the circle radius: main is 1.35 × 10dp = 13.5dp, sub is 0.9 ×
        // that = 12.15dp, and strong is 1.5 × main = 20.25dp.
        this.mainTextSize = this.circleRadius * 1.35F;
        this.subTextSize = this.mainTextSize * 0.9F;
        this.strongTextSize = this.mainTextSize * 1.5F;
        // onDraw sets the time again before each draw.
        this.nowInLocale = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Guam"));
        // Until setRoute runs, the view asks for the full display width and height.
        this.setLayoutParams(new ActionBar.LayoutParams(this.getWindowWidth(), this.getWindowHeight()));
        // onDraw sets its own text sizes before drawing any text, so this 16sp value lasts only
        // until the first draw.
        this.paint.setTextSize(DimensionUtils.spToPx(16));
        this.paint.setAntiAlias(true);
    }
}
