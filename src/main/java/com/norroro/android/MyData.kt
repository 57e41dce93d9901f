/*
 * Keeps the signed-in account, the server list, error logs and the proxy choice in a private
 * SharedPreferences file, and each getter or setter reads or writes one key on every access.
 * Login, check and sync results are copied in through the update methods. selectServer then picks
 * a stored server and saves its uid, and leafConfig turns that server into a proxy line inside a
 * routing config text. The list properties round-trip through Gson JSON, so a read returns a fresh
 * list that must be assigned back to be saved. Setters use apply(), so later reads see a change at
 * once while the disk write happens in the background.
 */
package com.norroro.android

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norroro.android.api.ErrorLog
import com.norroro.android.shared.model.CheckResult
import com.norroro.android.shared.model.SyncResult
import com.norroro.android.model.LoginResult
import com.norroro.android.model.Server
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

class MyData(context: Context) {

    /**
     * Parses expiredAtString on every read in the form yyyy-MM-dd'T'HH:mm:ss, using the default
     * time zone. Trailing text after the seconds is ignored. Blank or unparsable text yields null,
     * and any value assigned to the property is never returned.
     */
    var expiredAt: Date? = null
        get() {
            if (expiredAtString.isBlank()) {
                return null
            }

            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            var date: Date? = null

            try {
                date = sdf.parse(expiredAtString)
            } catch (e: Throwable) {
            }

            return date
        }

    // first 10 characters (yyyy-MM-dd) of expiredAtString, or empty
    var expiredAtYMD10: String = ""
        get() = if (!expiredAtString.isBlank() && expiredAtString.length >= 10) {
            expiredAtString.substring(0, 10)
        } else {
            ""
        }

    /**
     * Fixed sample in the same section layout as leafConfig, with placeholder proxy fields in the
     * trojan form that myProxy builds.
     */
    var demoLeafConfig = """
[General]
loglevel = trace
always-real-ip = tracker, apple.com
dns-server = 8.8.8.8, 1.1.1.1
tun-fd = REPLACE-ME-WITH-THE-FD
routing-domain-resolve = false
[Proxy]
Direct = direct
Proxy = trojan, xxxxx, xxx, password=xxxxx, sni=xxxxxx
[Rule]
IP-CIDR, 192.168.0.0/16, Direct
IP-CIDR, 10.0.0.0/8, Direct
IP-CIDR, 172.16.0.0/12, Direct
IP-CIDR, 127.0.0.0/8, Direct
DOMAIN, who.is, Direct
FINAL, Proxy
            """

    /**
     * Rebuilt on every read. It is null when no server can be selected, which means the server
     * list is empty. Otherwise it sends private and loopback ranges and two gateway suffixes
     * Direct, and routes everything else to MyServer. The tun-fd value is left as literal text;
     * this getter does not fill it in.
     */
    var leafConfig: String? = null
        get() {
            // This read runs selectServer, which may store a random server uid, so the later
            // selectedServer reads inside myProxy find that same server.
            if (selectedServer == null) {
                return null
            }

            val country = userCountryCode.lowercase(Locale.ROOT)

            // the same mmdb rule is used for every country
            val geoRule = if (country == "cn") {
                "EXTERNAL, mmdb:cn, Direct"
            } else {
                "EXTERNAL, mmdb:cn, Direct"
            }

            // If vpnType is neither trojan nor shadowsocks, myProxy is empty and the MyServer line
            // has no value.
            return """
[General]
loglevel = error
dns-server = 8.8.8.8, 1.1.1.1
tun-fd = REPLACE-ME-WITH-THE-FD
routing-domain-resolve = true
[Proxy]
Direct = direct
MyServer = $myProxy
[Rule]
DOMAIN-SUFFIX, gateway-a.example, Direct
DOMAIN-SUFFIX, gateway-b.example, Direct
IP-CIDR, 192.168.0.0/16, Direct
IP-CIDR, 10.0.0.0/8, Direct
IP-CIDR, 172.16.0.0/12, Direct
IP-CIDR, 127.0.0.0/8, Direct
$geoRule
FINAL, MyServer
           """
        }

    /**
     * Compares the stored country code, which reads as jp when never set.
     */
    fun isCN(): Boolean {
        val c = userCountryCode.lowercase(Locale.ROOT)
        return c == "cn"
    }

    /**
     * Generated on the first read and saved, so later reads return the same value until destroy()
     * clears the file. It is also the proxy password in myProxy.
     */
    val appUid: String
        get() = preferences.getString("appUid", null) ?: UUID.randomUUID()
            .toString().also { preferences.edit().putString("appUid", it).apply() }

    var username: String
        set(value) = preferences.edit().putString("username", value).apply()
        get() = preferences.getString("username", "").toString()

    var plan: String
        set(value) = preferences.edit().putString("plan", value).apply()
        get() = preferences.getString("plan", "").toString()

    /**
     * Stored as given but lowercased on read, so setting CN reads back as cn.
     */
    var userCountryCode: String
        set(value) = preferences.edit().putString("userCountryCode", value).apply()
        get() = preferences.getString("userCountryCode", "jp").toString()
            .lowercase(Locale.ROOT)

    var apiToken: String
        set(value) = preferences.edit().putString("apiToken", value).apply()
        get() = preferences.getString("apiToken", "").toString()

    /**
     * With no token stored, this yields only the prefix and a space.
     */
    val apiTokenHeader: String
        get() = "Token " + apiToken

    var peerUid: String
        set(value) = preferences.edit().putString("peerUid", value).apply()
        get() = preferences.getString("peerUid", "").toString()

    var connectionUid: String
        set(value) = preferences.edit().putString("connectionUid", value).apply()
        get() = preferences.getString("connectionUid", "").toString()

    var expiredAtString: String
        set(value) = preferences.edit().putString("expiredAtString", value).apply()
        get() = preferences.getString("expiredAtString", "").toString()

    /**
     * Overwritten by each login, check or sync result.
     */
    var ssMethod: String
        set(value) = preferences.edit().putString("ssMethod", value).apply()
        get() = preferences.getString("ssMethod", "aes-256-gcm").toString()

    var hotArticleID: String
        set(value) = preferences.edit().putString("hotArticleID", value).apply()
        get() = preferences.getString("hotArticleID", "").toString()

    var hasHotArticleOpened: Boolean
        set(value) = preferences.edit().putBoolean("hasHotArticleOpened", value).apply()
        get() = preferences.getBoolean("hasHotArticleOpened", false)


    var selectedServerUid: String
        set(value) = preferences.edit().putString("selectedServerUid", value).apply()
        get() = preferences.getString("selectedServerUid", "").toString()

    val hasEverServerSelected: Boolean
        get() = !selectedServerUid.isBlank()

    /**
     * Raw stored JSON, or the text of an empty JSON array when nothing was saved.
     */
    val errorLogsJsonString: String
        get() = preferences.getString("errorLogs", "[]").toString()

    /**
     * Each read deserializes a new list, so changes to it are lost unless the list is assigned
     * back, as addErrorLog does.
     */
    var errorLogs: ArrayList<ErrorLog>
        set(value) = preferences.edit().putString("errorLogs", Gson().toJson(value)).apply()
        get() {
            return preferences.getString("errorLogs", null)?.let {
                val type = object : TypeToken<ArrayList<ErrorLog>>() {}.type
                return Gson().fromJson(it, type)
            } ?: arrayListOf<ErrorLog>()
        }

    /**
     * Uses the same JSON round-trip as errorLogs. Every read through selectServer, leafConfig or
     * myProxy parses the whole list again.
     */
    var servers: ArrayList<Server>
        set(value) = preferences.edit().putString("servers", Gson().toJson(value)).apply()
        get() {
            return preferences.getString("servers", null)?.let {
                val type = object : TypeToken<ArrayList<Server>>() {}.type
                return Gson().fromJson(it, type)
            } ?: arrayListOf<Server>()
        }

    private val prefFileName = ".appdata"
    /**
     * Declared after the properties, but they use it only inside accessors, so it is set before
     * any access.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    /**
     * Besides the fields the check and sync updates share, this also stores the token and the
     * peer, which isLoggedIn needs.
     */
    fun updateByLoginResult(loginResult: LoginResult) {
        apiToken = loginResult.token
        plan = loginResult.plan
        expiredAtString = loginResult.expiredAt
        peerUid = loginResult.peer
        servers = loginResult.servers
        ssMethod = loginResult.ssMethod
    }

    fun updateByCheckResult(checkResult: CheckResult) {
        ssMethod = checkResult.ssMethod
        plan = checkResult.plan
        expiredAtString = checkResult.expiredAt
        servers = checkResult.servers
    }

    /**
     * Whether the account lets this device connect, as the last sync said. True when never stored.
     */
    var deviceAllowed: Boolean
        set(value) = preferences.edit().putBoolean("deviceAllowed", value).apply()
        get() = preferences.getBoolean("deviceAllowed", true)

    /**
     * deviceAllowed changes only when the sync result carries a value, so a null keeps the
     * previous flag.
     */
    fun updateBySyncResult(syncResult: SyncResult) {
        ssMethod = syncResult.ssMethod
        plan = syncResult.plan
        expiredAtString = syncResult.expiredAt
        servers = syncResult.servers
        syncResult.deviceAllowed?.let { deviceAllowed = it }
    }

    /**
     * Removes every key, including appUid, so the next read generates a new uid, and every other
     * field reverts to its default.
     */
    fun destroy() {
        preferences.edit().clear().apply()
    }

    /**
     * Each call parses the full stored list and writes all of it back.
     */
    fun addErrorLog(errorLog: ErrorLog) {
        val logs = errorLogs
        logs.add(errorLog)
        errorLogs = logs
    }

    fun clearErrorLogs() {
        errorLogs = arrayListOf<ErrorLog>()
    }

    /**
     * For the log: the app uid (the proxy password) and the API token are left out, and the
     * error logs, which carry the app uid, are only counted.
     */
    override fun toString(): String {
        return "appUid = <hidden>,\n" +
                "username = $username,\n" +
                "plan = $plan,\n" +
                "apiToken = <hidden>,\n " +
                "peerUid = $peerUid,\n " +
                "expiredAtString = $expiredAtString,\n" +
                "selectedServerUid = $selectedServerUid,\n" +
                "servers = ${Gson().toJson(servers)}" +
                "errorLogs = ${errorLogs.size}"
    }

    // blank or unknown uid = random server
    fun selectServer(newSelectedUid: String): Server? {
        var selectedServer: Server? = null

        // Returns before touching selectedServerUid, so an empty list leaves the stored uid
        // unchanged.
        if (servers.isEmpty()) {
            return null
        }

        if (newSelectedUid.isNotBlank()) {
            selectedServer = servers.find { it.uid == newSelectedUid }
        }

        // Example: with servers A and B stored and uid X requested, find returns null, a random
        // one such as B is taken, and B's uid replaces X in storage.
        if (selectedServer == null) {
            selectedServer = servers[Random().nextInt(servers.size)]
        }

        // Skips the write when the uid is unchanged, so repeated reads of selectedServer do not
        // edit preferences.
        if (selectedServerUid != selectedServer.uid) {
            selectedServerUid = selectedServer.uid
        }

        return selectedServer
    }

    /**
     * Each read calls selectServer, so a blank or unlisted stored uid makes it pick and save a
     * random server.
     */
    val selectedServer: Server?
        get() = selectServer(selectedServerUid)

    /**
     * Needs both peer and token, which updateByLoginResult is the only update method to set.
     */
    fun isLoggedIn(): Boolean = !peerUid.isBlank() && !apiToken.isBlank()
    val hasConnection: Boolean get() = !connectionUid.isBlank()

    /**
     * Called only from leafConfig after its null check. Each selectedServer!! parses the servers
     * again, and both protocols use appUid as the password.
     */
    private val myProxy: String
        get() = when (selectedServer!!.vpnType) {
            "trojan" -> "trojan, ${selectedServer!!.host}, ${selectedServer!!.port}, password=$appUid, sni=${selectedServer!!.domain}"
            "shadowsocks" -> "ss, ${selectedServer!!.host}, ${selectedServer!!.port}, encrypt-method=${ssMethod}, password=$appUid"
            else -> ""
        }
}
