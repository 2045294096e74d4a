/*
 * Runs one IM verification on the calling activity. startVerification moves to the main thread,
 * fills the texts, stores the session id and builds a Verification, which shows the dialog and its
 * app list. Picking an app launches it and starts a poll loop on mainHandler. Each poll enqueues
 * an OkHttp request, and its answer is posted back to onStatus, which either schedules the next
 * poll or calls finish. The state of a run lives in its Verification and is changed from
 * mainHandler posts; finish closes the dialogs and calls the listener.
 */
package com.cyteto.mobile.sdk.im

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyteto.mobile.sdk.android.IPConfiguration
import com.cyteto.mobile.sdk.android.R
import com.cyteto.mobile.sdk.android.databinding.ActivityImVerificationBinding
import com.cyteto.mobile.sdk.android.databinding.ImListFragmentBinding
import com.cyteto.mobile.sdk.android.databinding.LoadingDialogBinding
import com.cyteto.mobile.sdk.android.utils.IPLogs
import com.cyteto.mobile.sdk.android.utils.LogUtils
import com.cyteto.mobile.sdk.im.adapter.IMListAdapter
import com.cyteto.mobile.sdk.im.data.IMInfo
import com.cyteto.mobile.sdk.im.data.IMSessionInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The IM (instant-messaging) verification: when the server answers an authorization with an IM
 * session, the user picks one of the offered messaging apps, sends the prepared message from it,
 * and the SDK polls the session's status until the server has seen the message.
 *
 * The screen is a full-screen dialog over the calling activity (activity_im_verification with the
 * im_list_fragment list inside, loading_dialog while waiting). Status polls are
 * GET IPConfiguration.imStatusUrl?session_id=..&client_id=.. answered with
 * {"status": "pending" | "success" | "failed", "response_data": "...", "message": "..."}.
 * The listener is called on the main thread, exactly once.
 */
class IMService {

    companion object Factory {
        /**
         * Preferences file that keeps the session id of the last started verification until
         * clearIMSession removes it.
         */
        private const val PREFS = "cyteto_im_session"
        private const val KEY_SESSION_ID = "session_id"

        /** The texts of the screen being shown (defaults filled in from the resources). */
        internal var locale: IMLocale = IMLocale()

        /**
         * OkHttp calls back on its own threads, so their results are posted here before they touch
         * a run's fields.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Callable from any thread, since the work is posted. The resolved texts replace the
         * companion's locale before the screen is built, and an exception while building or
         * showing becomes onFail instead of reaching the caller.
         */
        internal fun startVerification(
            activity: Activity,
            theme: IMTheme?,
            locale: IMLocale?,
            session: IMSessionInfo,
            listener: VerifyCompleteListener
        ) {
            mainHandler.post {
                try {
                    this.locale = resolveLocale(activity, locale)
                    // The id is written before the screen is shown; apply returns at once and
                    // saves to disk in the background.
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(KEY_SESSION_ID, session.sessionId).apply()
                    Verification(activity, theme, this.locale, session, listener).show()
                } catch (e: Exception) {
                    listener.onFail("The IM verification could not be shown: " + e.message)
                }
            }
        }

        /** Forgets the stored IM session id. */
        fun clearIMSession(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_SESSION_ID).apply()
        }

        /**
         * Builds a new IMLocale instead of filling the given one, so the caller's object keeps its
         * nulls. With no locale given, every text comes from the resources.
         */
        private fun resolveLocale(context: Context, given: IMLocale?): IMLocale = IMLocale(
            given?.whatsappText ?: context.getString(R.string.cyteto_im_whatsapp),
            given?.viberText ?: context.getString(R.string.cyteto_im_viber),
            given?.telegramText ?: context.getString(R.string.cyteto_im_telegram),
            given?.toolbarText ?: context.getString(R.string.cyteto_im_toolbar),
            given?.titleText ?: context.getString(R.string.cyteto_im_title),
            given?.descText ?: context.getString(R.string.cyteto_im_desc),
            given?.termsText ?: context.getString(R.string.cyteto_im_terms),
            given?.loadingText ?: context.getString(R.string.cyteto_im_loading)
        )
    }

    /** One run of the screen; [finish] guarantees a single outcome. */
    private class Verification(
        private val activity: Activity,
        private val theme: IMTheme?,
        private val texts: IMLocale,
        private val session: IMSessionInfo,
        private val listener: VerifyCompleteListener
    ) {
        /**
         * The theme has no action bar, so the layout's own toolbar and back button take its place.
         */
        private val dialog = Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar)
        private val binding = ActivityImVerificationBinding.inflate(activity.layoutInflater)
        /**
         * Second dialog with the loading view; null until an app has been opened, and again after
         * finish.
         */
        private var loading: Dialog? = null
        /**
         * Set once by finish; after that, open, poll, next and finish itself return without doing
         * anything.
         */
        private var finished = false
        /**
         * Keeps a second app pick from starting a second poll loop beside the first.
         */
        private var polling = false
        /**
         * Counts sent polls, including those that failed or came back pending. With a maximum of
         * 3, calls one to three send a request and the fourth ends the run with the timeout.
         */
        private var polls = 0
        /**
         * One client per run. The 10-second timeouts turn a stalled status request into onFailure,
         * so the loop goes on instead of hanging.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        /**
         * The dialog is shown last, after markInstalled has set each app's flags and package, so
         * the adapter and open see the final values.
         */
        fun show() {
            dialog.setContentView(binding.root)
            dialog.setCancelable(true)
            // A back press or a tap outside ends the run just as the back button does.
            dialog.setOnCancelListener { finish { listener.onCancel() } }
            theme?.backgroundColor?.let { binding.root.setBackgroundColor(it) }
            theme?.toolbarColor?.let { binding.flToolbarContainer.setBackgroundColor(it) }
            theme?.toolbarTextColor?.let {
                binding.toolbar.setTextColor(it)
                binding.ivBackBtn.setColorFilter(it)
            }
            binding.toolbar.text = texts.toolbarText
            binding.loadingTextView.text = texts.loadingText
            // Hidden until an app has been opened.
            binding.loadingTextView.visibility = View.GONE
            binding.ivBackBtn.setOnClickListener { finish { listener.onCancel() } }

            val list = ImListFragmentBinding.inflate(activity.layoutInflater, binding.verificationContainer, true)
            list.tvTitle.text = texts.titleText
            list.tvDesc.text = texts.descText
            list.tvTerms.text = texts.termsText
            val pm = activity.packageManager
            // markInstalled changes the session's own IMInfo objects; nothing is copied.
            for (app in session.apps) {
                markInstalled(pm, app)
            }
            list.rvProvider.layoutManager = LinearLayoutManager(activity)
            list.rvProvider.adapter = IMListAdapter(session.apps) { open(it) }
            dialog.show()
        }

        /** An app counts as installed under its first or, failing that, its second package. */
        private fun markInstalled(pm: PackageManager, app: IMInfo) {
            // When only packageName2 is installed it replaces packageName, so open later targets
            // that package.
            if (isInstalled(pm, app.packageName)) {
                app.isInstalled = true
            } else if (app.packageName2 != null && isInstalled(pm, app.packageName2)) {
                app.packageName = app.packageName2
                app.isInstalled = true
            } else {
                app.isInstalled = false
            }
        }

        private fun isInstalled(pm: PackageManager, packageName: String): Boolean {
            if (packageName.isEmpty()) return false
            return try {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Opens the chosen app with the prepared message: a link (e.g. a chat deep link) is viewed,
         * plain text is shared; then waits for the server to confirm.
         */
        private fun open(app: IMInfo) {
            // A pick after the run has ended is ignored.
            if (finished) return
            IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - im channel " + app.brandName + "\n")
            val message = app.message
            val isLink = message.startsWith("http://") || message.startsWith("https://") ||
                    (message.contains("://") && !message.contains(" "))
            val intent = if (isLink) {
                Intent(Intent.ACTION_VIEW, Uri.parse(message))
            } else {
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
            }
            // Only an installed app is targeted; otherwise the system chooses the handler.
            if (app.isInstalled) intent.setPackage(app.packageName)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // When the targeted app has no matching activity, the same intent is retried
                // without a package so any handler can take it.
                try {
                    activity.startActivity(intent.setPackage(null))
                } catch (e2: ActivityNotFoundException) {
                    // With no handler at all the run ends here, before any poll is scheduled for
                    // this pick.
                    finish { listener.onFail("No app can open the " + app.brandName + " message.") }
                    return
                }
            }
            binding.loadingTextView.visibility = View.VISIBLE
            showLoading()
            // The first successful launch starts the loop after one interval. Later picks only
            // reach showLoading, which returns early once its dialog exists.
            if (!polling) {
                polling = true
                mainHandler.postDelayed({ poll() }, IPConfiguration.getInstance().IM_STATUS_INTERVAL)
            }
        }

        private fun showLoading() {
            if (loading != null) return
            val loadingBinding = LoadingDialogBinding.inflate(activity.layoutInflater)
            loading = Dialog(activity).apply {
                setContentView(loadingBinding.root)
                setCancelable(true)
                // Cancelling the loading dialog cancels the whole run.
                setOnCancelListener { finish { listener.onCancel() } }
                show()
            }
        }

        private fun poll() {
            if (finished) return
            val config = IPConfiguration.getInstance()
            // The check comes before the increment, so exactly IM_STATUS_MAX_POLLS requests can be
            // sent.
            if (polls >= config.IM_STATUS_MAX_POLLS) {
                finish { listener.onFail("The IM verification timed out.") }
                return
            }
            polls++
            val url = config.imStatusUrl.toHttpUrlOrNull()?.newBuilder()
                ?.addQueryParameter("session_id", session.sessionId)
                ?.addQueryParameter("client_id", config.CLIENT_ID)
                ?.build()
            // toHttpUrlOrNull gives null for a URL that is not http or https or cannot be parsed;
            // that ends the run instead of retrying.
            if (url == null) {
                finish { listener.onFail("The IM status URL is not valid.") }
                return
            }
            client.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
                // A network error is not reported; the loop waits one interval and polls again
                // until the poll limit.
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { next() }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read on OkHttp's thread and use closes the response. A non-2xx
                    // answer becomes null, which onStatus treats as pending.
                    val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                    mainHandler.post { onStatus(body) }
                }
            })
        }

        /**
         * A null body, a body that is not JSON, or a missing or unknown status all lead to another
         * poll. Example: {"status":"pending"} polls again, and {"status":"failed"} without a
         * message fails with the default text.
         */
        private fun onStatus(body: String?) {
            val json = try {
                JSONObject(body ?: "")
            } catch (e: Exception) {
                null
            }
            when (json?.optString("status")) {
                "success" -> {
                    val data = json.optString("response_data", "")
                    finish { listener.onSuccess(session.sessionId, data) }
                }
                "failed" -> {
                    // ifEmpty covers both a missing and an empty message.
                    val message = json.optString("message", "").ifEmpty { "The IM verification failed." }
                    finish { listener.onFail(message) }
                }
                else -> next()
            }
        }

        private fun next() {
            if (!finished) {
                // The interval is read from IPConfiguration on each call, so a change takes effect
                // at the next poll.
                mainHandler.postDelayed({ poll() }, IPConfiguration.getInstance().IM_STATUS_INTERVAL)
            }
        }

        /**
         * The flag is set first, so the outcome runs once even if another callback reaches finish
         * later. Both dialogs are closed before the listener hears the result.
         */
        private fun finish(outcome: () -> Unit) {
            if (finished) return
            finished = true
            loading?.dismiss()
            loading = null
            dialog.dismiss()
            outcome()
        }
    }
}
