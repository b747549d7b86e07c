/*
 * Creates the shared PaymentManager when Android creates this provider, before any activity needs
 * it. onCreate passes the application context to PaymentManagerHolder.init and returns true. The
 * data methods serve no data and answer with null, an empty string or zero.
 */
package rs.zenrivel.smartsdk.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class InitProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    Context ctx = getContext();
    // With no context, creation is skipped and left to a later init call, such as the one in
    // PaymentProxyActivity.onCreate.
    if (ctx != null) {
      PaymentManagerHolder.init(
          ctx.getApplicationContext()
      );
    }
    return true;
  }

  @Override
  public Cursor query(Uri u, String[] p, String s, String[] a, String so) { return null; }
  @Override
  public String getType(Uri uri) { return ""; }
  @Override
  public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
  @Override
  public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
