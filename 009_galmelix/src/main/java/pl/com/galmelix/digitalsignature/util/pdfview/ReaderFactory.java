package pl.com.galmelix.digitalsignature.util.pdfview;

import pl.com.galmelix.filehash.FileViewPanel;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;
import pl.com.galmelix.digitalsignature.util.StateFlag;
import pl.com.galmelix.digitalsignature.util.viewer.HexViewer;
import pl.com.galmelix.util.FileUtil;

/**
 * Klasa odpowiedzialna za tworzenie obiektow typu FileViewPanel, dobieranych
 * na podstawie zawartosci parametrow systemowych oraz rozszerzenia nazwy pliku.
 */
public class ReaderFactory 
{
    private static boolean flag;
    private static ReaderFactory instance;
    private Map<String, String> entries = null;

	private static final String[] strings;

    static
    {
          // Odszyfrowanie tablicy napisow
          String[] s = new String[29];
          int n = 0;
          String s2 = "";
          int n2 = "".length();
          char c = '$';
          int n3 = -1;
          int key = 124;
          boolean second = false;
          String s1 = n2 > 0 ? s2.substring(++n3, n3 + c) : null;

          for (; n2 > 0;)
          {
              char[] cA = s1.toCharArray();
              int i = 0;

              do
              {
                  int m;
                  switch (i % 7)
                  {
                      case 0: m = 47; break;
                      case 1: m = 45; break;
                      case 2: m = 121; break;
                      case 3: m = 79; break;
                      case 4: m = 33; break;
                      case 5: m = 51; break;
                      default: m = 11; break;
                  }
                  cA[i] = (char) (cA[i] ^ (key ^ m));
                  i++;
              }
              while (i < cA.length);

              s[n++] = new String(cA).intern();

              if ((n3 += c) < n2)
                  c = s2.charAt(n3);
              else if (second)
                  break;
              else
              {
                  s2 = "";
                  n2 = "".length();
                  c = '%';
                  n3 = -1;
                  key = 67;
                  second = true;
              }

              s1 = s2.substring(++n3, n3 + c);
          }
          
          strings = s;
          flag = false;     
          instance = null;
          String[] d = strings;
          String s3 = d[13] == null ? null : System.getProperty(d[13]);
          flag = (s3 == null) ? false : s3.startsWith(d[18]);
    }
    
    /**
	 * Funkcja tworzy mape z kluczami i wartosciami typu String. Klucz to rozszerzenie
	 * nazwy pliku, a wartosci to nazwy klas przetwarzajacych typy plikow w kluczu.
	 */
    private static Map<String, String> buildMap()
    {
	    EscapeDialog[] e = FileViewPanel.dialogs();
    	
        try 
        {
            HashMap<String, String> hm = new HashMap<String, String>();
            
            if (e == null && StateFlag.isEnabled()) 
            {
                hm.put(strings[2], strings[26]);
                hm.put(strings[9], strings[17]);
            }
            else 
            {
                if (e == null)
                    hm.put(strings[4], strings[19]);
                hm.put(strings[24], strings[25]);
            }
            
            hm.put(strings[6], strings[3]);
            hm.put(strings[15], strings[3]);
            hm.put(strings[1], strings[3]);
            hm.put(strings[21], strings[3]);
            hm.put(strings[10], strings[3]);
            hm.put(strings[11], strings[27]);
            hm.put(strings[20], strings[7]);
            hm.put(strings[8], strings[0]);
            hm.put(strings[5], strings[0]);
            hm.put(strings[16], strings[0]);
            hm.put(strings[28], strings[0]);
            hm.put(strings[23], strings[0]);
            
            if (e == null)
            {
	            if (flag && StateFlag.isEnabled())
	                hm.put(strings[12], strings[17]);
	            else
	                hm.put(strings[14], strings[22]);
            }
                        
            return hm;
        }
        catch(Exception exc)
        {
            return new HashMap<String, String>();
        }
    }
    
    /**
	 * Metoda zwraca instancje obiektu klasy <code>ReaderFactory</code>. Jest to
	 * zawsze ta sama instancja (singleton).
	 */
    public static synchronized ReaderFactory getInstance()
    {
	    EscapeDialog[] e = FileViewPanel.dialogs(); {
        if (e == null)
	        if (instance == null)
	            instance = new ReaderFactory(buildMap());
		
	    return instance;
        }
    }
    
    /**
	 * Konstruktor inicjalizuje wewnetrzny slownik zbudowany z mapy przekazanej
	 * jako parametr przez klase <code>ReaderFactory</code>.
	 */
    private ReaderFactory(Map<String, String> map)
    {   
        entries = map;
    }
    
    /**
	 * Metoda zwraca nazwe klasy na podstawie rozszerzenia przekazanego w nazwie
	 * pliku.
	 */
    public String lookup(String s)
    {	
        return entries.get(FileUtil.getExtension(s));
    }
    
    /**
	 * Metoda wykorzystuje nazwe klasy uzyskana metoda <code>lookup</code>
	 * i przy pomocy refleksji odnajduje obiekt klasy <code>Class</code> i
	 * zwraca go.
	 */
    public Class<?> loadClass(String clsname)
    {
        try 
        {
            return Class.forName(lookup(clsname));
        }
        catch(ClassNotFoundException e) 
        {
            return null;
        }
    }
    
    /**
	 * Metoda tworzy obiekt <code>FileViewPanel</code> klasy przekazanej
	 * jako parametr typu <code>Class</code>.
	 */
    public FileViewPanel createReader(Class<?> ctx, boolean flag)
    {
        Object obj;
        Constructor<?> ctor;
            
        obj = null;
            
        try
        {
            ctor = ctx.getConstructor(boolean.class);
            obj = ctor.newInstance(new Object[]
                {
                    new Boolean(flag)
                });
            return (FileViewPanel) obj;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return fallback(flag);
        }
    }

    /**
	 * Metoda wywolywana, gdy nie udalo sie utworzyc obiektu
	 * <code>FileViewPanel</code>; zwraca null.
	 */
    public FileViewPanel fallback(boolean flag)
    {
                return null;
    }
    
    /**
	 *  Metoda zwraca nowy obiekt klasy 
	 * <code>SignatureReaderImpl</code>.
	 */
    public FileViewPanel newReader(boolean active)
    {
        return new HexViewer(active);
    }
}
