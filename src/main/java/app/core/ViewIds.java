package app.core;

import com.elralix.xgps.client.app.R;

/**
 * View ids that app.core components and RouteDetailsActivity look up. The three literal ids keep
 * their values through res/values/public.xml (first_view, second_view, third_view).
 */
public abstract class ViewIds {

    public static final int FIRST_VIEW_ID = 2131362271;
    public static final int SECOND_VIEW_ID = 2131362762;
    public static final int THIRD_VIEW_ID = 2131362984;

    public static final int IDButtonSaveTask = R.id.IDButtonSaveTask;
    public static final int IDEmptyView = R.id.IDEmptyView;
    public static final int IDListSelectAssetCheckpoint = R.id.IDListSelectAssetCheckpoint;
    public static final int addressIcon = R.id.addressIcon;
    public static final int avatarImage = R.id.avatarImage;
    public static final int avatarInitials = R.id.avatarInitials;
    public static final int employeeName = R.id.employeeName;
    public static final int expandIcon = R.id.expandIcon;
    public static final int formCreated = R.id.formCreated;
    public static final int formDefaultIcon = R.id.formDefaultIcon;
    public static final int formLabel = R.id.formLabel;
    public static final int itemLabel = R.id.itemLabel;
    public static final int menuButton = R.id.menuButton;
    public static final int outputSwitch = R.id.outputSwitch;
    public static final int outputSwitchOff = R.id.outputSwitchOff;
    public static final int outputSwitchOn = R.id.outputSwitchOn;
    public static final int pickContactButton = R.id.pickContactButton;
    public static final int progressLayout = R.id.progressLayout;
    public static final int registerButton = R.id.registerButton;
    public static final int spinnerText = R.id.spinnerText;
    public static final int statusIcon = R.id.statusIcon;
    public static final int tagsLayout = R.id.tagsLayout;
    public static final int taskAddress = R.id.taskAddress;
    public static final int taskLabel = R.id.taskLabel;
    public static final int taskPeriod = R.id.taskPeriod;
    public static final int totalDistance = R.id.totalDistance;
    public static final int totalDistanceLayout = R.id.totalDistanceLayout;
    public static final int totalDuration = R.id.totalDuration;
    public static final int totalTracks = R.id.totalTracks;
    public static final int trackerLabel = R.id.trackerLabel;
    public static final int trackerRegisterAppEmail = R.id.trackerRegisterAppEmail;
    public static final int trackerRegisterAppPhone = R.id.trackerRegisterAppPhone;
}
