/*
 * List model that keeps CertificateInfoWrapper entries in its own ArrayList, sorted with
 * CertificateInfoWrapperComparator when built from a list and after each add. Size and element
 * lookups answer from that list rather than DefaultListModel's storage.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.util.CertificateInfoWrapperComparator;
import pl.com.galmelix.util.CollectionHelper;

@SuppressWarnings("unchecked")
public class EncryptCertListModel extends DefaultListModel {

	private ArrayList<CertificateInfoWrapper> certList = new ArrayList<CertificateInfoWrapper>();
	private CertificateInfoWrapperComparator comparator = new CertificateInfoWrapperComparator();

	public EncryptCertListModel() {
		super();

	}

	public EncryptCertListModel(List<CertificateInfoWrapper> list) {
		this.certList.addAll(list);
		CollectionHelper.sort(certList, comparator);
	}

	public int size() {
		return getSize();
	}

	public int getSize() {
		if (certList != null) {
			return certList.size();
		} else {
			return 0;
		}
	}

	public Object getElementAt(int index) {
		return certList.get(index);
	}

	public void add(CertificateInfoWrapper certInfo) {
		certList.add(certInfo);
		CollectionHelper.sort(certList, comparator);
	}

	public CertificateInfoWrapper remove(int index) {
		// Removal needs no re-sort, because deleting one element keeps the rest in order.
		return certList.remove(index);
	}

	public List<CertificateInfoWrapper> list() {
		// Returns a copy, so callers can change the result without altering the model's order.
		return new ArrayList<CertificateInfoWrapper>(certList);
	}

}
