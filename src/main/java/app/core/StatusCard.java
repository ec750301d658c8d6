/*
 * Card that shows a tracker's status in a spinner and, below it, who last changed the status and
 * when. Once the card view is ready, it builds the spinner adapter, fills it with the status list
 * and selects the current status, adding a blank first entry when the current status isn't in the
 * list. Selections made by the user go to the activity's assignStatus. Selections made in code
 * detach the listener and re-attach it on a later post, so they aren't reported. refresh
 * re-applies the selection and updates the change text.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.elralix.android.client.app.api.tracker.status.TrackerStatusResponse;
import com.elralix.android.client.app.ui.other.NewDetailsActivity;
import com.elralix.android.commons.entity.status.Status;
import com.elralix.android.commons.entity.status.StatusChangeOrigin;
import com.elralix.xgps.client.app.R;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public final class StatusCard extends BaseCardView implements AdapterView.OnItemSelectedListener {
  private final NewDetailsActivity activity;
  /**
   * Null until onCardViewReady runs, and updateStatuses does nothing before then.
   */
  private StatusSpinnerAdapter adapter;
  /**
   * Set in bindView; getBinding's checkNotNull throws if the binding is read before that.
   */
  private CardStatusBinding binding;
  private final boolean editable;
  private final List<Status> statusList;
  private final TrackerStatusResponse trackerStatus;

  public StatusCard(final NewDetailsActivity ctx, int index, TrackerStatusResponse trackerStatusResponse, boolean editable, List<Status> list) {
    super(ctx, R.layout.card_status, index, ctx.getString(R.string.status_card_label));
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(trackerStatusResponse, "trackerStatusResponse");
    Intrinsics.checkNotNullParameter(list, "statusList");
    this.activity = ctx;
    this.trackerStatus = trackerStatusResponse;
    this.editable = editable;
    this.statusList = list;
  }

  private final CardStatusBinding getBinding() {
    CardStatusBinding viewBinding = this.binding;
    Intrinsics.checkNotNull(viewBinding);
    return viewBinding;
  }

  /**
   * True only when the tracker has a current status that equals an entry of statusList, since
   * indexOf compares with equals.
   */
  private final boolean hasCurrentStatus() {
    Status currentStatus = trackerStatus.currentStatus;
    return (currentStatus != null) && statusList.indexOf(currentStatus) != -1;
  }

  /**
   * Runs from the post queued in selectStatus to restore the listener after a selection made in
   * code.
   */
  private static final void registerSpinnerListener(StatusCard statusCard) {
    Intrinsics.checkNotNullParameter(statusCard, "this$0");
    statusCard.getBinding().statusSpinner.setOnItemSelectedListener(statusCard);
  }

  @Override
  public int getViewType() {
    return 9;
  }

  @Override
  protected void bindView(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    binding = CardStatusBinding.bind(view);
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
    Intrinsics.checkNotNullParameter(view, "view");
    StatusSpinnerAdapter statusSpinnerAdapter = adapter;
    Intrinsics.checkNotNull(statusSpinnerAdapter);
    // Position i indexes the adapter, which may begin with the blank Status; choosing that entry
    // passes the blank Status to assignStatus.
    Status status = (Status) statusSpinnerAdapter.getItem(i);
    NewDetailsActivity newDetailsActivity = activity;
    Intrinsics.checkNotNullExpressionValue(status, "newStatus");
    newDetailsActivity.assignStatus(status);
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }

  @Override
  protected void onCardViewReady(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onCardViewReady(view);
    adapter = new StatusSpinnerAdapter(activity, R.layout.view_status_item, R.id.statusText, R.id.statusIcon);
    StatusSpinnerAdapter statusSpinnerAdapter = adapter;
    Intrinsics.checkNotNull(statusSpinnerAdapter);
    statusSpinnerAdapter.setDropDownResource(R.layout.view_status_dropdown_item);
    getBinding().statusSpinner.setAdapter(adapter);
    updateStatuses(statusList);
    // A read-only card disables the spinner and removes its background.
    if (!editable) {
      getBinding().statusSpinner.setEnabled(false);
      getBinding().statusSpinner.setBackgroundResource(0);
    }
    getBinding().statusSpinner.setOnItemSelectedListener(this);
  }

  @Override
  protected void refresh() {
    // If the current status is missing from the list, the adapter is rebuilt, which selects the
    // blank entry; otherwise only the selection moves.
    if (!hasCurrentStatus()) {
      updateStatuses(statusList);
    } else {
      selectStatus(trackerStatus.currentStatus);
    }
    // With no recorded change, the change text is hidden and nothing else is updated.
    if (trackerStatus.lastChange == null) {
      getBinding().statusChangeText.setVisibility(View.GONE);
      return;
    }
    getBinding().statusChangeText.setVisibility(View.VISIBLE);
    Context context = activity;
    int id = R.string.changed_by;
    Object[] formatArgs = new Object[1];
    StatusChangeOrigin changeOrigin = trackerStatus.lastChange.origin;
    // Any origin other than employee is shown with the supervisor wording.
    int origin = changeOrigin == StatusChangeOrigin.employee ? R.string.by_employee : R.string.by_supervisor;
    formatArgs[0] = context.getString(origin);
    Intrinsics.checkNotNullExpressionValue(formatArgs[0], "ctx.getString(\n         \u2026_supervisor\n            )");
    String format = activity.getString(id, formatArgs);
    Intrinsics.checkNotNullExpressionValue(format, "ctx.getString(R.string.changed_by, originString)");
    CardTimeUpdater.Companion.update(format, getBinding().statusChangeText, trackerStatus.lastChange.changed, new DateTime());
  }

  public final void selectStatus(Status status) {
    // A null status selects position 0, which is the blank entry that updateStatuses inserts in
    // that case.
    int position = 0;
    if (status == null) {
      position = 0;
    } else {
      StatusSpinnerAdapter statusSpinnerAdapter = adapter;
      Intrinsics.checkNotNull(statusSpinnerAdapter);
      position = statusSpinnerAdapter.getPosition(status);
    }
    // The listener is detached so that selecting programmatically doesn't report a change.
    getBinding().statusSpinner.setOnItemSelectedListener(null);
    // Passing false turns off the selection animation.
    getBinding().statusSpinner.setSelection(position, false);
    // The listener is re-attached after a post, not at once, so it stays detached while the new
    // selection is applied.
    getBinding().statusSpinner.post(() -> {registerSpinnerListener(this);});
  }

  /**
   * Rebuilds the adapter from list, but the membership check in hasCurrentStatus uses the
   * statusList field. Example: if the current status is absent, a blank Status goes in at 0 and
   * position 0 is selected; if it is present, its own position is selected.
   */
  public final void updateStatuses(List<Status> list) {
    if (adapter == null) {
      return;
    }
    StatusSpinnerAdapter statusSpinnerAdapter = adapter;
    Intrinsics.checkNotNull(statusSpinnerAdapter);
    statusSpinnerAdapter.clear();
    StatusSpinnerAdapter statusSpinnerAdapter2 = adapter;
    Intrinsics.checkNotNull(statusSpinnerAdapter2);
    statusSpinnerAdapter2.addAll((Collection<? extends Status>) list);
    if (!hasCurrentStatus()) {
      StatusSpinnerAdapter statusSpinnerAdapter3 = adapter;
      Intrinsics.checkNotNull(statusSpinnerAdapter3);
      statusSpinnerAdapter3.insert(new Status(), 0);
      selectStatus(null);
    } else {
      selectStatus(trackerStatus.currentStatus);
    }
    StatusSpinnerAdapter statusSpinnerAdapter4 = adapter;
    Intrinsics.checkNotNull(statusSpinnerAdapter4);
    statusSpinnerAdapter4.notifyDataSetChanged();
  }
}
