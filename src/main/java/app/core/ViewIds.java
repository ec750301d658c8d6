/*
 * Constant holder for view ids: three fixed integer literals and a long list of aliases that copy
 * the matching R.id field under the same name. The class is abstract and has only static fields,
 * so it is used without instances, and code can refer to these names instead of R.id.
 */
package app.core;

import com.elralix.xgps.client.app.R;

/**
 * View ids that the ui screens, app.core components and RouteDetailsActivity look up. The three
 * literal ids keep their values through res/values/public.xml (first_view, second_view, third_view).
 */
public abstract class ViewIds {

    /**
     * These three are literal compile-time constants, so their values are fixed in this class, do
     * not follow regeneration of R, and can appear in switch case labels. The aliases below take
     * whatever value R.id holds.
     */
    public static final int FIRST_VIEW_ID = 2131362271;
    public static final int SECOND_VIEW_ID = 2131362762;
    public static final int THIRD_VIEW_ID = 2131362984;

    /**
     * Each alias keeps the exact R.id name, including the ID-prefixed ones, so removing or
     * renaming a view id in the resources makes this class fail to compile until the alias is
     * changed to match. Aliases run in case-sensitive ASCII order of name, upper-case names first,
     * and a duplicate name would also fail to compile.
     */
    public static final int IDButtonSaveTask = R.id.IDButtonSaveTask;
    public static final int IDEmptyView = R.id.IDEmptyView;
    public static final int IDListSelectAssetCheckpoint = R.id.IDListSelectAssetCheckpoint;
    public static final int addressErrorText = R.id.addressErrorText;
    public static final int addressIcon = R.id.addressIcon;
    public static final int addressText = R.id.addressText;
    public static final int avatarImage = R.id.avatarImage;
    public static final int avatarInitials = R.id.avatarInitials;
    public static final int calendarIcon = R.id.calendarIcon;
    public static final int countText = R.id.countText;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int employeeName = R.id.employeeName;
    public static final int emptyText = R.id.emptyText;
    public static final int emptyView = R.id.emptyView;
    public static final int expandIcon = R.id.expandIcon;
    public static final int fabAdd = R.id.fabAdd;
    public static final int fabAddRoute = R.id.fabAddRoute;
    public static final int fabAddTask = R.id.fabAddTask;
    public static final int fabOverlay = R.id.fabOverlay;
    public static final int fieldError = R.id.fieldError;
    public static final int fieldIcon = R.id.fieldIcon;
    public static final int fieldLabel = R.id.fieldLabel;
    public static final int fieldText = R.id.fieldText;
    public static final int fieldValue = R.id.fieldValue;
    public static final int filterButton = R.id.filterButton;
    public static final int formCreated = R.id.formCreated;
    public static final int formDefaultIcon = R.id.formDefaultIcon;
    public static final int formLabel = R.id.formLabel;
    public static final int fsmDivider = R.id.fsmDivider;
    public static final int fsmSubtitle = R.id.fsmSubtitle;
    public static final int fsmTitle = R.id.fsmTitle;
    public static final int itemLabel = R.id.itemLabel;
    public static final int labelText = R.id.labelText;
    public static final int loginButton = R.id.loginButton;
    public static final int markerIcon = R.id.markerIcon;
    public static final int menuButton = R.id.menuButton;
    public static final int outputLabel = R.id.outputLabel;
    public static final int outputSwitch = R.id.outputSwitch;
    public static final int outputSwitchOff = R.id.outputSwitchOff;
    public static final int outputSwitchOn = R.id.outputSwitchOn;
    public static final int periodSpinner = R.id.periodSpinner;
    public static final int periodText = R.id.periodText;
    public static final int photoButton = R.id.photoButton;
    public static final int pickContactButton = R.id.pickContactButton;
    public static final int progressBar = R.id.progressBar;
    public static final int progressLayout = R.id.progressLayout;
    public static final int recyclerView = R.id.recyclerView;
    public static final int registerButton = R.id.registerButton;
    public static final int registerDescription = R.id.registerDescription;
    public static final int registerScroll = R.id.registerScroll;
    public static final int registerTabs = R.id.registerTabs;
    public static final int removeButton = R.id.removeButton;
    public static final int scanButton = R.id.scanButton;
    public static final int serviceButton = R.id.serviceButton;
    public static final int spinnerText = R.id.spinnerText;
    public static final int startDateErrorText = R.id.startDateErrorText;
    public static final int statusIcon = R.id.statusIcon;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int tagsContainer = R.id.tagsContainer;
    public static final int tagsDropdownButton = R.id.tagsDropdownButton;
    public static final int tagsEditLayout = R.id.tagsEditLayout;
    public static final int tagsInput = R.id.tagsInput;
    public static final int tagsLayout = R.id.tagsLayout;
    public static final int taskAddress = R.id.taskAddress;
    public static final int taskLabel = R.id.taskLabel;
    public static final int taskList = R.id.taskList;
    public static final int taskPeriod = R.id.taskPeriod;
    public static final int totalDistance = R.id.totalDistance;
    public static final int totalDistanceLayout = R.id.totalDistanceLayout;
    public static final int totalDuration = R.id.totalDuration;
    public static final int totalTracks = R.id.totalTracks;
    public static final int trackerLabel = R.id.trackerLabel;
    public static final int trackerList = R.id.trackerList;
    public static final int trackerRegisterAppButton = R.id.trackerRegisterAppButton;
    public static final int trackerRegisterAppEmail = R.id.trackerRegisterAppEmail;
    public static final int trackerRegisterAppName = R.id.trackerRegisterAppName;
    public static final int trackerRegisterAppPhone = R.id.trackerRegisterAppPhone;
    public static final int trackerRegisterHardwareButton = R.id.trackerRegisterHardwareButton;
    public static final int trackerRegisterHardwareImei = R.id.trackerRegisterHardwareImei;
    public static final int trackerRegisterHardwareName = R.id.trackerRegisterHardwareName;
    public static final int trackerRegisterWebButton = R.id.trackerRegisterWebButton;
    public static final int trackerStatePanel = R.id.trackerStatePanel;
    public static final int trackerTypeButton = R.id.trackerTypeButton;
    public static final int transactionList = R.id.transactionList;
    public static final int viewStatus = R.id.viewStatus;
}
