/*
 * Base request: toXml yields null unless overridden, and the sid signer is held for subclasses to
 * write out.
 */
package app.xmlmsg;

import com.velraria.info.RecordInfo;

public class BaseRequest {
	private RecordInfo sidSigner = null;

	public String toXml() {
		return null;
	}

	public void setSidSigner(RecordInfo signer) {
		sidSigner = signer;
	}

	public RecordInfo getSidSigner() {
		return sidSigner;
	}
}
