package pl.com.galmelix.szafir.update;

/**
 * Called on the download thread once the file reaches its declared size.
 */
public interface IUpdateManagerListener {

  /**
   * Informuje o zakończeniu procesu pobierania nowej wersji aplikacji.
   */
  public void downloadFinish();
}
