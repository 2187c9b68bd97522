/*
 * Writes connection settings into JVM system properties from a target URL and a proxy URL, then
 * installs a ProxyAuthenticator as the default Authenticator. At least one URL must be non-null.
 * For each URL given, it stores the host and the port, using the default port when none is set. It
 * also stores the user info, split into two parts. Blank values clear their property instead of
 * setting it.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxySetup {

	private static final String[] strings;

	static {
		// decode the string table
		String[] decoded = new String[11];
		int strIdx = 0;
		String data = "";
		int dataLen = data.length();
		int chunkSize = 14, dataIdx = -1, keyMask = 16;
		boolean secondPart = false;
		while (dataLen > 0) {
			String chunk = data.substring(++dataIdx, dataIdx + chunkSize);
			char[] charArr = chunk.toCharArray();
			int i = 0;
			do {
				int magicNum;
				switch (i % 7) {
				case 0:
					magicNum = 15;
					break;
				case 1:
					magicNum = 33;
					break;
				case 2:
					magicNum = 68;
					break;
				case 3:
					magicNum = 24;
					break;
				case 4:
					magicNum = 89;
					break;
				case 5:
					magicNum = 40;
					break;
				default:
					magicNum = 19;
				}
				charArr[i] = (char) (charArr[i] ^ (keyMask ^ magicNum));
				++i;
			} while (i < charArr.length);
			decoded[strIdx++] = new String(charArr).intern();
			if ((dataIdx += chunkSize) < dataLen) {
				chunkSize = data.charAt(dataIdx);
			} else if (!secondPart) {
				data = "";
				dataLen = data.length();
				chunkSize = 15;
				dataIdx = -1;
				keyMask = 13;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	public synchronized static void configureProxy(URL targetUrl, URL proxyUrl,
			String tempDir) throws IllegalArgumentException {
		// With both URLs null the exception is thrown before any property or authenticator is
		// changed.
		if (targetUrl != null || proxyUrl != null) {
			// The old authenticator is removed before properties are rewritten; the new one is
			// installed only after all of them are set.
			Authenticator.setDefault(null);

			System.clearProperty(strings[7]);

			setOrClearProperty(strings[2], tempDir);
		} else {
			throw new IllegalArgumentException(strings[4]);
		}
		if (targetUrl != null) {
			setOrClearProperty(strings[5], targetUrl
					.getHost());
			setOrClearProperty(strings[1],
					String
							.valueOf(targetUrl.getPort() < 0 ? targetUrl
									.getDefaultPort() : targetUrl.getPort()));
			String userInfo = targetUrl.getUserInfo() == null ? "" : targetUrl
					.getUserInfo();
			// A limit of 2 yields at most two pieces, the user part and the remainder. With only
			// one piece, the second property is cleared through null.
			String split[] = userInfo.split("", 2);
			setOrClearProperty(strings[0], split[0]);
			setOrClearProperty(strings[10], split.length > 1 ? split[1]
					: null);
		}
		if (proxyUrl != null) {
			setOrClearProperty(strings[8], proxyUrl
					.getHost());
			setOrClearProperty(strings[9], String
					.valueOf(proxyUrl.getPort() < 0 ? proxyUrl.getDefaultPort()
							: proxyUrl.getPort()));
			String userInfo = proxyUrl.getUserInfo() == null ? "" : proxyUrl
					.getUserInfo();
			String split[] = userInfo.split("", 2);
			setOrClearProperty(strings[3], split[0]);
			setOrClearProperty(strings[6], split.length > 1 ? split[1]
					: null);
		}
		// Installed whenever the method gets this far, including when only targetUrl was given.
		Authenticator.setDefault(new ProxyAuthenticator());
	}

	/**
	 * Null, empty and whitespace-only values remove the key, so values from an earlier call do not
	 * linger.
	 */
	private static void setOrClearProperty(String key, String value) {
		if (value != null && value.trim().length() != 0)
			System.setProperty(key, value);
		else
			System.clearProperty(key);
	}

}
