// Stand-in for the xPOS framework's image provider (not served): a content provider that lets the
// allowed apps read images the app saved under its cache folder "images" (content://<authority>/<name>).
package framework.printec.shared.components;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public abstract class PRImageProvider extends ContentProvider {

    public abstract List<String> getAllowedApps();

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String caller = getCallingPackage();
        if (caller != null && !caller.equals(getContext().getPackageName()) && !getAllowedApps().contains(caller)) {
            throw new SecurityException(caller + " may not read " + uri);
        }
        File image = new File(new File(getContext().getCacheDir(), "images"), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
