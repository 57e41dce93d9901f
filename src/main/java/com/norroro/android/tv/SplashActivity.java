package com.norroro.android.tv;

import android.content.Intent;
import android.os.Bundle;

import com.norroro.android.shared.MyApplication;
import com.norroro.android.shared.ui.StorageUnavailableActivity;

import unnamed.BaseActivity;
import unnamed.SharedPreferencesStorage;
import unnamed.UnsupportedReason;
import unnamed.kr;
import unnamed.lb;
import unnamed.na0;

public final class SplashActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The storage check comes first, because every later branch reads the repository.
        if (!getMyApplication().isStorageAvailable()) {
            startActivity(new Intent(this, StorageUnavailableActivity.class));
            finish();
            return;
        }
        MyApplication application = getMyApplication();
        UnsupportedReason reason;
        // The order matters: a true result from kr.w wins over everything else, and a missing
        // Google Play Services check wins over isNotSupportedDevice.
        if (kr.w(application, application)) {
            reason = UnsupportedReason.WRONG_FORM_FACTOR;
        } else {
            boolean hasGooglePlayServices = application.hasGooglePlayServices();
            application.isAmazonDevice();
            if (!hasGooglePlayServices) {
                reason = UnsupportedReason.INCOMPATIBLE_STORE;
            } else if (application.isNotSupportedDevice()) {
                reason = UnsupportedReason.UNSUPPORTED_DEVICE;
            } else {
                reason = null;
            }
        }
        if (reason != null) {
            switch (reason) {
                case WRONG_FORM_FACTOR:
                case INCOMPATIBLE_STORE:
                case UNSUPPORTED_DEVICE:
                    startActivity(new Intent(this, NotSupportActivity.class));
                    finish();
                    return;
                default:
                    throw new lb();
            }
        } else {
            // A logged-in user whose device is not allowed goes to the same unsupported screen.
            // deviceAllowed counts as true when it was never stored.
            if (getRepository().localStore.getSession().isLoggedIn()
                    && !((SharedPreferencesStorage) getRepository().localStore.settings).preferences.getBoolean("deviceAllowed", true)) {
                startActivity(new Intent(this, NotSupportActivity.class));
                finish();
                return;
            } else if (getRepository().localStore.getSession().isLoggedIn()) {
                // The selected server uid decides the screen. ServerActivity opens when na0.Z
                // returns false for it, and MainActivity opens otherwise.
                if (!na0.Z(getRepository().getSelectedServerUid())) {
                    startActivity(new Intent(this, ServerActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
        }
    }
}
