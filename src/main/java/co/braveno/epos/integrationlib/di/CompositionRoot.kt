/*
 * Declares what one library instance holds: its owner id, the Application, the response listeners,
 * and the request dispatcher exposed to callers.
 */
package co.braveno.epos.integrationlib.di

import android.app.Application
import co.braveno.epos.integrationlib.EposExtensionResponseListener
import co.braveno.epos.integrationlib.EposRequestDispatcher
import co.braveno.epos.integrationlib.EposResponseListener

internal interface CompositionRoot {
  val owner: String
  val app: Application
  val listener: EposResponseListener
  val extensionListener: EposExtensionResponseListener?
  val eposRequestDispatcherApi: EposRequestDispatcher
}
