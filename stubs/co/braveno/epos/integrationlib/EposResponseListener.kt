// Stand-in for the ePOS integration library's response listener interfaces (the library is not served).
package co.braveno.epos.integrationlib

import co.braveno.epos.models.response.ExtensionResponseModel
import co.braveno.epos.models.response.ResponseModel

interface EposResponseListener {
    fun onResponse(response: ResponseModel)
}

interface EposExtensionResponseListener {
    fun onResponse(response: ExtensionResponseModel)
}
