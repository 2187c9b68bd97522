package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** CRYPT_KEY_PROV_INFO read from memory the caller allocated, passed by reference. */
public class CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference extends CAPIProvider$CRYPT_KEY_PROV_INFO implements Structure.ByReference {

	/**
	 * The fields lie over the given memory, which must stay allocated while they are read.
	 */
	public CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(Pointer memory) {
		super(memory);
	}
}
