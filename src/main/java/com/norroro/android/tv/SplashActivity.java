/*
 * Routes app start to exactly one next screen and then finishes itself. Storage is checked first,
 * then whether the device suits the app, then the stored login and device permission in MyData. No
 * storage leads to StorageUnavailableActivity; an unsupported device or a logged-in but disallowed
 * device leads to NotSupportActivity. A logged-in user goes to ServerActivity or MainActivity, and
 * anyone else goes to LoginActivity.
 */
package com.norroro.android.tv;

import android.content.Intent;
import android.os.Bundle;

import com.norroro.android.MyApplication;
import com.norroro.android.shared.ui.StorageUnavailableActivity;

import com.norroro.android.phone.BaseActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import unnamed.FormFactor;
import unnamed.UnsupportedReason;

public final class SplashActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Returning right after finish keeps the later checks from running when storage is
        // unavailable.
        if (!getMyApplication().isStorageAvailable()) {
            startActivity(new Intent(this, StorageUnavailableActivity.class));
            finish();
            return;
        }
        MyApplication application = getMyApplication();
        UnsupportedReason reason;
        // The order matters: a true isNotTv result wins over everything else, and a missing
        // Google Play Services check wins over isNotSupportedDevice.
        if (FormFactor.isNotTv(application, application)) {
            reason = UnsupportedReason.WRONG_FORM_FACTOR;
        } else {
            boolean hasGooglePlayServices = application.checkGooglePlayServices();
            application.checkAmazonDevice();
            if (!hasGooglePlayServices) {
                reason = UnsupportedReason.INCOMPATIBLE_STORE;
            } else if (application.checkChinaSmartPhone()) {
                reason = UnsupportedReason.UNSUPPORTED_DEVICE;
            } else {
                reason = null;
            }
        }
        if (reason != null) {
            // All three reasons lead to the same screen. The default branch throws for any other
            // constant, which the code above never assigns.
            switch (reason) {
                case WRONG_FORM_FACTOR:
                case INCOMPATIBLE_STORE:
                case UNSUPPORTED_DEVICE:
                    startActivity(new Intent(this, NotSupportActivity.class));
                    finish();
                    return;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            if (getMyData().isLoggedIn()
                    && !getMyData().getDeviceAllowed()) {
                startActivity(new Intent(this, NotSupportActivity.class));
                finish();
                return;
            } else if (getMyData().isLoggedIn()) {
                // The selected server uid decides the screen. ServerActivity opens when isBlank
                // returns false for it, and MainActivity opens otherwise.
                if (!StringsKt.isBlank(getMyData().getSelectedServerUid())) {
                    startActivity(new Intent(this, ServerActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            // Finishing after the start keeps this activity off the back stack, so pressing back
            // from the next screen does not return here.
            finish();
        }
    }
}
