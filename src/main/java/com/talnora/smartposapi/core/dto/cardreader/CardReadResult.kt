/*
 * Reports the outcome of a card read: optional UID, NFC and identity data, a required status and
 * an optional error message. writeToParcel and the Parcel constructor must keep the same sequence:
 * two strings, a presence flag with inline EidData, the status parcelable, then the error string.
 */
package com.talnora.smartposapi.core.dto.cardreader

import android.os.Parcel
import android.os.Parcelable

@Suppress("Unused")
data class CardReadResult(
        val uid: String? = null,
        val nfcData: String? = null,
        val identityData: EidData? = null,
        val status: CardReadStatus,
        val errorMessage: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        uid = parcel.readString(),
        nfcData = parcel.readString(),
        identityData = if (parcel.readInt() == 0) null else EidData.createFromParcel(parcel),
        @Suppress("DEPRECATION")
        status = parcel.readParcelable<CardReadStatus>(CardReadResult::class.java.classLoader)!!,
        errorMessage = parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(nfcData)
        if (identityData !== null) {
            out.writeInt(1)
            // Writing EidData directly adds no class-name header, so reading must call
            // EidData.createFromParcel rather than readParcelable.
            identityData.writeToParcel(out, flags)
        } else out.writeInt(0)
        out.writeParcelable(status, flags)
        out.writeString(errorMessage)
    }

    companion object CREATOR : Creator<CardReadResult> {
        override fun createFromParcel(parcel: Parcel): CardReadResult {
            return CardReadResult(parcel)
        }

        override fun newArray(size: Int): Array<CardReadResult?> {
            return arrayOfNulls(size)
        }
    }
}
