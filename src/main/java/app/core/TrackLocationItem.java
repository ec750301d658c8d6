/*
 * Map item for one track point. The constructor converts the location, draws it on the map with an
 * optional accuracy value and creates its numbered marker.
 */
package app.core;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.elralix.android.client.app.entity.track.SingleReportTrackInfo;
import com.elralix.android.client.app.entity.tracker.TrackerLocation;

class TrackLocationItem extends TrackMapItem implements TrackOverlay {

    private final int sequence;
    protected final LatLng location;

    TrackLocationItem(TrackMapPresenter presenter, SingleReportTrackInfo trackInfo, TrackerLocation location, int sequence) {
        this.sequence = sequence;
        this.location = TrackMapPresenter.toLatLng(location);
        // Accuracy is passed only when gsmLbs is set and precision is at least 66, otherwise null;
        // for example, precision 50 is dropped.
        Integer precision2 = (!trackInfo.gsmLbs || trackInfo.precision < 66) ? null : trackInfo.precision;
        addToMap(presenter, this.location, precision2);
        this.marker = presenter.createMarker(this.location, sequence, trackInfo.startAddress, trackInfo.startDate);
    }

    @Override
    public int getSequence() {
        return this.sequence;
    }
}
