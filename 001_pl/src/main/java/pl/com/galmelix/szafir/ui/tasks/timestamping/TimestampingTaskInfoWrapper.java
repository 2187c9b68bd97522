/*
 * Mutable holder for the progress of one timestamped object. It keeps the identifier of the data,
 * the identifier of the timestamp file, the library's result wrapper, the data hash, and a status
 * with its text. Getters return exactly what the setters stored, and there is no other logic.
 */
package pl.com.galmelix.szafir.ui.tasks.timestamping;

import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.szafir.tasks.TimestampingTOStatus;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Wrapper na informacje o wykonywaniu zadania.
 */
public class TimestampingTaskInfoWrapper {

  private ResourceIdentifier dataToTS = null;
  private ResourceIdentifier timestampFile = null;
  private TimeStampingResultWrapper timestampingResult = null;
  /**
   * The setter keeps the caller's array reference and the getter hands back that same array, so
   * writes through either are shared.
   */
  private byte[] dataHash = null;

  /**
   * Starts at NONE, while every other field starts null until it is set.
   */
  private TimestampingTOStatus status = TimestampingTOStatus.NONE;
  private String statusDescription = null;

  public void setDataToTS(ResourceIdentifier dataToTS) {
    this.dataToTS = dataToTS;
  }

  public ResourceIdentifier getDataToTS() {
    return dataToTS;
  }
  
  public ResourceIdentifier getTimestampFile() {
      return this.timestampFile;
  }
  
  public void setTimestampFile(ResourceIdentifier timestampFile) {
      this.timestampFile = timestampFile;
  }
  
  public TimeStampingResultWrapper getTimestampingResult() {
      return this.timestampingResult;
  }

  public TimestampingTOStatus getStatus() {
    return status;
  }

  public void setStatus(TimestampingTOStatus status) {
    this.status = status;
  }

  public void setTimestampingResult(TimeStampingResultWrapper timestampingResult) {
      this.timestampingResult = timestampingResult;
  }

  public String getStatusDescription() {
    return statusDescription;
  }

  public void setStatusDescription(String statusDescription) {
    this.statusDescription = statusDescription;
  }

  public byte[] getDataHash() {
    return dataHash;
  }

  public void setDataHash(byte[] dataHash) {
    this.dataHash = dataHash;
  }


}
