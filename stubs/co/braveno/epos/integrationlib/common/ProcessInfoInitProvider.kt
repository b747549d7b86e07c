// Stand-in for the ePOS integration library's start-up provider (the library is not served): it starts
// the foreground tracking (ProcessInfoHolder) when the process starts, before any activity, so that a
// dispatcher made later still knows whether the POS screen is in front.
package co.braveno.epos.integrationlib.common

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class ProcessInfoInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        ProcessInfoHolder.init(context!!.applicationContext as Application)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
