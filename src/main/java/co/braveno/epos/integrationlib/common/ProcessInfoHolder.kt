/*
 * Tracks whether the app has any started activity and, for handler apps, the latest resumed
 * activity. init registers this object as lifecycle callbacks once per Application;
 * onActivityStarted and onActivityStopped then adjust a shared counter. isOnForeground maps that
 * counter to a Boolean on the main dispatcher and shares it eagerly from GlobalScope.
 * getCurrentReceiverActivity returns the weakly held activity, or null if none was recorded or it
 * was garbage collected.
 */
package co.braveno.epos.integrationlib.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import co.braveno.epos.models.mappers.HandlerApp
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

internal object ProcessInfoHolder : Application.ActivityLifecycleCallbacks {

  /**
   * Starts at zero, each start adds one and each stop subtracts one, so two starts and one stop
   * give 1, which maps to foreground true.
   */
  private val startedActivityCount: MutableStateFlow<Int> = MutableStateFlow(0)

  /**
   * Flow that is emitting the current on foreground status when there are activities running
   */
  val isOnForeground: StateFlow<Boolean> =
    startedActivityCount
      .map(::isAppOnForeground)
      .flowOn(Dispatchers.Main.immediate)
      .stateIn(
        GlobalScope,
        SharingStarted.Eagerly,
        isAppOnForeground(startedActivityCount.value)
      )

  private var ref: WeakReference<Activity>? = null
  /**
   * Assigned in init before the callbacks are registered, because reading it unassigned throws
   * IllegalStateException.
   */
  private var shouldUseActivity by Delegates.notNull<Boolean>()

  private var application: Application? = null

  fun init(application: Application) {
    if (this.application === application) return // the start-up provider began tracking already
    this.application = application
    val handlerPackages = HandlerApp.entries.map { it.packageName }
    // True only when the host package matches one of the HandlerApp package names, otherwise no
    // activity is ever stored.
    shouldUseActivity = handlerPackages.contains(application.packageName)
    application.registerActivityLifecycleCallbacks(this)
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    // Only the first created activity is kept here; resumed activities replace it later
    if (shouldUseActivity && ref == null) {
      ref = WeakReference(activity)
    }
  }

  override fun onActivityStarted(activity: Activity) {
    startedActivityCount.update { count -> count + 1 }
  }

  override fun onActivityResumed(activity: Activity) {
    if (shouldUseActivity) {
      ref = WeakReference(activity)
    }
  }

  override fun onActivityDestroyed(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }

  override fun onActivityStopped(activity: Activity) {
    startedActivityCount.update { count -> count - 1 }
  }

  override fun onActivityPaused(activity: Activity) {
  }

  private fun isAppOnForeground(startedCount: Int): Boolean =
    startedCount > 0

  internal fun getCurrentReceiverActivity() = ref?.get()
}
