/*
 * Reads the resource_sort_type code into one of two orders by a linear search. BY_NAME is code 0
 * here but code 1 in the group sort, so the two codes are not interchangeable.
 */
package hr.fenmera.adeoposlib.model.preferences;

/**
 * Order of the resources (articles) on the sale screen; the code is the resource_sort_type preference.
 */
public enum ResourceSortType {
    BY_NAME(0),
    BY_CODE(1);

    private final int value;

    ResourceSortType(int value) {
        this.value = value;
    }

    /** The type with this code; an unknown code gives BY_NAME. */
    public static ResourceSortType getSortType(int value) {
        for (ResourceSortType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return BY_NAME;
    }
}
