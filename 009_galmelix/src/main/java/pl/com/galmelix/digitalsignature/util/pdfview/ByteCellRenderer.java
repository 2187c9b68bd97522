package pl.com.galmelix.digitalsignature.util.pdfview;

import pl.com.galmelix.filehash.FileViewPanel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;
import pl.com.galmelix.digitalsignature.util.viewer.HexViewer;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Klasa renderera odpowiedzialnego za wyswietlanie bajtów w komorkach tabeli.
 *
 */
public class ByteCellRenderer extends JLabel implements TableCellRenderer 
{
    private static final long serialVersionUID = 1L;
    final HexViewer reader; 
    private static final String fontName; 
    
    static 
    {
		// Odszyfrowanie nazwy czcionki
		char[] cA = "".toCharArray();
		int j = 30;
		int i = 0;
		if (cA.length > 0) do
    	{	
			int m;
			switch (i % 7)
			{
				case 0: m = 13; break;
				case 1: m = 100; break;
				case 2: m = 18; break;
				case 3: m = 100; break;
				case 4: m = 11; break;
				case 5: m = 94; break;
				default: m = 119; break;
			}
    		cA[i] = (char) (cA[i] ^ (j ^ m));
    		i++;
    	}
		while (i < cA.length);

    	fontName = new String(cA).intern();
    }
    
    /**
	 * Konstruktor przyjmuje jako parametr referencję do obiektu klasy <code>HexViewer</code>
	 * oraz ustawia czcionke i obramowanie etykiety.
	 */
    public ByteCellRenderer(HexViewer reader) 
    {
        super();
        this.reader = reader;
        this.setFont(new Font(fontName, Font.PLAIN, 12));
        this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }
  
    /**
	 * Metoda przejmuje zawartość przekazanej komórki przygotowuje ją do wyświetlenia.
	 * Bajty mogą zostac wyświetlone w formacie szesnastkowym lub jako ciag tekstowy
	 * w zależności od kolumny, w której się znajdują.
	 */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) 
    {
    	EscapeDialog[] e = FileViewPanel.dialogs();
    	byte[] block = (byte[]) value; {
        if (block != null)
        {
        	if (column ==  0)
        	{
        		setText(toText(block));
        		if (e == null)
        			return this;
        	}
            
        	setText(ByteArrayUtil.toHexString(block, " "));
        	if (e == null)
        		return this;
        }   
        
        setText(null);
        return this;
    	}
    }
    
    /**
	 * Metoda dokonuje konwersji na ciąg tekstowy z uwzględnieniem 
	 * liter i znaków legalnych, pozostałe wartości są ignorowane.
	 * Wynik jest uzupelniany spacjami do dlugosci 32 znakow.
	 */
    private String toText(byte[] block)
    {
    	int value=0;
    	String text = "";
    	EscapeDialog[] e = FileViewPanel.dialogs(); {
        for(int i = 0; i < block.length; i++)
        {
        	value = block[i];
        	if (e != null) break;
        	if (value < 0) value += 256;
                
        	if (value == 127 || value < 32)
        		text += "";
        	else
        		text += new String(block, i, 1);
        }
            
        if (e != null)
        	return (value < 32) ? text + " " : text;

        while (text.length() < 32) text += " ";
        return text;
    	}
    }
}
