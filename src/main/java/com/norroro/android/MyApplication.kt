/*
 * Application singleton that builds, in onCreate, the state that screens and the VPN service
 * share: stored settings (MyData), notices, the VPN manager, and the API service picked by the
 * isCN flag. It also records device and app details and logs them once. Other methods reset the
 * app by ending the remote connection and wiping the data directory, track whether the hot article
 * still needs opening, and probe the network, Play services, the Amazon manufacturer and the
 * installing store. The lateinit fields are set only in onCreate, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
package com.norroro.android

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.os.ConfigurationCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.norroro.android.api.ApiClient
import com.norroro.android.api.ApiService
import com.norroro.android.api.MyApi
import com.norroro.android.model.Article
import com.norroro.android.shared.model.MessageResult
import com.norroro.android.vpn.SsVpnManager
import java.io.File
import unnamed.NoticeManager
import unnamed.VpnHomeSessionController

class MyApplication : Application() {

    // Application singleton
    companion object {
        val TAG: String = MyApplication::class.java.simpleName
        // Singleton access
        lateinit var instance: MyApplication
            /**
             * Only onCreate assigns it, so other classes can read instance but cannot replace it.
             */
            private set
    }

    /**
     * resetApp calls destroy on this, and hasHotArticleToOpen and markHotArticleOpened read and
     * write its hot-article fields.
     */
    lateinit var myData: MyData
    lateinit var ryoService: ApiService

    val osName: String = "android"
    val productName: String = "android-norroro"

    /**
     * Article to offer for opening; null means there is nothing to open, whatever MyData stores.
     */
    var hotArticle: Article? = null

    /**
     * These are filled in onCreate from the package info, Build and resources; until then they
     * stay empty or 0.
     */
    var packageNameString:String = ""
    var deviceManufacturer:String = ""
    var deviceName:String = ""
    var appName:String = ""
    var appVersionName:String = ""
    var appVersionCode:Int = 0
    var osVersion:String = ""
    var locale:String = ""

    lateinit var ssVpnManager: SsVpnManager

    /** The state BlattVpnService writes: the VPN manager's store. */
    val vpnStateStore: unnamed.VpnStateStore
        get() = ssVpnManager.vpnStateStore

    /** Events for the screens shown, such as a VPN error (unnamed.ErrorEvent). */
    val appEventBus = unnamed.AppEventBus()

    /** The TV app's notices, kept in the app's store. */
    lateinit var noticeManager: NoticeManager

    /** The TV home session: the account sync while the home or server screen is shown. */
    val vpnHomeSessionController = VpnHomeSessionController()

    // Override onCreate() method,
    override fun onCreate() {
        super.onCreate()
        // Assigned before the managers are built, so code run from here on can reach the
        // application through instance.
        instance = this
        myData = MyData(applicationContext)
        noticeManager = NoticeManager(applicationContext)

        // VPN Setup
        ssVpnManager = SsVpnManager(applicationContext)

        // Create API
        val isCN = myData.isCN()
        // isCN is read only once, so a later change in MyData takes effect only after the process
        // restarts.
        val apiClient = ApiClient(isCN)
        ryoService = apiClient.ryoService


        // Device info
        var packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        packageNameString = packageInfo.packageName
        appVersionName = packageInfo.versionName
        // packageInfo.versionCode are deprecated
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // longVersionCode holds versionCodeMajor in its upper 32 bits; toInt keeps only the
            // lower 32 bits, the plain versionCode.
            appVersionCode = packageInfo.longVersionCode.toInt()
        }
        else {
            @Suppress("DEPRECATION")
            appVersionCode = packageInfo.versionCode
        }

        deviceManufacturer = Build.MANUFACTURER
        deviceName = Build.MODEL
        val appInfo = applicationInfo
        val stringId = appInfo.labelRes
        // labelRes is 0 when the label is a literal string rather than a resource, so
        // nonLocalizedLabel is used in that case.
        appName = if (stringId == 0) appInfo.nonLocalizedLabel.toString() else this.getString(stringId)
        osVersion = Build.VERSION.RELEASE
        // Takes the first of the configuration's locales, which prints in a form such as en_US.
        locale = ConfigurationCompat.getLocales(resources.configuration).get(0).toString()
        MyLogger.d(TAG, exportString())
    }



    /**
     * Builds the multi-line summary logged at startup; myData appears through its toString.
     */
    private fun exportString():String {
        return "packageName = $packageNameString,\n" +
                "appVersionCode = $appVersionCode,\n" +
                "appVersionName = $appVersionName,\n" +
                "deviceName = $deviceName,\n" +
                " osVersion = $osVersion,\n" +
                " appName = $appName,\n" +
                "locale = $locale,\n" +
                "data = ${myData}"
    }

    /**
     * When the VPN is running, this asks the server to drop the connection, destroys MyData in
     * either callback, and broadcasts ryo_stop_vpn. Otherwise it destroys MyData at once. In both
     * cases clearData runs right away, without waiting for the API reply.
     */
    fun resetApp() {
        if (ssVpnManager.isVpnWorking()) {
            MyApi.callApiRemoveConnection({
                MyLogger.d(TAG,"remove remote connection")
                myData.destroy()
            },{ msg: MessageResult ->
                try {
                    // getStringName may throw, so the catch logs the exception itself instead.
                    MyLogger.e(TAG,"Error => ${msg.getStringName()}")
                } catch (e:Exception) {
                    MyLogger.e(TAG,"Error => $e")
                }
                myData.destroy()
            })


            // Sent as soon as the API call is started, not after its reply arrives.
            val intent = Intent("ryo_stop_vpn")
            sendBroadcast(intent)


        } else {
            myData.destroy()
        }
        clearData()
    }

    private fun clearData() {
        // The parent of cacheDir is the app's data directory. Every entry in it except lib is
        // deleted.
        val dir: File = File(cacheDir.parent)
        if (dir.exists()) {
            val children = dir.list()
            for (s in children) {
                if (!s.equals("lib")) {
                    deleteDir(File(dir, s))
                    MyLogger.i(TAG,"File /data/data/APP_PACKAGE/$s DELETED")
                }
            }
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. It stops and returns
     * false at the first child that cannot be deleted. A plain file is simply deleted.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * Example: the stored ID is 5 and marked opened. A hot article with uid 5 gives false. A hot
     * article with uid 7 clears the opened flag and gives true, and it stays unopened until
     * markHotArticleOpened runs.
     */
    fun hasHotArticleToOpen():Boolean {
        hotArticle?.let {
            if (it.uid == myData.hotArticleID && myData.hasHotArticleOpened == true) {
                return false
            }

            if (hotArticle!!.uid != myData.hotArticleID) {
                myData.hasHotArticleOpened = false
            }

            return true
        }
        return false
    }

    /**
     * The opened flag is set to true even when hotArticle is null, in which case the stored ID is
     * left unchanged.
     */
    fun markHotArticleOpened() {
        hotArticle?.let {
            myData.hotArticleID = it.uid
        }
        myData.hasHotArticleOpened = true
    }

    // is device connected to the internet?
    fun checkForInternet(): Boolean {

        // get the connectivity manager service
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // if the android version is equal to M
        // or greater we need to use the
        // NetworkCapabilities to check what type of
        // network has the internet connection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Returns a Network object corresponding to
            // the currently active default data network.
            val network = connectivityManager.activeNetwork ?: return false

            // Representation of the capabilities of an active network.
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false

            // Only the transport type of the default network is checked, so any network with one
            // of these transports counts as connected.
            return when {
                // Indicates this network uses a Wi-Fi transport,
                // or WiFi has network connectivity
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

                // Indicates this network uses a Cellular transport. or
                // Cellular has network connectivity
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true

                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true

                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_USB) -> true

                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> true

                // TRANSPORT_VPN matches any VPN network, so a device whose default network is a
                // VPN passes here.
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true

                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> true

                // else return false
                else -> false
            }
        } else {
            // if the android version is below M
            @Suppress("DEPRECATION") val networkInfo =
                    connectivityManager.activeNetworkInfo ?: return false
            // Below M, the result is the deprecated connection flag of NetworkInfo.
            @Suppress("DEPRECATION")
            return networkInfo.isConnected
        }
    }

    fun checkGooglePlayServices(): Boolean {
        val checkGPSStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        // Any other status, such as Play services missing, disabled or out of date, counts as
        // unavailable.
        if (checkGPSStatus == ConnectionResult.SUCCESS) {
            return true
        }
        return false
    }

    fun checkAmazonDevice(): Boolean {
        // Only these two exact spellings match; any other capitalisation gives false.
        if (Build.MANUFACTURER == "Amazon" || Build.MANUFACTURER == "amazon") {
            return true
        }
        return false
    }

    fun checkChinaSmartPhone(): Boolean{
        // A device with neither usable Play services nor the Amazon manufacturer is treated as a
        // China phone.
        if (!checkGooglePlayServices() && !checkAmazonDevice()) {
            return true
        }
        return false
    }

    /** True when the session store MyData uses can be read (the TV start checks it first). */
    fun isStorageAvailable(): Boolean = try {
        // The value is discarded; the read only shows whether it throws.
        myData.apiToken
        true
    } catch (e: Exception) {
        false
    }

    fun getAppStore():String {
        val pManager = packageManager
        // Maps the installer's package name to a store label. A null result or any other installer
        // gives unknown store.
        val installer = getInstallerPackageName(this, "com.goodsrv.android.norroro")
        if ("com.android.vending" == installer) {
            return "Google Play"
        } else if ("com.amazon.venezia" == installer) {
            return "Amazon Appstore"
        }
        return "unknown store"
    }

    private fun getInstallerPackageName(context: Context, packageName: String): String? {
        try {
            // On API 30 and above, getInstallSourceInfo replaces the deprecated
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                return context.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else{
                @Suppress("DEPRECATION")
                return context.packageManager.getInstallerPackageName(packageName)
            }
        } catch (exception: Exception) {}
        catch (exception: Error) {}
        return null
    }
}
