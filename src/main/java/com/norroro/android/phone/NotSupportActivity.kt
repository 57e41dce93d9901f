package com.norroro.android.phone

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.norroro.android.R

/**
 *
 * This activity for show China phone not support message.
 * myApplication.checkChinaSmartPhone() this method return true to open this.
 *
 */
class NotSupportActivity : BaseActivity() {

    companion object {
        private const val TAG = "NotSupportActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_support)

        // Dismiss sends the user to the home screen and leaves this activity in place.
        findViewById<Button>(R.id.button_dismiss).setOnClickListener {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
        }

        // Runs on every create, before the user presses anything.
        myData.destroy()
    }

}
