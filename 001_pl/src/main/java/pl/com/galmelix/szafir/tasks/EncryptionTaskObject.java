package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;

import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Klasa definiująca obiekt szyfrowania.
 */
public class EncryptionTaskObject implements Serializable, Comparable {

	/** Obiekt źródłowy */
	private ResourceIdentifier source = null;
	/** Obiekt docelowy */
	private ResourceIdentifier target = null;
	/** Status obiektu szyfrowania */
	private EncryptionTOStatus status = EncryptionTOStatus.NONE;
	/** Opis statusu obiektu szyfrowania */
	private String statusDescription = null;
	/** Wynik szyfrowania */
	private EncryptingResultWrapper encryptingResult = null;

	/**
	 * Parameterless constructor kept private for serialization frameworks; it leaves source and
	 * target null, which compareTo would then dereference.
	 */
	@SuppressWarnings("unused")
	private EncryptionTaskObject() {
		//empty
	}

	/**
	 * Tworzy instancję klasy.
	 *
	 * @param source ResourceIdentifier
	 * @param target ResourceIdentifier
	 */
	public EncryptionTaskObject(ResourceIdentifier source, ResourceIdentifier target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * Zwraca obiekt źródłowy.
	 *
	 * @return ResourceIdentifier
	 */
	public ResourceIdentifier getSource() {
		return source;
	}

	/**
	 * Zwraca obiekt docelowy.
	 *
	 * @return ResourceIdentifier
	 */
	public ResourceIdentifier getTarget() {
		return target;
	}

	/**
	 * Zwraca status obiektu szyfrowania.
	 *
	 * @return EncryptionTOStatus
	 */
	public EncryptionTOStatus getStatus() {
		return status;
	}

	/**
	 * Zwraca opis statusu obiektu szyfrowania.
	 *
	 * @return String
	 */
	public String getStatusDescription() {
		return statusDescription;
	}

	/**
	 * Ustawia status obiektu szyfrowania.
	 *
	 * @param status EncryptionTOStatus
	 * @param statusDescription String
	 */
	public void setStatus(EncryptionTOStatus status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}

	/**
	 * Zwraca wynik szyfrowania.
	 *
	 * @return EncryptingResultWrapper
	 */
	public EncryptingResultWrapper getEncryptingResult() {
		return encryptingResult;
	}

	/**
	 * Ustawia wynik szyfrowania.
	 *
	 * @param encryptingResult EncryptingResultWrapper
	 */
	public void setEncryptingResult(EncryptingResultWrapper encryptingResult) {
		this.encryptingResult = encryptingResult;
	}

	/**
	 * Porównywanie obiektu.
	 *
	 * @param o Object
	 * @return int
	 */
	@Override
	public int compareTo(Object o) {
		// Orders by "source|target" as one string, e.g. "a|b" sorts before "a|c"; a
		// non-EncryptionTaskObject argument throws ClassCastException.
		EncryptionTaskObject object = (EncryptionTaskObject) o;

		// Source and target must be non-null here.
		String s1 = source.toString() + "|" + target.toString(); //NON-NLS
		String s2 = object.source.toString() + "|" + object.target.toString(); //NON-NLS

		return s1.compareTo(s2);
	}
}
