package co.braveno.epos.integrationlib.di

import android.app.Application
import co.braveno.epos.integrationlib.EposExtensionResponseListener
import co.braveno.epos.integrationlib.EposRequestDispatcher
import co.braveno.epos.integrationlib.EposResponseListener

/**
 * Implementation of [CompositionRoot] for the current library
 *
 * @property owner - id of the library owner
 * @property eposRequestDispatcherApi - instance to be used by externally accessing apps
 */
internal class CompositionRootImpl(
  override val owner: String,
  override val app: Application,
  override val listener: EposResponseListener,
  override val extensionListener: EposExtensionResponseListener?
) : CompositionRoot {

  /**
   * Extensions are enabled only when an extension listener was supplied.
   */
  override val eposRequestDispatcherApi: EposRequestDispatcher = EposRequestDispatcher(
    app = app,
    listener = listener,
    hasSetExtensionListener = extensionListener != null,
    owner = owner
  )
}
