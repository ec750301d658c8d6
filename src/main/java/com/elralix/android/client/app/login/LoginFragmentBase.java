/*
 * Shared base for the login and signup fragments. It owns a SpiceManager bound to ApiSpiceService,
 * started in onStart, and passes loading state to a LoadingListener that subclasses assign in
 * onAttach. It also offers toast helpers and opens the tutorial URL from resources in a browser.
 */
package com.elralix.android.client.app.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import butterknife.OnClick;
import butterknife.Optional;

import com.elralix.android.client.app.api.ApiSpiceService;
import com.elralix.xgps.client.app.R;
import com.octo.android.robospice.SpiceManager;

public class LoginFragmentBase extends Fragment {

    protected LoadingListener loadingListener;

    /**
     * Created with the fragment and started in onStart, so subclasses execute requests only after
     * onStart.
     */
    protected final SpiceManager spiceManager = new SpiceManager(ApiSpiceService.class);

    protected void showToast(int message) {
        showToast(getString(message));
    }

    protected void showToast(CharSequence message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public static void openTutorial(Context c) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.tutorial_url)));
        c.startActivity(browserIntent);
    }

    @Optional
    @OnClick(R.id.login_tutorial)
    protected void tutorialButtonClick() {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
            openTutorial(activity);
        }
    }

    /**
     * Both loading helpers do nothing while no listener has been assigned.
     */
    protected void setLoading(boolean loading) {
        if (loadingListener != null) loadingListener.onLoadingChanged(loading);
    }

    protected void showLoading() {
        setLoading(true);
    }

    protected void hideLoading() {
        if (loadingListener != null) loadingListener.onLoadingFinished();
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

}
