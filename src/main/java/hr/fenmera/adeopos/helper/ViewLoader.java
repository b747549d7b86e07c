/*
 * Shortens findViewById calls by casting the result to the expected widget type.
 */
package hr.fenmera.adeopos.helper;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Typed view look-ups inside an inflated layout.
 */
public class ViewLoader {

    public static TextView findTextViewById(View view, int id) {
        // A view of another type throws ClassCastException. An id that is not found yields null.
        return (TextView) view.findViewById(id);
    }

    public static TableRow findTableRowById(View view, int id) {
        return (TableRow) view.findViewById(id);
    }
}
