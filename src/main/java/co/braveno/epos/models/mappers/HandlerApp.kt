/*
 * Lists each app that can handle requests, pairing its package name with the activity class used
 * to build the target component. Priority values run from 8 down to 0, one per entry, in
 * declaration order. Package names are distinct, so backgroundToForegroundRequestIntent finds at
 * most one entry when it matches on the receiving app's package.
 */
package co.braveno.epos.models.mappers

enum class HandlerApp(
    val priority: Int,
    val packageName: String,
    val componentName: String
) {
    /**
     * The debug and release wrapper entries share one activity class, so only packageName and
     * priority tell them apart.
     */
    TAP_WRAPPER_APP_DEBUG(
        priority = 8,
        packageName = "com.teya.tap.lightapp.dev",
        componentName = "com.teya.tap.lightapp.TapLightActivity"
    ),
    TAP_WRAPPER_APP(
        priority = 7,
        packageName = "com.teya.tap.lightapp",
        componentName = "com.teya.tap.lightapp.TapLightActivity"
    ),
    INTERNAL_TBA_TAP_APP(
        priority = 6,
        packageName = "com.teya.ac.dev",
        componentName = "com.teya.ac.MainActivity"
    ),
    TBA_TAP_APP(
        priority = 5,
        packageName = "com.teya.ac",
        componentName = "com.teya.ac.MainActivity"
    ),
    PAY_APP_V3(
        priority = 4,
        packageName = "com.teya.terminal",
        componentName = "com.teya.terminal.MainActivity"
    ),
    PAY_APP_V3_UAT(
        priority = 3,
        packageName = "com.teya.terminal.uat",
        componentName = "com.teya.terminal.MainActivity"
    ),
    PAY_APP_V3_OPTIMIZED(
        priority = 2,
        packageName = "com.teya.terminal.optimized",
        componentName = "com.teya.terminal.MainActivity"
    ),
    PAY_APP_V3_DEBUG(
        priority = 1,
        packageName = "com.teya.terminal.debug",
        componentName = "com.teya.terminal.MainActivity"
    ),
    INTERNAL_MOCKED_APP(
        priority = 0,
        packageName = "co.braveno.mockterminalapp",
        componentName = "co.braveno.mockterminalapp.MockAppActivity"
    )
}
