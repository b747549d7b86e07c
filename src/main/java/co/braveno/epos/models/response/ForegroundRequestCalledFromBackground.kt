/*
 * A ResponseModel variant that carries only the requestId it answers and no other data.
 */
package co.braveno.epos.models.response

public class ForegroundRequestCalledFromBackground(override val requestId: String) : ResponseModel
