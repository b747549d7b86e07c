package com.evroza.toolbox.structs

/**
 * Data structure representing key information.
 *
 * @property index Key index identifier
 * @property type Key type or usage
 * @property kcv Key Check Value for verification
 */
class KeyInfo(
    val index: String,
    val type: String,
    val kcv: String)
