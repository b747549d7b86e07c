package com.evroza.core.services

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.evroza.androidpos.service.ITransactionService
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Singleton manager responsible for binding and managing the lifecycle of a remote [ITransactionService].
 *
 * This object ensures that:
 * - Only one instance of [ITransactionService] is active at any time.
 * - Multiple callers can request access to the service without triggering multiple `bindService` calls.
 * - The connection is automatically released after a period of inactivity to conserve resources.
 *
 * Usage:
 * - Call [init] early in your application’s setup (typically from `Application.onCreate()`).
 * - Use [getService] as a suspending function to retrieve the service instance.
 */
internal object TerminalServiceManager {

    /** Delay (in ms) before the service is automatically unbound after last use. */
    private const val UNBIND_DELAY_MS = 60_000L

    /**
     * Volatile so a write made under the lock is seen by reads outside it, such as the one after
     * the callbacks are extracted.
     */
    @Volatile
    private var service: ITransactionService? = null
    private lateinit var appContext: Context

    /** Flag to prevent multiple `bindService()` calls. */
    private var isConnecting = false

    /** Queued requests waiting for the service to become available. */
    private val queue = mutableListOf<(ITransactionService) -> Unit>()

    /** Synchronization lock for all mutable state. */
    private val lock = Any()

    /** Handler used for scheduling delayed unbind. */
    private val handler = Handler(Looper.getMainLooper())

    /** Delayed runnable responsible for unbinding the service after inactivity. */
    private var unbindTimer: Runnable? = null

    /**
     * Initializes the manager. Must be called once (usually in `Application.onCreate()`).
     *
     * @param application The current application instance.
     */
    fun init(application: Application) {
        // The application context is kept so that holding this singleton does not pin an Activity.
        appContext = application.applicationContext
    }

    /**
     * Delivers the currently active [ITransactionService] instance to [callback], or binds
     * a new one if one does not yet exist. If multiple callers invoke this at the same time,
     * only a single `bindService()` call is made, and pending callers are satisfied once
     * the connection is established.
     *
     * The service is automatically unbound after [UNBIND_DELAY_MS] milliseconds of inactivity.
     *
     * @param callback Function invoked with the [ITransactionService] instance obtained from the remote service.
     */
    internal fun withService(callback: (ITransactionService) -> Unit) {
        getOrConnect(callback)
    }

    /**
     * Suspends until the [ITransactionService] instance is available and returns it.
     */
    internal suspend fun getService(): ITransactionService = suspendCancellableCoroutine { cont ->
        getOrConnect { if (cont.isActive) cont.resume(it) }
    }

    /**
     * Internal helper that initiates a connection if needed, or queues the callback
     * if a connection attempt is already in progress.
     *
     * @param callback Function invoked when the service becomes available.
     */
    private fun getOrConnect(callback: (ITransactionService) -> Unit) {
        // Checked before taking the lock so a missing init fails fast on every call path.
        if (!::appContext.isInitialized) {
            throw IllegalArgumentException(
                "RemoteServiceManager.init(application) must be called before use."
            )
        }

        // Decide the action under lock; do NOT call the callback here.
        val toInvoke: ITransactionService? = synchronized(lock) {
            // Activity detected → reset the unbind timer
            resetServiceReleaseTimer()

            // Reading the field once into a local keeps the decision on one consistent value.
            when (val current = service) {
                null -> {
                    // If no service exists, queue the callback and start binding if needed
                    queue.add(callback)
                    // Only the first caller binds; later callers only join the queue until
                    // onServiceConnected drains it.
                    if (!isConnecting) {
                        isConnecting = true
                        val milAppIntent = queryServiceImplementer(
                            Intent("com.evroza.androidpos.action.PROCESS_TRANSACTION")
                        )
                        // If zero or several services match, or the system refuses the bind, the
                        // attempt is abandoned and the caller gets an IllegalStateException.
                        val bound = milAppIntent != null &&
                            appContext.bindService(milAppIntent, connection, Context.BIND_AUTO_CREATE)
                        if (!bound) {
                            isConnecting = false
                            // Clearing here keeps callbacks from a failed attempt from being
                            // delivered by a later connection.
                            queue.clear()
                            throw IllegalStateException("No single transaction service could be bound.")
                        }
                    }
                    // Returning null means delivery happens later via the queue
                    null
                }
                else -> {
                    // Already a service → this callback will deliver synchronously
                    current
                }
            }
        }

        // Invoke the callback OUTSIDE the lock to avoid deadlocks
        toInvoke?.let {
            // Runs outside the lock, so a callback that calls back into this manager cannot
            // deadlock on it.
            callback(it)
        }
    }

    /**
     * Effectively tears down any currently scheduled unbind timer and schedules a new one
     * that will release the remote service after [UNBIND_DELAY_MS] milliseconds.
     */
    private fun resetServiceReleaseTimer() {
        // remove previous timer if present
        unbindTimer?.let { handler.removeCallbacks(it) }

        // create a fresh runnable and keep a reference so we can cancel later
        val releaseRunnable = Runnable {
            // Runs on the main looper but still takes the lock, because getOrConnect may run on
            // other threads.
            synchronized(lock) {
                // If the service was never connected or was already released, nothing is unbound,
                // so unbindService is never called twice.
                if (service != null) {
                    appContext.unbindService(connection)
                    service = null
                    isConnecting = false
                }
            }
        }
        // Every call pushes release back by a full 60 s; the service is freed 60 s after the last
        // request, not the first.
        handler.postDelayed(releaseRunnable, UNBIND_DELAY_MS)
        // Keeping a reference to the runnable lets the next reset cancel this exact one.
        unbindTimer = releaseRunnable
    }

    /**
     * Attempts to find a single service that handles the given [intent].
     *
     * @param intent The implicit [Intent] to resolve.
     * @return An adjusted [Intent] with explicit component, or `null` if resolution fails.
     */
    private fun queryServiceImplementer(intent: Intent): Intent? {
        // Flags 0 means no extra filtering, so every service declaring the action is counted.
        val services = appContext.packageManager.queryIntentServices(intent, 0)
        // Binding needs exactly one match; ambiguity is treated the same as no implementer at all.
        if (services.size != 1) return null
        val si = services[0].serviceInfo
        return Intent(intent).apply {
            // An explicit component is required because Android rejects implicit intents for
            // bindService.
            component = ComponentName(si.packageName, si.name)
        }
    }

    /**
     * ServiceConnection handling the lifecycle of the bound [ITransactionService].
     */
    private val connection = object : ServiceConnection {
        /**
         * Called when the service connection is successfully established.
         *
         * Converts the [IBinder] into an [ITransactionService] interface,
         * notifies all queued callers, and clears pending requests.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // Extract callbacks under lock; don't invoke with lock held.
            val callbacks: List<(ITransactionService) -> Unit> = synchronized(lock) {
                // Assigned before the queue is drained, so a new caller arriving now gets the
                // service directly instead of queuing.
                service = ITransactionService.Stub.asInterface(binder)
                isConnecting = false
                // The queue is copied, then cleared, so callbacks can run after the lock is
                // released.
                queue.toList().also { queue.clear() }
            }
            // Reads the field again after the lock; a disconnect or release in between leaves it
            // null and makes this throw.
            callbacks.forEach { it(service!!) }
        }

        /**
         * Called if the service is unexpectedly disconnected.
         *
         * Resets the internal state so the next call to [getOrConnect] triggers a fresh bind.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            // The binding itself is kept; only local state resets, so the next request queues and
            // may bind again.
            synchronized(lock) {
                service = null
                isConnecting = false
            }
        }
    }
}
