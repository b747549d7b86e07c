// Stand-in for the fiscal library's SK receipt registration request, not in the tree: only its header and
// the validation code, the hex SHA-1 of the RSA-SHA256 signature of the message id and SwId.
package eu.zentadex.sk.model;

import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.sk.model.internal.Request;
import eu.zentadex.utils.Util;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RegisterReceiptRequest")
public class RegisterReceiptRequest extends Request {

	@Element(name = "ValidationCode", required = false)
	protected String validationCode;

	@Override
	public String getSoapAction() {
		return "RegisterReceipt";
	}

	public boolean isValidationCodeMissing() {
		return validationCode == null;
	}

	public void setValidationCode(PrivateKey key) throws CredentialsException {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update((header.getUuid() + "|" + header.getSwId()).getBytes(StandardCharsets.UTF_8));
			validationCode = Util.asHex(Util.sha1Digest(signature.sign()));
		} catch (Exception e) {
			throw new CredentialsException("Cannot calculate validation code: " + e.getMessage(), e);
		}
	}
}
