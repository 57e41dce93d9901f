/*
 * Routes the app at launch without a layout of its own: a device for which checkChinaSmartPhone
 * returns true goes to NotSupportActivity; otherwise the login state in myData picks MainActivity
 * or LoginActivity. This activity finishes in every branch.
 */
package com.norroro.android.phone

import android.content.Intent
import android.os.Bundle

import com.norroro.android.MyApplication
import com.norroro.android.MyLogger

class SplashActivity : BaseActivity() {

    companion object {
        private const val TAG = "SplashActivity"
    }

    override fun onResume() {
        MyLogger.d(TAG, "onResume")
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MyLogger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        if (MyApplication.instance.checkChinaSmartPhone()) {
            //is Chinese phone
            startActivity(Intent(this, NotSupportActivity::class.java))
            finish()
            // Returning here keeps the login check below from starting a second activity.
            return
        }

        if (myData.isLoggedIn()) {
            //log in
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            //not logged in
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

    }

}
