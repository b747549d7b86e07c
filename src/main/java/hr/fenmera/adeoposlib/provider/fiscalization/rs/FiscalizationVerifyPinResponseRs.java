package hr.fenmera.adeoposlib.provider.fiscalization.rs;

/**
 * Outcome of sending the smart card's PIN to the E-SDC; the SDC's answer code (0100 = accepted) is
 * kept as the error code when it is any other.
 */
public class FiscalizationVerifyPinResponseRs extends FiscalizationResponseRs {
}
