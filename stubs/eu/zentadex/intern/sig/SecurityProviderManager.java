// Stand-in for the fiscal library's security provider set-up, not in the tree: registers BouncyCastle
// (for BKS key stores) once, after the platform's own providers.
package eu.zentadex.intern.sig;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityProviderManager {

	public static synchronized void init() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
}
