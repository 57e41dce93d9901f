/*
 * Collects a username and password, marks the sign-in button as selected once both are non-blank,
 * and on tap either points the user at the missing field or calls MyApi.callApiLogin. The text
 * watchers store the trimmed values that isInputsReady, checkInputs and doLogin then read. The
 * inherited apiCallingLock flag is set before the API call and cleared in both callbacks. Success
 * opens MainActivity and closes this screen, while failure shows an error dialog from a coroutine.
 */
package com.norroro.android.phone

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import com.norroro.android.MyLogger
import com.norroro.android.R
import com.norroro.android.api.MyApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    companion object {
        internal const val TAG = "LoginActivity"
    }

    private lateinit var usernameView: EditText
    private lateinit var passwordView: EditText
    private lateinit var buttonView: Button
    /**
     * Coroutine scope used by the error callback, tied to this activity: it is cancelled in
     * onDestroy.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Trimmed copies of the fields, updated on every text change; these, not the raw view text,
     * are sent to the login call.
     */
    private var username: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        usernameView = findViewById(R.id.username)
        passwordView = findViewById(R.id.password)
        buttonView = findViewById(R.id.sign_in_button)

        usernameView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                username = usernameView.text.toString().trim()
                // Selected only marks readiness; the button stays clickable, so a tap with a blank
                // field goes to checkInputs instead.
                buttonView.setSelected(isInputsReady())
            }

        })

        passwordView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                password = passwordView.text.toString().trim()
                buttonView.setSelected(isInputsReady())
            }

        })

        buttonView.setOnClickListener {
            if (isInputsReady()) {
                doLogin()
            } else {
                checkInputs()
            }
        }

    }

    private fun isInputsReady(): Boolean {
        return (!username.isBlank() && !password.isBlank())
    }

    private fun checkInputs() {
        // Username is checked first, so with both fields empty only the username hint is shown and
        // focused.
        if (username.isBlank()) {
            usernameView.requestFocus()
            showMessageDialog(R.string.hint_input_username)
        } else if (password.isBlank()) {
            passwordView.requestFocus()
            showMessageDialog(R.string.hint_input_password)
        } else {
            buttonView.requestFocus()
        }
    }

    private fun doLogin() {
        // The connectivity check comes before taking the lock, so an offline tap leaves
        // apiCallingLock untouched.
        if (!myApplication.checkForInternet()) {
            showMessageDialog(R.string.error_no_internet)
            return
        }
        // While a request is pending, further taps return here without calling the API again.
        if (apiCallingLock)
            return
        apiCallingLock = true
        MyApi.callApiLogin(
            username, password,
            {
                apiCallingLock = false
                //everything is good.
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                // Finishing removes the login screen so Back from MainActivity does not return
                // here.
                finish()
            },
            {
                //oops somethings wrong...
                scope.launch {
                    try {
                        val resId: Int = getStringId(it.getStringName())
                        suspendShowMessageDialog(resId)
                    } catch (e: Exception) {
                        MyLogger.e(TAG, "Error => $e")
                    } finally {
                        // Keeps the lock held one more second after the error is handled, so taps
                        // in that window are ignored; being in finally, the lock is still cleared
                        // if the lookup or dialog throws.
                        Thread.sleep(1000)
                        apiCallingLock = false
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending error dialog is dropped with the screen.
        scope.cancel()
    }

}
