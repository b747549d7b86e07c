/*
 * Pairs a plain string title with a callback that does nothing by default.
 */
package com.evroza.toolbox.enums.language

class TextAction(val title: String, val call: () -> Unit = {})
