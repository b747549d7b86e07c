package com.evroza.toolbox.interfaces

/**
 * Represents an object or entity that can be encoded into a string representation.
 * Implementing this interface allows the creation of custom encodings for specific types.
 */
interface Encodable {
    /**
     * Encodes the current object into a string representation.
     *
     * @return A string representation of the object.
     */
    fun encode(): String
}
