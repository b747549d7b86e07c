/*
 * Consulted only for the loading row in a grid; if unset, a default applies.
 */
package hr.fenmera.adeopos.lib.paginate.recycler;

/**
 * Number of grid spans the loading row takes.
 */
public interface LoadingListItemSpanLookup {

    int getSpanSize();
}
