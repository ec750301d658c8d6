/*
 * Binds an optional text header onto a CardView. setHeader stores the header, and bindCardView
 * fills in the title and shows or hides the options-menu button with its popup. When no header is
 * set, bindCardView hides the whole header area instead. Background color and elevation are only
 * stored by their setters and reach a card when the matching apply method is called. Subclasses
 * supply the view type, and the layout resource is held for callers.
 */
package app.core;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.elralix.xgps.client.app.R;

public abstract class CardHeaderBinder {

    private float elevation;
    /**
     * Color resource id; the default 0 means no color was set.
     */
    private int backgroundColor;

    private final Context context;
    private final int layoutRes;

    private TextContent header;

    public CardHeaderBinder(Context context, int layoutRes) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * Builds the popup against the menu button if the header has none yet, then shows whatever
     * popup the header holds afterwards. If none exists even then, the click does nothing.
     */
    private static final void showOptionsMenu(TextContent header, View menuButton, View anchor) {
        Intrinsics.checkNotNullParameter(header, "$this_run");
        if (header.getPopupMenu() == null) {
            Intrinsics.checkNotNullExpressionValue(menuButton, "optionsMenuButton");
            header.initPopupMenu(menuButton);
        }
        PopupMenu menu = header.getPopupMenu();
        if (menu != null) {
            menu.show();
        }
    }

    public final void setHeader(TextContent textContent) {
        Intrinsics.checkNotNullParameter(textContent, "newCardHeader");
        this.header = textContent;
    }

    public final void applyBackgroundColor(CardView cardView) {

        Intrinsics.checkNotNullParameter(cardView, "cardView");

        // A zero id leaves the card's current background untouched; any other value is resolved as
        // a color resource through the stored context.
        if (this.backgroundColor != 0) {

            cardView.setCardBackgroundColor(ContextCompat.getColor(this.context, this.backgroundColor));

        }
    }

    public final TextContent getHeader() {
        return this.header;
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getLayoutRes() {
        return this.layoutRes;
    }

    public abstract int getViewType();

    /**
     * Rebinds to the card the header remembered from an earlier bindCardView. If the header has
     * never been bound to a card, the not-null check throws.
     */
    public final void bindHeader() {
        TextContent header = this.header;
        if (header != null) {
            Intrinsics.checkNotNull(header);
            CardView cardView = header.getCardView();
            Intrinsics.checkNotNull(cardView);
            this.bindCardView(cardView);
        }
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public final void bindCardView(CardView cardView) {

        Intrinsics.checkNotNullParameter(cardView, "cardView");

        TextView titleView = cardView.findViewById(R.id.cardTitle);

        // The field is read once into a local, so the click lambda keeps this header even if
        // setHeader later replaces the field.
        final TextContent header = this.header;

        if (header != null) {

            // Remembering the card lets bindHeader rebind later without being handed the view.
            header.setCardView(cardView);

            titleView.setText(header.getTitle());

            //** MENU
            final View menuButton = cardView.findViewById(R.id.menuButton);
            // The popup is built eagerly here, so the click handler rebuilds it only if it is
            // still missing. INVISIBLE rather than GONE keeps the button's space, so the title's
            // position does not change.
            if (header.hasOptionsMenu()) {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(v -> showOptionsMenu(header, menuButton, v));
                Intrinsics.checkNotNullExpressionValue(menuButton, "optionsMenuButton");
                header.initPopupMenu(menuButton);
            } else {
                menuButton.setVisibility(View.INVISIBLE);
            }
        }

        // Without a header, the header section is taken out of layout, and the title and menu
        // button are left as they were.
        if (this.header == null) {
            cardView.findViewById(R.id.cardHeader).setVisibility(View.GONE);
        }
    }

    /**
     * Applies only the stored elevation, which is 0f until setElevation is called.
     */
    public void applyElevation(CardView cardView, View view) {
        Intrinsics.checkNotNullParameter(cardView, "cardView");
        Intrinsics.checkNotNullParameter(view, "view");
        cardView.setCardElevation(this.elevation);
    }
}
