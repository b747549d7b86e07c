/*
 * Declares an internal subclass of androidx FileProvider with no added behavior.
 */
package co.braveno.epos.integrationlib

import androidx.core.content.FileProvider

internal class TeyaFileProvider : FileProvider()
