/*
 * The main screen shows the VPN state, lets the user pick a server and turns the VPN on or off. A
 * user tap on the switch goes through a VpnService consent check, then doConnection asks MyApi to
 * prepare a connection and starts the VPN on success. Turning it off stops the local service and
 * then removes the remote connection. State changes arrive as the "ryo_vpn_state_changed"
 * broadcast, and updateVpnStatus redraws the screen from ssVpnManager each time. The shared
 * apiCallingLock flag lets only one connect or remove call run at a time.
 */
package com.norroro.android.phone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.norroro.android.MyApplication
import com.norroro.android.MyLogger
import com.norroro.android.R
import com.norroro.android.api.MyApi
import com.norroro.android.vpn.VpnState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {

    private lateinit var vpnStatus: TextView
    private lateinit var vpnSwitch: Switch
    private lateinit var progressBar: ProgressBar
    private lateinit var myServerFlag:ImageView
    private lateinit var myServerName:TextView
    private lateinit var alertDialogHelper: AlertDialogHelper
    /**
     * Runs on the IO dispatcher and is used only to show the connection error dialog; onDestroy
     * cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The intent carries no state; the screen is redrawn from ssVpnManager's current state, so any
     * number of repeated broadcasts gives the same result.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == "ryo_vpn_state_changed") {
                updateVpnStatus()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MyLogger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        alertDialogHelper = AlertDialogHelper(this)
        progressBar = findViewById(R.id.progressBar)
        vpnStatus = findViewById(R.id.vpnStatus)
        vpnSwitch = findViewById(R.id.vpnSwitch)
        myServerFlag = findViewById(R.id.serverFlag)
        myServerName = findViewById(R.id.serverName)

        // register the receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From API 26 the overload with flags is used; RECEIVER_NOT_EXPORTED keeps other apps
            // from delivering this action.
            registerReceiver(
                broadcastReceiver,
                IntentFilter("ryo_vpn_state_changed"),
                Context.RECEIVER_NOT_EXPORTED)
        }else{
            registerReceiver(
                broadcastReceiver,
                IntentFilter("ryo_vpn_state_changed"))
        }

        // my Server select listener
        val myServerLayout = findViewById<RelativeLayout>(R.id.myServer)
        // The check order matters: no internet comes first, then any VPN state other than
        // DISCONNECTED blocks the change, including CONNECTING and DISCONNECTING.
        myServerLayout.setOnClickListener {
            if (!myApplication.checkForInternet()) {
                showMessageDialog(R.string.error_no_internet)
            } else if (myApplication.ssVpnManager.getVpnState() != VpnState.DISCONNECTED) {
                // can not change server when vpn is on
                showMessageDialog(R.string.msg_can_not_change_server_when_vpn_is_on)
            } else {
                // go select the server
                val intent = Intent(this, ServerListActivity::class.java)
                launchServerListActivity.launch(intent)
            }
        }

        // vpn switch listener
        vpnSwitch.isChecked = myApplication.ssVpnManager.isVpnWorking()
        // isPressed separates user taps from the isChecked writes in updateVpnStatus. Without it,
        // each redraw would start a connect or disconnect again.
        vpnSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (vpnSwitch.isPressed) {
                // button is pressed, if not, it may be set by program
                when (myApplication.ssVpnManager.getVpnState()) {
                    VpnState.DISCONNECTED -> {
                        // prepare returns an intent when the user still has to grant VPN consent,
                        // and null when the app already holds it.
                        val prepIntent = VpnService.prepare(this)
                        if (prepIntent != null) {
                            // if the service is not prepared yet, prepIntent is not null, then start the intent
                            prepareAndroidVpnService.launch(prepIntent)
                        } else {
                            // if prepIntent is null, that means we already got VPN_PERMISSION,
                            doConnection()
                        }
                    }

                    VpnState.CONNECTING -> {
                        // button is not clickable during connecting
                    }

                    VpnState.CONNECTED -> {
                        // The local service is stopped before the server is told to drop the
                        // connection. This runs even if removeRemoteConnection returns early on
                        // the lock.
                        myApplication.ssVpnManager.stopVpnService()
                        removeRemoteConnection()
                    }

                    VpnState.DISCONNECTING -> {
                        // button is not clickable during disconnecting
                    }

                    else -> {}
                }
                MyLogger.d(TAG, isChecked.toString())
            }
        }

        MyLogger.d(TAG, "deviceManufacturer = " + myApplication.deviceManufacturer)
        MyLogger.d(TAG, "osVersion = " + myApplication.osVersion)
        MyLogger.d(TAG, "Build.VERSION.RELEASE = " + Build.VERSION.RELEASE) // androidVersion
        // This line is for diagnostics only; the device fields are logged and never stored.
        MyLogger.d(
            TAG,
            Build.MANUFACTURER
                    + " " + Build.MODEL
                    + " " + Build.DEVICE
                    + " " + Build.VERSION.INCREMENTAL
                    + " " + Build.SERIAL
        )

        // test if has google service
        if (myApplication.checkGooglePlayServices()){
            MyLogger.d(TAG,"has google service")
        }else{
            MyLogger.d(TAG,"no google service")
        }

        // test if is a amazon device.
        if (myApplication.checkAmazonDevice()){
            MyLogger.d(TAG,"this is a amazon Device")
        }else{
            MyLogger.d(TAG,"this is not a amazon Device")
        }

        // test if is a China Smart Phone
        if (myApplication.checkChinaSmartPhone()){
            MyLogger.d(TAG,"this is a China Device")
        }else{
            MyLogger.d(TAG,"this is not a China Device")
        }
    }

    override fun onResume() {
        MyLogger.d(TAG,"onResume")
        super.onResume()
        // setPackage limits the ping to receivers inside this app.
        this.sendBroadcast(Intent("ryo_vpn_ping").setPackage(packageName))
        // checkUser, checkHotNews and reportErrors each check for internet again. Their
        // no-internet dialogs therefore cannot be reached from this path.
        if (myApplication.checkForInternet()) {
            checkUser()
            checkHotNews()
            reportErrors()
        }
        refreshSelectedServer()
        // open hot article if need
        if (myApplication.hasHotArticleToOpen()) {
            alertDialogHelper.showArticleHtmlContentDialog(
                myApplication.hotArticle!!.getHtmlContent()
            )
            myApplication.markHotArticleOpened()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws, so both must stay in these two lifecycle methods.
        unregisterReceiver(broadcastReceiver)
        // A pending error dialog is dropped with the screen.
        scope.cancel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Every item returns true, including ids other than action_info, so the event never reaches
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_info) {
            if (!myApplication.checkForInternet()) {
                showMessageDialog(R.string.error_no_internet)
            } else {
                // open the info page
                val intent = Intent(this, InfoActivity::class.java)
                startActivity(intent)
            }
            return true
        }
        return true
    }

    // result of switching the vpn
    private val prepareAndroidVpnService = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // Only RESULT_OK means consent was given. If the user cancels, no connection is
            // attempted.
            doConnection()
        }
    }

    /**
     * Registration happens as a field initializer, so it runs before the activity starts, which
     * the Activity Result API requires.
     */
    private val launchServerListActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
        if (result.resultCode == RESULT_OK) {
            // A result with no "serverUid" extra leaves the current selection unchanged.
            val serverUid = result.data?.getStringExtra("serverUid")
            if (serverUid != null){
                myData.selectServer(serverUid)
                refreshSelectedServer()
            }
        }
    }

    /**
     * Enable Activity for users
     */
    private fun enableActivity(enableActivity: Boolean) {
        // FLAG_NOT_TOUCHABLE drops every touch on the window, so the whole screen is frozen while
        // connecting or disconnecting, not only the switch.
        if (!enableActivity) {
            // disable user's action
            this@MainActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            this@MainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun refreshSelectedServer(){
        val selectedServer = myData.selectedServer
        if (selectedServer != null) {
            // getDrawableId turns the server's flag name into a drawable resource id for the
            // image.
            myServerFlag.setImageResource(getDrawableId(selectedServer.getFlagName()))
            myServerName.text = selectedServer.name
        }
    }

    private fun doConnection() {
        if (!myApplication.checkForInternet()) {
            this.updateVpnStatus()
            showMessageDialog(R.string.error_no_internet)
        } else {
            // A second tap while a prepare call is still pending returns here without any message.
            if (apiCallingLock) {
                return
            }
            apiCallingLock = true
            MyApi.callApiPrepareConnection(
                {
                    // start the VPN service
                    myApplication.ssVpnManager.startVpnService(myData.leafConfig)
                    // The lock is released only after the VPN service has been asked to start.
                    apiCallingLock = false

                }, { error ->
                    scope.launch{
                        // The error's string name is turned into a resource id before the dialog
                        // is shown. A failed lookup or dialog is only logged.
                        try {
                            suspendShowMessageDialog(getStringId(error.getStringName()))
                        } catch (e: Exception) {
                            MyLogger.e(TAG, "Error => $e")
                        } finally {
                            // Thread.sleep blocks this IO thread for 1000 ms. A new connect
                            // attempt is therefore refused for at least one second after an error.
                            Thread.sleep(1000)
                            apiCallingLock = false
                        }
                    }
                })
        }
    }

    // remove remote connection
    private fun removeRemoteConnection() {
        // This is the same lock as doConnection, so a disconnect during a pending connect call
        // skips the remote removal.
        if (apiCallingLock) {
            return
        }
        apiCallingLock = true
        MyApi.callApiRemoveConnection(
            // success
            {
                MyLogger.d(TAG, "remove remote connection")
                // Clearing the uid marks that no remote connection is held.
                myData.connectionUid = ""
                apiCallingLock = false
            },
            // error
            { error ->
                this.stopAndroidVpnService()
                // On failure, the stop broadcast is still sent and the uid is still cleared. The
                // local side always ends disconnected, whatever the server answered.
                myData.connectionUid = ""
                try {
                    MyLogger.e(TAG, "Error => " + error.getStringName())
                } catch (e: Exception) {
                    MyLogger.e(TAG, "Error => $e")
                } finally {
                    // This sleep blocks whichever thread runs the error callback for one second
                    // before the lock is released.
                    Thread.sleep(1000)
                    apiCallingLock = false
                }
            })
    }

    private fun stopAndroidVpnService() {
        MyLogger.d(TAG, "stopAndroidVpnService")
        // The status text is set at once, before any state-change broadcast arrives.
        // updateVpnStatus may overwrite it later.
        this.sendBroadcast(Intent("ryo_stop_vpn").setPackage(packageName))
        this.vpnStatus.setText(R.string.status_disconnected)
    }

    /**
     * reset the switch status on UI Thread
     */
    private suspend fun suspendResetSwitchStatus() = withContext(Dispatchers.IO) {
        // withContext moves to IO, and runOnUiThread posts the view changes back to the main
        // thread, where views must be touched.
        runOnUiThread {
            this@MainActivity.vpnStatus.setText(R.string.status_disconnected)
            this@MainActivity.vpnSwitch.isChecked = false
            this@MainActivity.vpnSwitch.isClickable = true
        }
    }

    private fun updateVpnStatus(){
        // The else branch covers DISCONNECTED and any other state. It sets isChecked, which fires
        // the switch listener, but isPressed is false there, so no action follows.
        when(myApplication.ssVpnManager.getVpnState()){
            VpnState.CONNECTING -> {
                vpnStatus.setText(R.string.status_connecting)
                vpnSwitch.isClickable = false
                progressBar.visibility = View.VISIBLE
                enableActivity(false)
            }
            VpnState.CONNECTED -> {
                vpnStatus.setText(R.string.status_connected)
                vpnSwitch.isClickable = true
                vpnSwitch.isChecked = true
                progressBar.visibility = View.GONE
                enableActivity(true)
            }
            VpnState.DISCONNECTING -> {
                vpnStatus.setText(R.string.status_disconnecting)
                vpnSwitch.isClickable = false
                progressBar.visibility = View.VISIBLE
                enableActivity(false)
            }
            else -> {
                vpnStatus.setText(R.string.status_disconnected)
                vpnSwitch.isClickable = true
                vpnSwitch.isChecked = false
                progressBar.visibility = View.GONE
                enableActivity(true)
            }
        }
    }

    private fun reportErrors() {
        // if there is errors, report to server
        val errorLogs = MyApplication.instance.myData.errorLogs
        if (!errorLogs.isNullOrEmpty()) {
            // check if has internet
            if (myApplication.checkForInternet()) {
                MyApi.callApiReportError(
                    {
                        // Report Error Ok
                    }, { error ->
                        try {
                            MyLogger.e(TAG, "Error => " + error.getStringName())
                        } catch (e: Exception) {
                            MyLogger.e(TAG, "Error => $e")
                        }
                    }
                )
            } else {
                showMessageDialog(R.string.error_no_internet)
            }
        }
    }

    private fun checkUser() {
        // check user from server
        if (myApplication.checkForInternet()) {
            MyApi.callApiUserCheck(
                {
                    // On success the selected server is redrawn from myData.
                    this.refreshSelectedServer()
                }, { error ->
                    try {
                        MyLogger.e(TAG, "Error => " + error.getStringName())
                    } catch (e: Exception) {
                        MyLogger.e(TAG, "Error => $e")
                    }
                })
        } else {
            showMessageDialog(R.string.error_no_internet)
        }
    }

    private fun checkHotNews() {
        // get latest hot article
        if (myApplication.checkForInternet()) {
            MyApi.callApiHotArticle(
                { response ->
                    // saving hot article
                    MyLogger.d(TAG, "checked hot article: $response")
                    // The article is stored on the application object, where onResume's
                    // hasHotArticleToOpen check reads it.
                    MyApplication.instance.hotArticle = response
                }, { error ->
                    try {
                        MyLogger.e(TAG, "Error => " + error.getStringName())
                    } catch (e: Exception) {
                        MyLogger.e(TAG, "Error => $e")
                    }
                })
        } else {
            showMessageDialog(R.string.error_no_internet)
        }
    }

    companion object {
        /**
         * Every log line in this activity is tagged with this value.
         */
        private val TAG: String = "MainActivity"
    }
}
