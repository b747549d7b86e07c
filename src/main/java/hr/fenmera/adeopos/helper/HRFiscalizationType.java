/*
 * A plain enum with three constants that carry no data or behaviour.
 */
package hr.fenmera.adeopos.helper;

/**
 * How a Croatian receipt is reported: not fiscalized (B2B by bank transfer), fiscalization 1.0
 * (the CIS receipt service, JIR/ZKI) or 2.0 (e-invoice).
 */
public enum HRFiscalizationType {
    HR_FISCALIZATION_NO_FISCALIZATION,
    HR_FISCALIZATION_1_0,
    HR_FISCALIZATION_2_0
}
