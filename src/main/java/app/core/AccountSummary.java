/*
 * Builds the account text: the account id line, with the balance in the store's currency appended
 * when the store has no master user. The public getter only delegates to the private builder.
 */
package app.core;

import android.content.Context;

import com.elralix.xgps.client.app.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class AccountSummary {

    public static final String getAccountText(TrackerStore store, Context ctx) {
        return buildAccountText(store, ctx);
    }

    private static final String buildAccountText(TrackerStore store, Context ctx) {
        String accountText = ctx.getString(R.string.account_id, store.getUserInfo().id);
        Intrinsics.checkNotNullExpressionValue(accountText, "ctx.getString(R.string.a\u2026_id, appData.userInfo.id)");
        if (store.getMasterUser() != null) {
            return accountText;
        } else {
            // The balance text is joined straight onto the id text; no separator is added here.
            String balanceText = ctx.getString(R.string.balance_details, UnitFormatter.formatCurrency(store.getUserInfo().balance, store.getCurrency(), ctx));
            return accountText + balanceText;
        }
    }
}
