/*
 * Holds optional text-rendering settings for one printed line and carries them across process
 * boundaries as a Parcelable. Each nullable field is written so that null survives the round trip:
 * fontSize and the three flags get a presence int before their value, and the strings rely on
 * Parcel's own null handling. The Parcel constructor must read in exactly the order writeToParcel
 * writes, and CREATOR simply delegates to that constructor.
 */
package com.talnora.smartposapi.core.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * Properties used by the library to render a line of text (font, font size, alignment, ...).
 */
@Suppress("Unused", "MemberVisibilityCanBePrivate", "CanBeParameter")
data class PrintLineProperties(
        val fontSize: Int? = null,
        val typeface: String? = null,
        val textAlignment: String? = null,
        val isBold: Boolean? = null,
        val isItalic: Boolean? = null,
        val isUnderline: Boolean? = null
) : Parcelable {
    /**
     * Reads mirror writeToParcel field by field. For example, isBold = false arrives as 1 then 0
     * and becomes false, while a lone 0 becomes null.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The leading 1 or 0 marks presence, because an Int written alone cannot represent null.
        if (this.fontSize !== null) { out.writeInt(1); out.writeInt(this.fontSize) }
        else out.writeInt(0)
        out.writeString(this.typeface)
        out.writeString(this.textAlignment)
        // Booleans become two ints: the presence flag, then 1 for true or 0 for false.
        if (this.isBold !== null) { out.writeInt(1); out.writeInt(if (this.isBold) 1 else 0) }
        else out.writeInt(0)
        if (this.isItalic !== null) { out.writeInt(1); out.writeInt(if (this.isItalic) 1 else 0) }
        else out.writeInt(0)
        if (this.isUnderline !== null) { out.writeInt(1); out.writeInt(if (this.isUnderline) 1 else 0) }
        else out.writeInt(0)
    }

    companion object CREATOR : Creator<PrintLineProperties> {
        override fun createFromParcel(parcel: Parcel): PrintLineProperties {
            return PrintLineProperties(parcel)
        }

        override fun newArray(size: Int): Array<PrintLineProperties?> {
            return arrayOfNulls(size)
        }
    }
}
