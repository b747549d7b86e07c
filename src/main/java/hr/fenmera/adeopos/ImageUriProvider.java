/*
 * Supplies an image provider subclass with its single allowed package and its authority string.
 */
package hr.fenmera.adeopos;

import framework.printec.shared.components.PRImageProvider;

import java.util.Arrays;
import java.util.List;

public class ImageUriProvider extends PRImageProvider {

    @Override
    public List<String> getAllowedApps() {
        return Arrays.asList("com.galmelia.financial.app");
    }

    @Override
    public String getAuthority() {
        // The authority is the running app's package name followed by a fixed suffix.
        return AdeoPOSApplication.getAppContext().getPackageName() + ".provider.imageprovider";
    }
}
