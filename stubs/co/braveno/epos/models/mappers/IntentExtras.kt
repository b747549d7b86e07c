// Stand-in for the ePOS models' intent extras, JSON and component helpers (the library is not served).
// The pay app's request receiver is assumed to be the library's RequestBroadcastReceiver class.
package co.braveno.epos.models.mappers

import android.content.ComponentName
import android.content.Intent
import co.braveno.epos.integrationlib.receiver.ResponseBroadcastReceiver
import co.braveno.epos.models.response.BaseResponseModel
import kotlinx.serialization.json.Json

private const val EXTRA = "co.braveno.terminal.extra."
private const val REQUEST_RECEIVER = "co.braveno.epos.integrationlib.receiver.RequestBroadcastReceiver"

private val encodingJson = Json { ignoreUnknownKeys = true }

fun getEncodingJson(): Json = encodingJson

fun getForegroundRequestHandlerComponent(handlerApp: HandlerApp) =
    ComponentName(handlerApp.packageName, handlerApp.componentName)

fun getBackgroundRequestHandlerComponent(handlerApp: HandlerApp) = ComponentName(handlerApp.packageName, REQUEST_RECEIVER)

fun responseHandlerComponent(requestPackage: String) =
    ComponentName(requestPackage, ResponseBroadcastReceiver::class.java.name)

fun Intent.setModelData(json: String): Intent = putExtra(EXTRA + "MODEL_DATA", json)

fun Intent.setRequestId(requestId: String): Intent = putExtra(EXTRA + "REQUEST_ID", requestId)

fun Intent.setRequestTimestamp(timestamp: Long): Intent = putExtra(EXTRA + "REQUEST_TIMESTAMP", timestamp)

fun Intent.setRequestingPackage(packageName: String): Intent = putExtra(EXTRA + "REQUESTING_PACKAGE", packageName)

fun Intent.setRequestingLibVersion(version: String): Intent = putExtra(EXTRA + "REQUESTING_LIB_VERSION", version)

fun Intent.setRequestingOwner(owner: String?): Intent = putExtra(EXTRA + "REQUESTING_OWNER", owner)

fun Intent.setInternalRequest(internal: Boolean): Intent = putExtra(EXTRA + "INTERNAL_REQUEST", internal)

fun Intent.setPayAppLibVersion(version: String): Intent = putExtra(EXTRA + "PAY_APP_LIB_VERSION", version)

val Intent.requestId: String get() = getStringExtra(EXTRA + "REQUEST_ID").orEmpty()

@JvmName("requestIdOf")
fun getRequestId(intent: Intent): String = intent.requestId

val Intent.requestingOwner: String? get() = getStringExtra(EXTRA + "REQUESTING_OWNER")

fun Intent.toResponseModel(): BaseResponseModel =
    encodingJson.decodeFromString(BaseResponseModel.serializer(), getStringExtra(EXTRA + "MODEL_DATA")!!)
