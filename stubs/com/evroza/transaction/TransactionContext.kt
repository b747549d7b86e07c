// Stand-in for the Nexi SmartPOS SDK's transaction context: element values carried as a BER-TLV list
// (tag, length, UTF-8 value), the form in which the payment service takes requests and gives results.
package com.evroza.transaction

import java.io.ByteArrayOutputStream

class TransactionContext() {
    private val values = LinkedHashMap<Element, String>()

    /** Reads a TLV list; tags that are no known element are skipped. */
    constructor(tlv: ByteArray) : this() {
        var i = 0
        while (i < tlv.size) {
            var tag = tlv[i++].toInt() and 0xFF
            if (tag and 0x1F == 0x1F) {
                do {
                    val b = tlv[i++].toInt() and 0xFF
                    tag = (tag shl 8) or b
                } while (b and 0x80 != 0)
            }
            var length = tlv[i++].toInt() and 0xFF
            if (length and 0x80 != 0) {
                val count = length and 0x7F
                length = 0
                repeat(count) { length = (length shl 8) or (tlv[i++].toInt() and 0xFF) }
            }
            val value = String(tlv, i, length, Charsets.UTF_8)
            i += length
            Element.fromTag(tag)?.let { values[it] = value }
        }
    }

    fun setValue(element: Element, value: String) {
        values[element] = value
    }

    fun getValue(element: Element): String? = values[element]

    /** The elements of [elements] that hold a value, as a TLV list. */
    fun toTlvListBin(elements: Set<Element>): ByteArray {
        val out = ByteArrayOutputStream()
        for (element in elements) {
            val value = values[element]?.toByteArray(Charsets.UTF_8) ?: continue
            var shift = 24
            while (shift > 0 && (element.tag ushr shift) and 0xFF == 0) shift -= 8
            while (shift >= 0) { out.write((element.tag ushr shift) and 0xFF); shift -= 8 }
            when {
                value.size < 0x80 -> out.write(value.size)
                value.size <= 0xFF -> { out.write(0x81); out.write(value.size) }
                else -> { out.write(0x82); out.write(value.size ushr 8); out.write(value.size and 0xFF) }
            }
            out.write(value)
        }
        return out.toByteArray()
    }
}
