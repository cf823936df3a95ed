package com.welrador.dejapay.terminals

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.denovo.app.invokeiposgo.interfaces.TransactionListener
import com.denovo.app.invokeiposgo.launcher.IntentApplication
import com.denovo.app.invokeiposgo.models.InvokeApp
import com.welrador.dejapay.R
import com.welrador.dejapay.SimpleLogger
import org.json.JSONObject

// Process-wide transaction state shared by all DvPaymentActivity instances.
// A single guard around the callback slot keeps setting and taking the callback atomic.
internal val lock = Any()
internal var pendingCallback: TransactionCallback? = null

// Id of the last response seen, so a duplicate reply (a late intent whose id matches) is not
// delivered again.
internal var lastResponseId: String = ""

// Harmless stand-in listener installed on the shared IntentApplication when an activity
// releases it.
internal val noOpTransactionListener = object : TransactionListener {
    override fun onApplicationLaunched(response: JSONObject?) = Unit
    override fun onApplicationLaunchFailed(response: JSONObject?) = Unit
    override fun onTransactionSuccess(response: JSONObject?) = Unit
    override fun onTransactionFailed(response: JSONObject?) = Unit
}

/**
 * Activity that hands a payment request to the payment app and relays its reply to the
 * registered {@link TransactionCallback}. It is launched through {@link #getCallingIntent}.
 *
 * Lifecycle and callback contract:
 *  - A request carries {@code ARG_PACKET}, {@code ARG_PAYMENT_APP} and {@code ARG_APP_ID}.
 *    The callback is registered through {@link #setCallback}; a request delivered while the
 *    activity is already running reaches {@link #onNewIntent} and is sent again.
 *  - For {@code PaymentApp.IPos} the transaction is performed through the shared
 *    {@link IntentApplication}; for other payment apps the packet is sent as an intent to the
 *    payment app's action.
 *  - The activity replies through the {@link TransactionCallback}: {@code onSuccess} on a
 *    result, {@code onFailed} on an empty message, a launch error, a failed transaction or cancel.
 *  - A response id is remembered as {@code lastResponseId}; a later intent carrying the same
 *    response id is ignored so the result is not delivered twice.
 *  - After resolving either way the activity drops the callback slot, releases the shared
 *    invoker references held in {@link InvokeApp} and calls {@code finish()}.
 *  - A response that arrives while no callback is live is stored in the shared
 *    {@link PendingResponseStore} as a raw string and can be taken once through
 *    {@link #consumePendingResponse}.
 */
class DvPaymentActivity : AppCompatActivity() {

    private lateinit var packet: String
    private lateinit var paymentApp: PaymentApp
    private lateinit var appId: String

    internal lateinit var logger: SimpleLogger

    /**
     * Delivers a failure once: hands the exception to the live callback (if any), drops the
     * callback slot, releases the invoker references and finishes. The shared epilogue for
     * every terminal error path.
     */
    private fun notifyFailureThenFinish(e: Throwable) {
        val callback = takeCallback()
        try {
            callback?.onFailed(e)
        } finally {
            releaseInvoker()
            finish()
        }
    }

    /**
     * Creates the shared activity-result launcher and iPOS GO invoker if they are not set.
     */
    private fun initLaunchers() {
        if (InvokeApp.activityResultLauncher == null) InvokeApp.activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> handleActivityResult(result) }

        if (InvokeApp.intentApplication == null) InvokeApp.intentApplication =
            IntentApplication(applicationContext)
    }

    /**
     * Consumes a launching or re-delivered intent.
     *
     * Delivers the transaction reply carried by the intent to the live callback, skipping a
     * duplicate response id. A duplicate response is still consumed but not re-delivered. A reply
     * that arrives with no live callback is stored raw for a later caller.
     *
     * Returns true if it consumed the intent as a response (the caller must not re-send a
     * request). Returns false if the intent carries no response payload.
     */
    private fun handleResponseIntent(intent: Intent?): Boolean {
        if (intent == null || !intent.hasExtra("TerminalTransactionRsp")) return false

        val responseId = intent.getStringExtra("TerminalResponseId").orEmpty()
        if (responseId.isNotEmpty() && responseId == lastResponseId) {
            logger.verbose(applicationContext, PaymentApp.TAG, "Duplicate response $responseId ignored")
            // Consumed, but nothing new to deliver - dismiss any stale callback slot
            synchronized(lock) { pendingCallback = null }
            releaseInvoker()
            finish()
            return true
        }
        if (responseId.isNotEmpty()) lastResponseId = responseId

        val response = intent.getStringExtra("TerminalTransactionRsp").orEmpty()

        val callback = takeCallback()
        if (callback == null) {
            // No live consumer: store the raw response for a later caller.
            logger.error(applicationContext, PaymentApp.TAG, "Response received with no live callback - storing for later")
            PendingResponseStore.savePendingResponse(applicationContext, response)
            releaseInvoker()
            finish()
            return true
        }

        if (response.isNotEmpty()) {
            logger.verbose(applicationContext, PaymentApp.TAG, "Response received: $response")
            try {
                callback.onSuccess(response)
            } finally {
                releaseInvoker()
                finish()
            }
        } else {
            logger.error(applicationContext, PaymentApp.TAG, "Response message is empty")
            try {
                callback.onFailed(Exception("Response message is empty"))
            } finally {
                releaseInvoker()
                finish()
            }
        }
        return true
    }

    /**
     * Send packet
     */
    private fun sendPacket(packet: String) {

        if (packet.isEmpty()) {
            logger.error(applicationContext, PaymentApp.TAG, "Refusing to send an empty packet")
            return
        }

        logger.debug(applicationContext, PaymentApp.TAG, "Send packet: $packet")

        try {
            val i = Intent()
            i.putExtra("TerminalTransaction", packet)
            i.putExtra("TerminalAppId", appId)
            i.action = paymentApp.action
            startActivity(i)
        }
        catch (e: Exception) {
            notifyFailureThenFinish(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.e("HUEHUE", "DVPAYMENT_ACTIVITY_STARTED")

        setContentView(R.layout.act_payment)

        initLaunchers()

        packet = savedInstanceState?.getString("ARG_PACKET")
            ?: intent?.getStringExtra("ARG_PACKET") ?: ""
        // Recreation restores the payment app from the saved arg so it does not re-apply the
        // DvAndroid fallback; a launching intent falls back to DvAndroid.
        paymentApp = PaymentApp.fromCode(
            if (savedInstanceState != null) savedInstanceState.getInt("ARG_PAYMENT_APP")
            else intent?.getIntExtra("ARG_PAYMENT_APP", PaymentApp.DvAndroid.code)
                ?: PaymentApp.DvAndroid.code
        )
        appId = savedInstanceState?.getString("ARG_APP_ID")
            ?: intent?.getStringExtra("ARG_APP_ID") ?: ""

        logger = SimpleLogger(appId)

        // A launching intent may already carry the terminal's response.
        // Consume it as a response instead of re-sending the request.
        if (handleResponseIntent(intent)) return

        if (paymentApp == PaymentApp.IPos) {
            findViewById<View>(R.id.btnTryAgain).setOnClickListener { onTryAgainPressedIPos(this, it) }
            findViewById<View>(R.id.btnCancel).setOnClickListener { onCancelPressedIPos(this, it) }

            if (packet.isEmpty())
            {
                logger.error(applicationContext, PaymentApp.TAG, "Response message is empty")
                notifyFailureThenFinish(Exception("Response message is empty"))
                return
            }

            // Guard against re-performing the transaction on activity recreation; the
            // restored packet/paymentApp/appId above are reused in that case.
            if (savedInstanceState == null) {
                val transactionListener = object : TransactionListener {
                    override fun onApplicationLaunched(response: JSONObject?) {
                        logger.e("Internal DvPayLite started: $response")
                    }

                    override fun onApplicationLaunchFailed(response: JSONObject?) {
                        logger.e("Internal DvPayLite couldn't start: $response")
                    }

                    override fun onTransactionSuccess(response: JSONObject?) {
                        Log.e("InternalIPosTerminal", "Terminal success response: $response")
                        Log.e("HUEHUE", "callback is null ${pendingCallback == null}")
                        if (response != null) {
                            val responseString = response.toString()
                            val callback = takeCallback()
                            try {
                                callback?.onSuccess(responseString)
                            } finally {
                                releaseInvoker()
                                finish()
                            }
                        }
                        else notifyFailureThenFinish(Exception("Empty success response"))
                    }

                    override fun onTransactionFailed(response: JSONObject?) {
                        Log.e("InternalIPosTerminal", "Terminal error response: $response")
                        notifyFailureThenFinish(Throwable("$response"))
                    }
                }

                InvokeApp.intentApplication?.setTransactionListener(transactionListener)
                InvokeApp.intentApplication?.performTransaction(JSONObject(packet), InvokeApp.activityResultLauncher)
            }
        }
        else {
            findViewById<View>(R.id.btnTryAgain).setOnClickListener { onTryAgainPressed(this, it) }
            findViewById<View>(R.id.btnCancel).setOnClickListener { onCancelPressed(this, it) }

            if (packet.isEmpty())
            {
                logger.error(applicationContext, PaymentApp.TAG, "Response message is empty")
                notifyFailureThenFinish(Exception("Response message is empty"))
                return
            }

            // Guard against re-sending on recreation.
            if (savedInstanceState == null) {
                sendPacket(packet)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ARG_PACKET", packet)
        outState.putString("ARG_APP_ID", appId)
        outState.putInt("ARG_PAYMENT_APP", paymentApp.code)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        setIntent(intent)

        if (handleResponseIntent(intent)) return

        val newPacket = intent?.getStringExtra("ARG_PACKET").orEmpty()
        if (newPacket.isNotEmpty()) {
            packet = newPacket
            val appId = intent?.getStringExtra("ARG_APP_ID").orEmpty()
            if (appId.isNotEmpty()) this.appId = appId

            val paymentAppCode = intent?.getIntExtra("ARG_PAYMENT_APP", paymentApp.code)
                ?: paymentApp.code
            paymentApp = PaymentApp.fromCode(paymentAppCode)

            logger.verbose(applicationContext, PaymentApp.TAG, "New request delivered to running activity")
            sendPacket(packet)
        } else {
            // Neither a response nor a request - nothing to dispatch
            logger.error(applicationContext, PaymentApp.TAG, "Intent carried neither a response nor a request - ignoring")
        }
    }

    override fun onDestroy() {
        // A rotation keeps the callback for the recreated activity, which gets the reply.
        if (!isChangingConfigurations) synchronized(lock) { pendingCallback = null }
        releaseInvoker()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        initLaunchers()
    }

    private fun releaseInvoker() {
        // Detach this activity's listener by swapping in a no-op one before dropping the shared references.
        InvokeApp.intentApplication?.setTransactionListener(noOpTransactionListener)
        InvokeApp.activityResultLauncher = null
        InvokeApp.intentApplication = null
    }

    private fun onTryAgainPressed(activity: DvPaymentActivity, v: View) {
        activity.logger.verbose(applicationContext, PaymentApp.TAG, "Try again button pushed")
        activity.sendPacket(activity.packet)
    }

    private fun onCancelPressed(activity: DvPaymentActivity, v: View) {
        activity.logger.verbose(applicationContext, PaymentApp.TAG, "Cancel button pushed")
        activity.notifyFailureThenFinish(Exception("Canceled"))
    }

    private fun onTryAgainPressedIPos(activity: DvPaymentActivity, v: View) {
        activity.logger.verbose(applicationContext, PaymentApp.TAG, "Try again button pushed")
        activity.sendPacket(activity.packet)
    }

    private fun onCancelPressedIPos(activity: DvPaymentActivity, v: View) {
        activity.logger.verbose(applicationContext, PaymentApp.TAG, "Cancel button pushed")
        activity.notifyFailureThenFinish(Exception("Canceled"))
    }

    companion object {
        /**
         * Stores the callback that receives the outcome of the next transaction, replacing any
         * previously held one.
         */
        internal fun setCallback(callback: TransactionCallback?) {
            synchronized(lock) { pendingCallback = callback }
        }

        /**
         * Drops any held callback WITHOUT responding. Distinct from
         * {@link #takeCallback()}, which clears the slot and hands the callback out for a reply.
         */
        @JvmStatic
        fun clearStaticTransactionCallback() {
            synchronized(lock) { pendingCallback = null }
        }

        /**
         * Consumes any raw response left in the shared pending-response slot by
         * {@link #handleResponseIntent} when no callback was live.
         */
        @JvmStatic
        fun consumePendingResponse(context: Context): String? {
            return PendingResponseStore.takePendingResponse(context)
        }

        /**
         * Takes the held callback atomically and clears the slot, so a second response
         * can never double-deliver. Null means no consumer is live.
         */
        private fun takeCallback(): TransactionCallback? = synchronized(lock) {
            pendingCallback.also { pendingCallback = null }
        }

        /**
         * Gets calling intent
         */
        @JvmStatic
        fun getCallingIntent(
            context: Context,
            app: PaymentApp,
            packet: String,
        ) : Intent {
            val packageName = context.packageName
            return Intent(context, DvPaymentActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("ARG_PAYMENT_APP", app.code)
                putExtra("ARG_APP_ID", packageName)
                putExtra("ARG_PACKET", packet)
            }
        }

        /**
         * Checks if is available
         */
        fun isAvailable(context: Context, app: PaymentApp): Boolean {
            return context.packageManager
                .queryIntentActivities(
                    Intent(app.action),
                    PackageManager.MATCH_DEFAULT_ONLY
                ).isNotEmpty()
        }

        /**
         * Forwards an activity result to the iPOS GO invoker
         */
        private fun handleActivityResult(result: ActivityResult) {
            InvokeApp.intentApplication.handleResultCallBack(result)
        }
    }
}
