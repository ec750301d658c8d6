/*
 * Reaches the account screen as a user does. AppRun logs in, starts LaunchActivity, follows it to
 * MapActivity, waits for its data, clicks the drawer's account row and follows on to
 * AccountActivity. One test checks the profile and balance texts, then switches the period spinner
 * between a period with two transactions and one with none. The other uses the menu to open
 * settings and to log out through a confirmation dialog, then checks that the server rejects the
 * old session hash.
 */
package com.elralix.android.client.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.entity.billing.TransactionEntity;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.other.AccountActivity;
import com.elralix.android.client.app.ui.other.SettingsActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The account screen from the map drawer's row: profile, balance, the transactions of the chosen
 * period, and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * AppRun starts the server and stores its URL before each test, and after it waits for pending
     * requests before stopping the server.
     */
    @Rule
    public AppRun run = new AppRun();

    /** The map from the stored session, then the drawer's "Account" row. */
    private AccountActivity open() {
        // Notifications were allowed before, so the map asks for nothing.
        shadowOf((android.app.Application) run.context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        // The map is read through run.current() inside the condition because AppRun follows a
        // recreated activity; a reference held from before could be stale.
        run.waitUntil(() -> run.<MapActivity>current().getAppData().isReady());
        MapActivity map = run.current();
        run.clickDrawerRow(map, R.string.drawer_account);
        AccountActivity account = run.next(map, AccountActivity.class);
        run.waitUntil(() -> account.getAppData().isReady());
        return account;
    }

    /** Lets the window draw a few frames: the period list reports its choice when laid out. */
    private static void frames() {
        // idleFor moves the looper clock forward by 100 ms, so delayed posts run too, unlike a
        // plain idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void profileBalanceAndTheTransactionsOfThePeriod() throws Exception {
        // login must come first: it stores the sessionHash that lets LaunchActivity go straight to
        // the map.
        run.login();
        AccountActivity account = open();
        // The profile texts are filled only when the answer arrives, so the checks wait for the
        // title.
        run.waitUntil(() -> !text(account, R.id.accountTitle).isEmpty());
        assertEquals("Demo User", text(account, R.id.accountTitle));
        assertEquals("Email: demo@example.com", text(account, R.id.accountEmail));
        assertEquals("Balance: 125.50 EUR", text(account, R.id.accountBalance));
        assertEquals("Bonus: 10.00 EUR", text(account, R.id.accountBonus));

        Spinner period = account.findViewById(R.id.period_spinner);
        StickyListHeadersListView list = account.findViewById(R.id.transactionList);
        View none = account.findViewById(R.id.emptyText);
        frames(); // the first period loads; the list is disabled until it has
        // settle advances the clock in 50 ms steps until the spinner is enabled, which happens
        // once the first period's transactions have loaded.
        run.settle(period::isEnabled);
        // Index 1 is a period with two transactions at the server; the first one's description is
        // checked below.
        period.setSelection(1);
        frames();
        // The list is read only once it holds exactly two rows; then the empty text must be
        // hidden.
        run.settle(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Tariff Video Pro", ((TransactionEntity) list.getAdapter().getItem(0)).getDescription());
        // picture writes a file only when the screens.dir property is set; otherwise it does
        // nothing.
        run.picture(account, "account");
        // The last week has no transactions at the stand-in.
        period.setSelection(0);
        frames();
        // With zero rows the empty text must show instead of the list.
        run.settle(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, none.getVisibility());
    }
    @Test
    public void menuOpensSettingsAndLogsOutAfterConfirming() throws Exception {
        String hash = run.login();
        AccountActivity account = open();
        assertTrue(shadowOf(account).clickMenuItem(R.id.settingsButtonAccount));
        // next checks that the started intent targets SettingsActivity and starts it. The account
        // screen is still the one whose menu is clicked next.
        run.next(account, SettingsActivity.class);

        assertTrue(shadowOf(account).clickMenuItem(R.id.exitButtonAccount));
        // Logout does not happen on the click: a MaterialDialog asks first, and its text must
        // match the resource.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(account.getString(R.string.accountLogoutDialogText), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The logout answer arrives off the main thread, so the test waits until the account
        // screen has started another activity.
        run.waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        run.next(account, LaunchActivity.class);
        // The stand-in no longer knows the session.
        assertTrue(!run.post("tracker/list", "hash", hash).startsWith("200"));
    }
}
