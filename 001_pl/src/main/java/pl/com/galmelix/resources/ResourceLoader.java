package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader
{
    private static boolean bypass;

    static
    {
        // Bypass starts false, so isBypassOff() is true here and this branch does not run; the
        // flag stays false until setBypass is called.
        if(!isBypassOff())
            setBypass(true);
    }

    /**
      * Pobiera adres pliku z jara
      * @param fileName - Nazwa i sciezka pliku
      * @return URL wskazujacy plik
      */
    public static URL getResource(String fileName)
        throws URISyntaxException, MalformedURLException
    {
        return ResourceLoader.class.getResource(fileName);
    }
    /**
     * Metoda pobierajaca tablice bajtow z pliku znajdujacego sie w jarze.
     * Odczyt przerywa ustawiona flaga bypass; przy bledzie zwracana jest
     * pusta tablica.
     *
     * @param path String
     * @return byte[]
     */
    public static byte[] readResourceBytes(String path)
    {
      // The flag is read once, so a setBypass call made during a read does not stop that read.
      boolean mode = getBypass();
     
      InputStream is;

      try
      {
        is = ResourceLoader.class.getResourceAsStream(path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads one byte at a time until end of stream (-1). With the flag set, the first byte is
        // read but not written, and the result is empty.
        for(int i=0; (i = is.read()) != -1;)

          try
            {
              if(mode)
                  break;
              bos.write(i);

              if(mode)
                  break;

            }
            catch(Exception ex)
            {
               throw unwrap(ex);
            }
      
          return bos.toByteArray();
      }
      catch (Exception e)
      {   
          // A failure is only printed; the caller cannot tell it apart from an empty resource.
          e.printStackTrace();
      }  

      return new byte[0];
    }

    /**
     * Ustawia flage przerywajaca odczyt zasobu.
     */
    public static void setBypass(boolean bypass)
    {
        ResourceLoader.bypass = bypass;
    }

    public static boolean getBypass()
    {
        return bypass;
    }

    public static boolean isBypassOff()
    {
        
        return !ResourceLoader.getBypass() ? true : false;
    }

    private static Exception unwrap(Exception e)
    {
        return (e);
    }

}
