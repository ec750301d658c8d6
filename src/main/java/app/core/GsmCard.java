/*
 * Renders a card of GSM network details from tracker state. bindViews stores the view binding
 * first. Each later updateState call takes the gsm section of the state and fills in signal level
 * and icon, operator name, roaming icon visibility and last-update time. When a piece of data is
 * missing, its slot shows a dash or is left blank. A null state leaves every view as it was.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elralix.android.client.app.entity.tracker.GsmData;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

public final class GsmCard extends Card {
   /**
    * Null until bindViews runs; requireBinding turns a premature access into an exception.
    */
   private GsmCardBinding binding;
   public GsmCard(Context context, int pos, TrackerStore appData) {
      super(context, context.getString(R.string.gsm_card_label), R.layout.card_gsm, pos, appData);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(appData, "appData");
   }

   /**
    * Throws when called before bindViews has set the binding, so updateState must come after
    * bindViews.
    */
   private final GsmCardBinding requireBinding() {
      GsmCardBinding binding = this.binding;
      Intrinsics.checkNotNull(binding);
      return binding;
   }

   private final void bindOperator(GsmData gsmData) {
      requireBinding().operatorLabel.setText(getContext().getText(R.string.gsm_operator_label));
      TextView operatorValue = requireBinding().operatorValue;
      String text;
      if (gsmData != null && !StringHelper.isNullOrEmpty(gsmData.networkName)) {
         String networkName = gsmData.networkName;
         Intrinsics.checkNotNullExpressionValue(networkName, "gsmData.networkName");
         // Collapses doubled quote pairs in the network name, so a name stored as ""Op"" is shown
         // as "Op"; a null or empty name falls to the dash branch.
         text = StringsKt.replace(networkName, "\"\"", "\"", false);
      } else {
         text = " — ";
      }

      operatorValue.setText(text);
   }

   private final void bindRoaming(GsmData gsmData) {
      int visibility;
      // Only an explicit TRUE shows the icon; a null roaming flag hides it just like false.
      if (gsmData != null && Intrinsics.areEqual(gsmData.roaming, Boolean.TRUE)) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      requireBinding().roamingIcon.setVisibility(visibility);
   }

   private final void bindSignal(GsmData gsmData) {
      requireBinding().signalLabel.setText(getContext().getText(R.string.signal_level_label));
      // With no level, only the text becomes a dash and the signal icon keeps whatever it showed
      // before.
      if ((gsmData != null ? gsmData.signalLevel : null) == null) {
         requireBinding().signalValue.setText(" — ");
      } else {
         // The level fills the percent string resource, and its integer part selects the icon.
         requireBinding().signalValue.setText(this.formatString(R.string.value_in_percent, gsmData.signalLevel));
         CardTimeUpdater.Companion companion = CardTimeUpdater.Companion;
         AppCompatImageView signalIcon = requireBinding().signalIcon;
         Intrinsics.checkNotNullExpressionValue(signalIcon, "b.signalIcon");
         Number signalLevel = gsmData.signalLevel;
         Intrinsics.checkNotNullExpressionValue(signalLevel, "gsmData.signalLevel");
         companion.setSignalIcon(signalIcon, signalLevel.intValue());
      }
   }

   private final void bindUpdated(GsmData gsmData) {
      if ((gsmData != null ? gsmData.updated : null) == null) {
         // A missing update time clears the text so a stale time is not left on screen.
         requireBinding().updated.updatedValue.setText("");
      } else {
         CardTimeUpdater.Companion.setUpdatedTime(this.getAppData(), requireBinding().updated.updatedValue, gsmData.updated);
      }
   }

   @Override
   public int getViewType() {
      return 2;
   }

   @Override
   protected void bindViews(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      this.binding = GsmCardBinding.bind(view);
   }

   @Override
   protected void updateState(SourceState state) {
      // A null state skips all four binders, so previously shown values remain.
      if (state == null) {
      } else {
         GsmData gsmData = state.gsm;
         this.bindSignal(gsmData);
         this.bindOperator(gsmData);
         this.bindRoaming(gsmData);
         this.bindUpdated(gsmData);
      }
   }
}
