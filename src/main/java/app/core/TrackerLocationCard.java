/*
 * Shows a tracker's position in a card: coordinates, an optional address row, a compass direction,
 * and time and ignition labels. A menu and long presses copy the coordinates or address, and the
 * menu can also open the position in a maps app. The constructor builds a header whose menu clicks
 * come back to this card. bindViews stores the view binding, and onViewCreated wires the
 * long-click handlers. getBinding throws until bindViews has run. updateState stores the latest
 * GPS location and refreshes every view. setAddress only stores the address, which appears on the
 * next updateState.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elralix.android.client.app.entity.tracker.GpsData;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.entity.tracker.TrackerLocation;
import com.elralix.xgps.client.app.R;

/**
 * This card displays the tracker address, its heading direction and the tracker
 * location coordinates. Coordinates can be opened in a maps application from the menu.
 */

public final class TrackerLocationCard extends Card implements OnMenuItemClickListener {
    /**
     * Eight direction labels, one per 45-degree sector, indexed by directionLabel.
     */
    private static final int[] DIRECTION_RES = new int[]{
            R.string.direction_n,
            R.string.direction_ne,
            R.string.direction_e,
            R.string.direction_se,
            R.string.direction_s,
            R.string.direction_sw,
            R.string.direction_w,
            R.string.direction_nw,
    };

    /**
     * Stays null until bindViews runs.
     */
    private CardPositionBinding binding;
    /**
     * Latest location from updateState; null when the state has no gps data, in which case copying
     * and opening in maps do nothing.
     */
    private TrackerLocation location;
    private String address;

    public static final Companion Companion = new Companion(null);

    /**
     * Has no members; it exists only as the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public TrackerLocationCard(Context c, int sourceId, TrackerStore appData) {
        super(c, c.getString(R.string.location_title), R.layout.card_position, sourceId, appData);
        Intrinsics.checkNotNullParameter(c, "context");
        Intrinsics.checkNotNullParameter(appData, "appData");
        TextContent content = new TextContent(c);
        String string = c.getString(R.string.location_title);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.location_title)");
        content.setTitle(string);
        // Menu clicks are routed to onMenuItemClick on this card.
        content.setMenu(R.menu.tracker_position_card, this);
        setHeader(content);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    protected void bindViews(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "view");
        this.binding = CardPositionBinding.bind(rootView);
    }

    /**
     * checkNotNull throws if this is called before bindViews has stored a binding.
     */
    private CardPositionBinding getBinding() {
        CardPositionBinding cardBinding2 = this.binding;
        Intrinsics.checkNotNull(cardBinding2);
        return cardBinding2;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Items other than these two ids are ignored.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_copy_coordinates) {
            copyCoordinates();
        } else if (itemId == R.id.action_show_on_map) {
            openInMaps();
        }
    }

    private void updateAddressView() {
        // A null or empty address hides the whole address row.
        if (TextUtils.isEmpty(this.address)) {
            getBinding().addressLayout.setVisibility(View.GONE);
        } else {
            getBinding().addressLayout.setVisibility(View.VISIBLE);
            getBinding().addressText.setText(this.address);
        }
    }

    @Override
    protected void onViewCreated(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "view");
        super.onViewCreated(rootView);
        // The content layout is expected to have a LayoutTransition, since getLayoutTransition
        // returns null otherwise. Type 4 is CHANGING, so children resizing, such as the address
        // row showing or hiding, is animated. setStartDelay(1, 0) removes the delay for
        // CHANGE_DISAPPEARING.
        LayoutTransition transition = getBinding().contentLayout.getLayoutTransition();
        transition.enableTransitionType(4);
        transition.setStartDelay(1, 0);
        final TrackerLocationCard card = this;
        // Long presses copy the same text as the menu action.
        this.getBinding().coordinatesText.setOnLongClickListener(v -> onCoordinatesLongClick(card, v));
        getBinding().addressText.setOnLongClickListener(v -> onAddressLongClick(card, v));
    }

    /**
     * Returns true so the long click is consumed and no other handling follows.
     */
    private static boolean onCoordinatesLongClick(TrackerLocationCard this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.copyCoordinates();
        return true;
    }

    private static boolean onAddressLongClick(TrackerLocationCard this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.copyAddress();
        return true;
    }

    @Override
    protected void updateState(SourceState sourceState) {
        // A null state leaves every view as it was.
        if (sourceState == null) {
            return;
        }
        CardTimeUpdater.Companion cardTimeUpdaterCompanion = CardTimeUpdater.Companion;
        cardTimeUpdaterCompanion.bindGpsTime(getContext(), getAppData(), sourceState.gps, getBinding().timeLabel);
        cardTimeUpdaterCompanion.bindUpdateTime(sourceState, getContext(), getAppData(), getBinding().updateTimeLabel);
        cardTimeUpdaterCompanion.bindIgnitionEvents(sourceState.gps, getAppData(), getBinding().ignitionInfo.events);
        GpsData gpsData4 = sourceState.gps;
        // The location becomes null when gps is missing, which clears the coordinates to a dash.
        TrackerLocation trackerLocation2 = gpsData4 == null ? null : gpsData4.location;
        this.location = trackerLocation2;
        // Runs after the location is stored, because updateCoordinates reads this.location.
        updateCoordinates();
        updateAddressView();
        String sb2 = getText(R.string.direction) + ": " + directionLabel(sourceState);
        this.getBinding().directionText.setText(sb2);
    }

    /**
     * Returns a dash without gps. Otherwise it takes the heading modulo 360, divides by 45, rounds
     * and wraps with % 8. For example, 100 degrees gives 2.22, which rounds to index 2. 350
     * degrees gives 7.78, which rounds to 8 and wraps to index 0, the same label as 0 degrees.
     */
    private final String directionLabel(SourceState state) {
        int res;
        GpsData gps = state.gps;
        if (gps == null) {
            return " — ";
        }
        double heading = ((double) gps.heading) % 360.0d;
        int index = MathKt.roundToInt(heading / 45.0d) % 8;
        res = DIRECTION_RES[index];
        return getText(res).toString();
    }

    private final void updateCoordinates() {
        String baseLabel;
        TextView textView = getBinding().coordinatesText;
        TrackerLocation trackerLocation = this.location;
        // A missing location, or a null result from getCoordinatesString, shows a dash. Display
        // passes false here, while copying passes true.
        if (trackerLocation == null || (baseLabel = trackerLocation.getCoordinatesString(getContext(), false)) == null) {
            baseLabel = " — ";
        }
        textView.setText(baseLabel);
    }

    public final void setAddress(String address) {
        // Only stores the value; the address row changes on the next updateState.
        this.address = address;
    }

    private final void openInMaps() {
        if (this.location == null) {
            return;
        }
        // The tracker label is added to the query only when findTracker finds this tracker.
        TrackerInfo info = getAppData().findTracker(getTrackerId());
        StringBuilder stringBuilder = new StringBuilder();
        TrackerLocation trackerLocation = this.location;
        Intrinsics.checkNotNull(trackerLocation);
        // The query text reads lat, lng followed by the optional label in parentheses, e.g. "52.5,
        // 13.4(Car)".
        stringBuilder.append(trackerLocation.lat);
        stringBuilder.append(", ");
        TrackerLocation trackerLocation2 = this.location;
        Intrinsics.checkNotNull(trackerLocation2);
        stringBuilder.append(trackerLocation2.lng);
        if (info != null) {
            stringBuilder.append("(");
            stringBuilder.append(info.label);
            stringBuilder.append(")");
        }
        // A geo URI with a q parameter asks a maps app to search for that text;
        // appendQueryParameter encodes it.
        Uri.Builder buildUpon = Uri.parse("geo:0,0").buildUpon();
        buildUpon.appendQueryParameter("q", stringBuilder.toString());
        Uri uri = buildUpon.build();
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // resolveActivity prevents an ActivityNotFoundException when no app handles geo URIs.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.noMapsActivity, Toast.LENGTH_LONG).show();
        }
    }

    private final void copyAddress() {
        // Copies whatever the address view currently shows, using it as both the clip label and
        // the clip text.
        Object systemService = getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardManager clipboardManager = (ClipboardManager) systemService;
        CharSequence text = getBinding().addressText.getText();
        ClipData clipData = ClipData.newPlainText(text, getBinding().addressText.getText());
        // If no clipboard service is returned, nothing is copied and no toast appears.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getContext(), R.string.position_address_copied, Toast.LENGTH_LONG).show();
        }
    }

    private final void copyCoordinates() {
        Object systemService = getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardManager clipboardManager = (ClipboardManager) systemService;
        TrackerLocation trackerLocation = this.location;
        // Without a location, nothing is copied and no toast appears.
        if (trackerLocation == null) {
            return;
        }
        // Calls getCoordinatesString with true, unlike the false used for display.
        String coordinatesString = trackerLocation.getCoordinatesString(getContext(), true);
        ClipData clipData = ClipData.newPlainText(coordinatesString, coordinatesString);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getContext(), R.string.position_coords_copied, Toast.LENGTH_LONG).show();
        }
    }
}
