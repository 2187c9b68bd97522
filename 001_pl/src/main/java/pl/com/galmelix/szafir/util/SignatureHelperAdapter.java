/*
 * Wraps SignatureHelper calls with the local store taken from ConfigManager. While flag is false,
 * getSignature reads the signature tree and flattens it into one array, with each parent placed
 * before its children; the file filters then test that array. When flag is true, a direct
 * SignatureHelper.getSignature call is used instead.
 */
package pl.com.galmelix.szafir.util;

import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.szafir.config.ConfigManager;

public class SignatureHelperAdapter {
	
	private static boolean flag = false;
	
	public static SignatureWrapper[] getSignatureTree(URI uri) throws Exception {
		return getSignatureTree(uri, false);
	}
	
	public static SignatureWrapper[] getSignatureTree(URI uri, boolean useTSL) throws Exception {
		return SignatureHelper.getSignatureTree(uri,ConfigManager.getInstance().getLocalStore(), null);
	}
	
	public static SignatureWrapper[] getSignature(URI uri) throws Exception {
		return getSignature(uri, false);
	}
	
	private static SignatureWrapper[] getSignature(URI uri, boolean useTSL) throws Exception {
		if(flag) {
			return SignatureHelper.getSignature(uri,ConfigManager.getInstance().getLocalStore(), null, true);
		} else { 
			ArrayList<SignatureWrapper> signatureList = new ArrayList<SignatureWrapper>();
			SignatureWrapper[] signatureArray = SignatureHelper.getSignatureTree(uri,ConfigManager.getInstance().getLocalStore(), null);
	        for(int i=0; i<signatureArray.length; i++) {
	        	addSignature(signatureList, signatureArray[i]);
	        }
	        return signatureList.toArray(new SignatureWrapper[signatureList.size()]);
		}		
	}
	
	public static CounterSignatureWrapper getCounterSignatureWrapper(URI uri, LocalStore localStore) throws Exception {
		CounterSignatureWrapper counterSignatureWrapper = SignatureHelper.getSignatureBinding(uri,null);
		return counterSignatureWrapper;
	}
	
	/**
	 * Depth-first and pre-order: for roots A and C where A has child B and B has child D, the list
	 * becomes A, B, D, C. Recursion depth follows how deeply signatures are nested.
	 */
	private static void addSignature(ArrayList<SignatureWrapper> signatureList, SignatureWrapper signatureWrapper) {
		signatureList.add(signatureWrapper);
		SignatureWrapper[] signatureArray = signatureWrapper.getChilds();
		for(int i=0; i<signatureArray.length; i++) {
        	addSignature(signatureList, signatureArray[i]);
        }
	}
}
