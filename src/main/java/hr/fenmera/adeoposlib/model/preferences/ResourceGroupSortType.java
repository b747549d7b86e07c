/*
 * Reads the resource_group_sort_type code into one of two orders by a linear search over the
 * constants. Only reading is offered, since there is no accessor for the code.
 */
package hr.fenmera.adeoposlib.model.preferences;

/**
 * Order of the resource groups on the sale screen; the code is the resource_group_sort_type preference.
 */
public enum ResourceGroupSortType {
    BY_GROUP_ORDER(0),
    BY_NAME(1);

    private final int value;

    ResourceGroupSortType(int value) {
        this.value = value;
    }

    /** The type with this code; an unknown code gives BY_GROUP_ORDER. */
    public static ResourceGroupSortType getSortType(int value) {
        for (ResourceGroupSortType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return BY_GROUP_ORDER;
    }
}
