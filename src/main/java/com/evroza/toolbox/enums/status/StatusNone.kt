/*
 * Supplies Status.None through a toStatus call like the status enums.
 */
package com.evroza.toolbox.enums.status

class StatusNone {
    companion object {
        fun toStatus(): Status {
            return Status.None
        }
    }
}
