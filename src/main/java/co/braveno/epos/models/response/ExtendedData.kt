/*
 * Holds card and approval details from a payment response as a kotlinx-serializable value.
 */
package co.braveno.epos.models.response

import kotlinx.serialization.Serializable

/**
 * isMealCard is the only non-nullable field, so decoded data must give it a true or false value.
 */
@Serializable
public data class ExtendedData(
  val cardBin: String?,
  val cardBrand: String?,
  val cardEntryMode: String?,
  val cardType: String?,
  val cardIssuingCountry: String?,
  val approvalCode: String?,
  val applicationId: String?,
  val responseCode: String?,
  val isMealCard: Boolean,
  val verificationMethod: CardVerificationMethod?
)
