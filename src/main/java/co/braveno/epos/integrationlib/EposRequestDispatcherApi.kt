package co.braveno.epos.integrationlib

import android.app.Application
import co.braveno.epos.integrationlib.common.ProcessInfoHolder
import co.braveno.epos.integrationlib.common.RequestSendingResult
import co.braveno.epos.integrationlib.common.log
import co.braveno.epos.integrationlib.di.CompositionRootImpl
import co.braveno.epos.integrationlib.di.prepareRootAccessor
import co.braveno.epos.models.request.ExtensionRequestModel
import co.braveno.epos.models.request.RequestModel

/**
 * Entry point for host apps; obtain an instance only through one of the init overloads in the
 * companion.
 */
interface EposRequestDispatcherApi {

  /**
   * Makes a given request
   */
  fun request(requestModel: RequestModel): RequestSendingResult

  /**
   * Makes an extension request - where you can request pairing or doing a payment with the extra
   * capability to add accepted payment networks and other attributes.
   */
  fun extensionRequest(extensionRequestModel: ExtensionRequestModel): RequestSendingResult

  /**
   * Returns a warm indication about whether a payment app might be available on the current device
   * If the method returns true the library might still not be able to reach the payment app.
   */
  fun isPaymentAppAvailable(): Boolean

  /**
   * Returns name of the found payment application which can be invoked
   */
  fun getAvailablePaymentAppPackageName(): String?

  /**
   * The init overloads chain down to the four-argument form, filling extensionListener and owner
   * with null.
   */
  companion object {

    /**
     * Initializes the library so that it can be used by the app accessing [EposRequestDispatcherApi]
     *
     * @param listener - listener for get a results from transactions
     */
    fun init(
      app: Application,
      listener: EposResponseListener
    ): EposRequestDispatcherApi = init(app, listener, extensionListener = null)

    /**
     * Initializes the library so that it can be used by the app accessing [EposRequestDispatcherApi]
     *
     * @param listener - listener for get a results from transactions
     * @param extensionListener - listener for get a results from transactions from an extension request
     */
    fun init(
      app: Application,
      listener: EposResponseListener,
      extensionListener: EposExtensionResponseListener?
    ): EposRequestDispatcherApi = init(app, listener, extensionListener, owner = null)

    /**
     * Initializes the library so that it can be used by the app accessing [EposRequestDispatcherApi]
     *
     * @param listener - listener for get a results from transactions
     * @param extensionListener - listener for get a results from transactions from an extension request
     * @param owner - package id of the library owner
     */
    fun init(
      app: Application,
      listener: EposResponseListener,
      extensionListener: EposExtensionResponseListener?,
      owner: String?
    ): EposRequestDispatcherApi {
      // A null owner falls back to the host app's own package name, so every root is keyed by a
      // non-null owner.
      val actualOwner = owner ?: app.packageName
      // A new root is built on every call; a repeated init for the same owner does not replace the
      // instance already completed for that owner.
      val impl = CompositionRootImpl(
        owner = actualOwner,
        app = app,
        listener = listener,
        extensionListener = extensionListener
      )
      // Must run before returning so code waiting on the owner's deferred root can resume.
      prepareRootAccessor(impl)
      ProcessInfoHolder.init(app) // foreground tracking: sales/refunds start the pay app only from the foreground
      val dispatcher = impl.eposRequestDispatcherApi
      // The returned dispatcher is the one held by this call's root.
      dispatcher.log("EposRequestDispatcherApi", "init called!")
      return dispatcher
    }
  }
}
