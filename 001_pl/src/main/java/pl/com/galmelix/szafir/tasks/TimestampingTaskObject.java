package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;

import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskHelper;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskInfoWrapper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Implementacja obiektu zadania znakowania czasem.
 * 
 */
public class TimestampingTaskObject extends AbstractTaskObject implements
		Serializable, Comparable {

	// ---------------------------------------------------------------
	// Dane obiektu zadania
	// ---------------------------------------------------------------

	private ResourceIdentifier source = null;

	/**
	 * The output resource for the timestamp; when built from a directory it is the source name
	 * with ".tst" appended.
	 */
	private ResourceIdentifier target = null;

	/**
	 * May stay null when the two-argument constructor is used.
	 */
	private byte[] sourceHash = null;

	private TimestampingTOStatus status = TimestampingTOStatus.NONE;

	private String statusDescription = null;

	private TimeStampingResultWrapper timestampingResult = null;

	// ---------------------------------------------------------------

	private TimestampingTaskObject() {
	}

	/**
	 * Utworzenie obiektu zadania znakowania czasem
	 * 
	 * @param source
	 *            Obiekt źródłowy
	 * @param target
	 *            Obiekt wynikowy
	 */
	public TimestampingTaskObject(ResourceIdentifier source,
			ResourceIdentifier target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * Utworzenie obiektu zadania znakowania czasem
	 * 
	 * @param source
	 *            Obiekt źródłowy
	 * @param target
	 *            Obiekt wynikowy
	 * @param sourceHash
	 *            Skrót obiektu źródłowego
	 */
	public TimestampingTaskObject(ResourceIdentifier source,
			ResourceIdentifier target, byte[] sourceHash) {
		this.source = source;
		this.target = target;
		this.sourceHash = sourceHash;
	}

	// ---------------------------------------------------------------

	/**
	 * Pobranie obiektu źródłowego obiektu zadania.
	 * 
	 * @return Obiekt źródłowy
	 */
	public ResourceIdentifier getSource() {
		return this.source;
	}

	/**
	 * Pobranie obiektu wynikowego obiektu zadania.
	 * 
	 * @return Obiekt wynikowy
	 */
	public ResourceIdentifier getTarget() {
		return this.target;
	}

	/**
	 * Pobranie skrótu obiektu źródłowego.
	 * 
	 * @return Skrót obiektu źródłowego
	 */
	public byte[] getSourceHash() {
		return this.sourceHash;
	}

	/**
	 * Ustawienie skrótu obiektu źródłowego.
	 * 
	 * @param hash
	 *            Skrót obiektu źródłowego
	 */
	public void updateSourceHash(byte[] hash) {
		this.sourceHash = hash;
	}

	// ---------------------------------------------------------------

	/**
	 * Pobranie statusu zadania z obiektu
	 * 
	 * @return Status obiektu
	 */
	public TimestampingTOStatus getStatus() {
		return this.status;
	}

	/**
	 * Pobranie opisu statusu zadania z obiektu
	 * 
	 * @return Opis statusu obiektu
	 */
	public String getStatusDescription() {
		return this.statusDescription;
	}

	/**
	 * Ustawienie statusu obiektu.
	 * 
	 * @param status
	 *            Status obiektu
	 * @param statusDescription
	 *            Opis statusu obiektu
	 */
	public void setStatus(TimestampingTOStatus status, String statusDescription) {
		this.status = status;
		this.statusDescription = statusDescription;
	}

	/**
	 * Pobranie wyniku znakowania czasem; tworzony jest pusty, jeśli go nie
	 * ma.
	 * 
	 * @return Wynik znakowania czasem
	 */
	public TimeStampingResultWrapper getTimestampingResult() {
		// Created lazily, so this getter never returns null but does modify the object on first
		// call.
		if (this.timestampingResult == null) {
			this.timestampingResult = new TimeStampingResultWrapper();
		}
		return this.timestampingResult;
	}

	/**
	 * Ustawienie wyniku znakowania czasem.
	 * 
	 * @param value
	 *            Wynik znakowania czasem
	 */
	public void setTimestampingResult(TimeStampingResultWrapper value) {
		this.timestampingResult = value;
	}

	// ---------------------------------------------------------------
	// Akcje
	// ---------------------------------------------------------------

	public TimestampingTaskObject toDefinition() {
		TimestampingTaskObject result = new TimestampingTaskObject();

		if (this.source != null) {
			// Source and target are cloned so the definition does not share them with this object;
			// the hash array is shared, not copied.
			result.source = (ResourceIdentifier) this.source.clone();
		}

		if (this.target != null) {
			result.target = (ResourceIdentifier) this.target.clone();
		}

		// Skrót jest zachowywany
		result.sourceHash = this.sourceHash;

		// Status i opis statusu zerowane
		result.status = TimestampingTOStatus.NONE;
		// Status is reset to NONE with its matching description, the same pair clearStatus sets.
		result.statusDescription = TimestampingTaskHelper
				.getStatusDescription(result.status);

		return result;
	}

	/**
	 * Metoda zwraca wrapper ze szczegółami znakowania czasem, nawet jeśli nie
	 * ma skrótu.
	 * 
	 * @return Szczegóły znakowania czasem
	 */
	public TimestampingTaskInfoWrapper toTimestampingDetails() {
		// Hands out the live fields, including the lazily created result; the hash may be null.
		TimestampingTaskInfoWrapper result = new TimestampingTaskInfoWrapper();

		result.setDataToTS(this.source);
		result.setTimestampFile(this.target);
		result.setTimestampingResult(this.getTimestampingResult());
		result.setStatus(this.status);
		result.setStatusDescription(this.getStatusDescription());
		result.setDataHash(this.sourceHash);

		return result;
	}

	/**
	 * Orders by the source's string form; a null source or a non-TimestampingTaskObject argument
	 * throws.
	 */
	@Override
	public int compareTo(Object o) {
		return this.source.toString().compareTo(
				((TimestampingTaskObject) o).source.toString());
	}
}
