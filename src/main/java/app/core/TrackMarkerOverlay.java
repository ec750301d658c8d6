/*
 * Draws one tracked source on a Google map by implementing BaseOverlay's drawing hooks with
 * markers, circles and line shapes created through the given LocationConverter. The inherited
 * fields marker, labelMarker, destinationMarker, accuracyCircle and trackLines are stored untyped
 * and cast to MarkerOverlay, CircleOverlay or CircleShape wherever they are used. show and hide
 * switch the visibility of every part; removeMarkers clears the main marker, the destination
 * marker and the accuracy circle, while remove also drops the label and all track lines.
 */
package app.core;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.elralix.android.client.app.entity.tracker.GpsData;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackPoint;
import com.elralix.android.client.app.entity.tracker.TrackerLocation;

import java.util.Arrays;
import java.util.Iterator;

class TrackMarkerOverlay extends BaseOverlay {

    private final LocationConverter overlayFactory;

    TrackMarkerOverlay(SourceState sourceState, int id, String name, int overlayType, LocationConverter overlayFactory) {
        super(id, overlayType, name);
        this.overlayFactory = overlayFactory;
        // updateState runs only when the source already has GPS data with a location, so a source
        // without a fix gets no shapes yet.
        GpsData g = sourceState.gps;
        if (g != null && g.location != null)
            updateState(sourceState);
    }

    /**
     * Converts both locations to LatLng and passes the value from
     * DisplayHelper.withAlpha(mapWidth, doaLength) as the second argument of addPolyline;
     * updateTrackLine later recomputes the same value through setTrackLineColor.
     */
    @Override
    protected CircleShape createTrackLine(TrackerLocation l1, TrackerLocation l2, int mapWidth, float doaLength) {
        int radius = DisplayHelper.withAlpha(mapWidth, doaLength);
        return overlayFactory.addPolyline(Arrays.asList(LocationConverter.toLatLng(l1), LocationConverter.toLatLng(l2), LocationConverter.toLatLng(l2)), radius);
    }

    protected void setTrackLineColor(CircleShape circle, int mapWidth, float newDoaLength) {
        int radius = DisplayHelper.withAlpha(mapWidth, newDoaLength);
        circle.setColor(radius);
    }

    /**
     * Centres the circle on the location. Two copies of borderColor are passed to the options,
     * each with an alpha that AlphaScale derives from fillColor, and the converter's style
     * supplies circleStroke.
     */
    @Override
    protected CircleOverlay createAccuracyCircle(TrackerLocation location, int fillColor, int borderColor) {
        return overlayFactory.getMap().addCircle(new CircleOptions()
                    .center(LocationConverter.toLatLng(location))
                    .c0(fillColor)
                    .e0(overlayFactory.getStyle().circleStroke)
                    .S(DisplayHelper.withAlpha(borderColor, AlphaScale.fillAlpha(fillColor)))
                    .d0(DisplayHelper.withAlpha(borderColor, AlphaScale.strokeAlpha(fillColor)))
                    .f0(2F));
    }

    @Override
    protected void removeTrackLine(Object circle) {
        removeCircle((CircleShape) circle);
    }

    @Override
    protected void setMarkerAlpha(float opacity) {
        if (marker != null) {
            ((MarkerOverlay) marker).setAlpha(opacity);
        }
    }

    @Override
    protected void moveAccuracyCircle(TrackerLocation location) {
        // Expects accuracyCircle to exist already; this method does no null check.
        CircleOverlay circle = (CircleOverlay) accuracyCircle;
        circle.setCenter(LocationConverter.toLatLng(location));
    }

    @Override
    protected void setAccuracyRadius(int doaLength) {
        // The radius is written only when it differs from the circle's current radius.
        double radius = doaLength;
        if (radius != ((CircleOverlay) accuracyCircle).getRadius())
            ((CircleOverlay) accuracyCircle).setRadius(radius);
    }

    @Override
    protected void updateTrackLine(Object circle, int mapWidth, float doaLength) {
        setTrackLineColor((CircleShape) circle, mapWidth, doaLength);
    }

    @Override
    protected TrackerLocation getMarkerLocation() {
        // Reads the position back from the map marker itself, so it reflects wherever the marker
        // was last moved.
        LatLng latLng = ((MarkerOverlay) marker).getPosition();

        return new TrackerLocation(latLng.p, latLng.q);
    }

    /**
     * Removing the marker also nulls the field, so a second call, or a later show, hide or remove,
     * skips it.
     */
    protected void removeHeadMarker() {
        if (destinationMarker != null) {
            ((MarkerOverlay) destinationMarker).remove();
            destinationMarker = null;
        }
    }

    protected void removeCircle(CircleShape shape) {
        shape.remove();
    }

    @Override
    protected void moveLabelMarker(TrackerLocation location) {
        MarkerOverlay marker = (MarkerOverlay) labelMarker;
        marker.setPosition(LocationConverter.toLatLng(location));
    }

    void showFocusMarker() {
        if (labelMarker != null)
            ((MarkerOverlay) labelMarker).setVisible(true);
    }

    @Override
    protected void moveMarker(TrackerLocation location) {
        if (marker != null)
            ((MarkerOverlay) marker).setPosition(LocationConverter.toLatLng(location));
    }

    @Override
    protected MarkerOverlay createDirectionMarker(SourceState sourceState, TrackerLocation l, int snappedPosition) {
        return overlayFactory.addDirectionMarker(LocationConverter.toLatLng(l), snappedPosition, sourceState.gps.heading);
    }

    @Override
    protected MarkerOverlay createLabelMarker(String name, int id, TrackerLocation l) {

        // Labels sit at z-index 0, below the destination marker at 1 and the main marker at 2.
        MarkerOverlay o = overlayFactory.addLabelMarker(LocationConverter.toLatLng(l), name, id);

        o.setZIndex(0.0F);
        return o;
    }

    @Override
    protected void setMarkerClickListener(BaseOverlay.MarkerClickListener markerClickListener) {
        // The main marker's z-index is raised to 2 only here, when a click listener is attached.
        if (marker != null) {
            ((MarkerOverlay) marker).setClickListener(markerClickListener);
            ((MarkerOverlay) marker).setZIndex(2.0F);
        }
    }

    @Override
    protected MarkerOverlay createSnappedMarker(int snappedPosition, TrackerLocation l) {
        return overlayFactory.addSnappedMarker(LocationConverter.toLatLng(l), snappedPosition);
    }

    @Override
    protected MarkerOverlay createPositionMarker(int position, TrackerLocation l) {
        return overlayFactory.addPositionMarker(LocationConverter.toLatLng(l), position);
    }

    @Override
    protected MarkerOverlay createSnappedPositionMarker(int snappedPosition, TrackerLocation l) {
        return overlayFactory.addSnappedPositionMarker(LocationConverter.toLatLng(l), snappedPosition);
    }

    /**
     * Leaves labelMarker and the track lines in place; remove calls this method and then clears
     * those as well.
     */
    @Override
    protected void removeMarkers() {
        if (marker != null) {
            ((MarkerOverlay) marker).remove();
            marker = null;
        }
        removeHeadMarker();
        if (accuracyCircle != null) {
            ((CircleOverlay) accuracyCircle).remove();
            accuracyCircle = null;
        }
    }

    @Override
    public void hide() {
        if (marker != null) {
            ((MarkerOverlay) marker).setVisible(false);
        }
        if (labelMarker != null) {
            ((MarkerOverlay) labelMarker).setVisible(false);
        }
        if (destinationMarker != null) {
            ((MarkerOverlay) destinationMarker).setVisible(false);
        }
        if (accuracyCircle != null) {
            ((CircleOverlay) accuracyCircle).setVisible(false);
        }
        // Each track line is hidden one by one; show uses the same loop to make them visible
        // again.
        if (!trackLines.isEmpty()) {
            Iterator iterator = trackLines.iterator();
            while (iterator.hasNext()) {
                ((CircleShape) iterator.next()).setVisible(false);
            }
        }
    }

    /**
     * Rebuilds the label at the old label's position instead of renaming it in place, then hides
     * it unless the overlay is focused. labelMarker must already exist, because its position is
     * read first.
     */
    @Override
    public void rename(String newName, boolean isFocused) {
        LatLng position = ((MarkerOverlay) labelMarker).getPosition();

        ((MarkerOverlay) labelMarker).remove();
        labelMarker = createLabelMarker(newName, id, new TrackerLocation(position.p, position.q));
        if (!isFocused) {
            hideLabel();
        }
    }

    @Override
    public void hideLabel() {
        if (labelMarker != null) {
            ((MarkerOverlay) labelMarker).setVisible(false);
        }
    }

    @Override
    public void show() {
        if (marker != null) {
            ((MarkerOverlay) marker).setVisible(true);
        }
        if (labelMarker != null) {
            ((MarkerOverlay) labelMarker).setVisible(true);
        }
        if (destinationMarker != null) {
            ((MarkerOverlay) destinationMarker).setVisible(true);
        }
        if (accuracyCircle != null) {
            ((CircleOverlay) accuracyCircle).setVisible(true);
        }
        if (!trackLines.isEmpty()) {
            Iterator iterator = trackLines.iterator();
            while (iterator.hasNext()) {
                ((CircleShape) iterator.next()).setVisible(true);
            }
        }
    }

    /**
     * Any previous destination marker is removed first, so this field never holds more than one. A
     * new marker is created only when destinationVisible is Boolean.TRUE, and it uses the
     * overlay's click listener.
     */
    @Override
    public void showDestination(TrackPoint destination) {
        removeHeadMarker();
        if (destinationVisible == Boolean.TRUE) {
            destinationMarker = overlayFactory.addDestinationMarker(LocationConverter.toLatLng(destination), id);
            ((MarkerOverlay) destinationMarker).setClickListener(clickListener);
            ((MarkerOverlay) destinationMarker).setZIndex(1.0F);
        }
    }

    @Override
    public void remove() {
        removeMarkers();
        if (labelMarker != null) {
            ((MarkerOverlay) labelMarker).remove();
            labelMarker = null;
        }
        removeTrackLines();
    }
}
