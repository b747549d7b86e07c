/*
 * Pairs a translatable Term title with a callback that does nothing by default.
 */
package com.evroza.toolbox.enums.language

class Action(val title: Term, val call: () -> Unit = {})
