/*
 * Builds a card with an optional text-title header and an elevation of 3 dp converted to pixels.
 * When the base class calls applyElevation, the card logs and then runs the subclass hooks in a
 * fixed order: bindView, then onCardViewReady, then refresh. Because of that order, refresh can
 * use views that bindView set up.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import java.util.Arrays;

public abstract class BaseCardView extends CardHeaderBinder {
    private final int cornerRadius;

    protected abstract void bindView(View view);

    protected abstract void refresh();

    public BaseCardView(Context context, int layoutId, int cornerRadius, String headerText) {
        super(context, layoutId);
        Intrinsics.checkNotNull(context);
        this.cornerRadius = cornerRadius;
        // A null or empty header text leaves the card without a header.
        if (headerText != null && headerText.length() > 0) {
            TextContent textContent = new TextContent(context);
            textContent.setTitle(headerText);
            setHeader(textContent);
        }
        setElevation(DeviceUtils.dpToPx(3.0f, context));
    }

    protected final int getCornerRadius() {
        return this.cornerRadius;
    }

    protected void onCardViewReady(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    protected final CharSequence getFormattedText(int resId, Object... args) {
        Intrinsics.checkNotNullParameter(args, "args");
        // The varargs are copied into a new array before they go to the formatter.
        return DisplayFormatter.formatResource(getContext(), resId, Arrays.copyOf(args, args.length));
    }

    @Override
    public void applyElevation(CardView cardView, View view) {
        Intrinsics.checkNotNullParameter(cardView, "cardView");
        Intrinsics.checkNotNullParameter(view, "view");
        super.applyElevation(cardView, view);
        String logMessage = "Re-initializing card view";
        Logger.log(logMessage);
        bindView(view);
        onCardViewReady(view);
        refresh();
    }
}
