package com.evroza.toolbox.enums.transaction

import com.evroza.toolbox.enums.language.Term

/**
 * Represents possible entry modes for transaction processing in the terminal system.
 * These modes define how card data can be read or entered during payment processing.
 */
enum class EntryMode(
    /**
     * The verb associated with the entry mode, used for user prompts.
     * E.g., "Swipe card", "Insert card", "Tap card".
     */
    val verb: Term) {
    SWIPE(Term.DoSwipe),
    INSERT(Term.DoInsert),
    TAP(Term.DoTap);

    companion object {
        /**
         * Returns a new list on each call. The order is TAP, INSERT, SWIPE, which differs from the
         * declaration order, so callers should not rely on ordinal order here.
         */
        fun defaults(): List<EntryMode> {
            return listOf(TAP, INSERT, SWIPE)
        }
    }
}
