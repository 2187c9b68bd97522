/*
 * JNA mapping of the native key-provider-info structure that a certificate context property
 * returns. Its string fields are mapped as wide strings and its fields are laid out in the
 * declared order. The memory constructor reads the fields from an already filled native buffer,
 * and getProvParams then reads cProvParam parameter entries out of rgProvParam.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.win32.W32APITypeMapper;

@Structure.FieldOrder(value = { "pwszContainerName", "pwszProvName", "dwProvType", "dwFlags", "cProvParam", "rgProvParam", "dwKeySpec" })
public class CAPIProvider$CRYPT_KEY_PROV_INFO extends Structure {

	public String pwszContainerName;
	public String pwszProvName;
	public int dwProvType;
	public int dwFlags;
	public int cProvParam;
	public Pointer rgProvParam;
	/** 1 = AT_KEYEXCHANGE, 2 = AT_SIGNATURE, 0 for a key held by a CNG provider */
	public int dwKeySpec;

	public CAPIProvider$CRYPT_KEY_PROV_INFO() {
		super(W32APITypeMapper.UNICODE);
	}

	public CAPIProvider$CRYPT_KEY_PROV_INFO(Pointer memory) {
		super(memory, Structure.ALIGN_DEFAULT, W32APITypeMapper.UNICODE);
		read();
	}

	public WinCrypt.CRYPT_KEY_PROV_PARAM[] getProvParams() {
		WinCrypt.CRYPT_KEY_PROV_PARAM[] pProvParams = new WinCrypt.CRYPT_KEY_PROV_PARAM[cProvParam];
		int size = new WinCrypt.CRYPT_KEY_PROV_PARAM().size();
		for (int i = 0; i < pProvParams.length; i++) {
			// Entry i is a view at byte offset i * size into the native array, so with a 16-byte
			// element, index 2 starts at byte 32; read() then fills the Java fields from that
			// view.
			pProvParams[i] = Structure.newInstance(WinCrypt.CRYPT_KEY_PROV_PARAM.class, rgProvParam.share(i * size));
			pProvParams[i].read();
		}
		return pProvParams;
	}
}
