/*
 * Provides a polymorphic Parcelable base for print objects by tagging each instance with the
 * simple name of its runtime class. writeToParcel puts that name first. CREATOR reads it back and
 * uses it to choose which subclass factory parses the remaining parcel data. Adding a print type
 * therefore needs a matching branch in createFromParcel, or unparcelling it throws.
 */
package com.talnora.smartposapi.core.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * Base class for print objects. The library contains several types of print objects:
 * lines (text), images, barcodes, ...
 */
@Suppress("Unused", "MemberVisibilityCanBePrivate")
open class PrintObject : Parcelable {
    var objectType: String = ""   // Simple name of the runtime class

    /**
     * Although this runs in the base class, this::class resolves to the runtime class, so a
     * PrintImageObject instance records "PrintImageObject". Renaming a subclass changes this
     * string and breaks the match below.
     */
    init { this.objectType = this::class.java.simpleName }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.objectType)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Creator<PrintObject> {
        override fun createFromParcel(parcel: Parcel): PrintObject {
            // A null name becomes "", which matches no branch and reaches the
            // IllegalArgumentException.
            val className = parcel.readString() ?: ""
            return when {
                // The type name has already been consumed here, so each factory starts reading at
                // the subclass's own data.
                className == "PrintLineObject" ->
                    PrintLineObject.createFromParcelDynamically(parcel, true) as PrintObject
                className == "PrintEmptyLines" ->
                    PrintEmptyLines.createFromParcelDynamically(parcel, true) as PrintObject
                className == "PrintLeftRightObject" ->
                    PrintLeftRightObject.createFromParcelDynamically(parcel, true) as PrintObject
                className == "PrintListOfLines" ->
                    PrintListOfLines.createFromParcelDynamically(parcel, true) as PrintObject
                className == "PrintBarcodeObject" ->
                    PrintBarcodeObject.createFromParcelDynamically(parcel, true) as PrintObject
                className == "PrintImageObject" ->
                    PrintImageObject.createFromParcelDynamically(parcel, true) as PrintObject
                else ->
                    throw IllegalArgumentException("Unknown class name objectType: $className")
            }
        }

        override fun newArray(size: Int): Array<PrintObject?> {
            return arrayOfNulls(size)
        }
    }
}
