package pellevan.saykit

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Starts SayKit when the app's process starts: Android creates the providers that the manifest
 * declares before the first activity. It serves no data.
 */
internal class SayKitInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        ServiceLocator.init(context!!.applicationContext as Application)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
