/*
 * Collects BatchItems in an input list and exports them in batches. processItems appends items,
 * then repeatedly asks nextItem for a Batch, marks it PROCESSED, reads its data and sets the
 * export status. nextItem reads each item's separator, checks that it parses as XML, and builds a
 * BatchRecord from the item's recipient certificates, XML and separator. Items that fail are
 * marked EXPORT_ERROR with the exception message. Most branches depend on the static state from
 * SecureAdapterBase: zero gives a one-item pass, and any other value gives the full loop.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.batch.Batch;
import pl.com.galmelix.crypto.library.batch.BatchItem;
import pl.com.galmelix.crypto.library.batch.BatchRecord;
import pl.com.galmelix.crypto.library.batch.ItemStatus;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.BatchProperties;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Adapter przetwarzający obiekty BatchItem w trybie wsadowym.
 * -	posiada konstruktor, który pobiera i zapamiętuje passwordContainer
 * -	wywołanie metody processItems(ArrayList<BatchItem> items) powoduje
 *     uzupełnienie listy wejściowej o obiekty z parametru items
 * -	nextItem() zbiera nieprzetworzone obiekty z listy wejściowej w paczkę
 * -	metoda attachListener(IAdapterActionListener listener) rejestruje
 *     nasłuchiwacza akcji adaptera
 */
public class BatchProcessingAdapter extends AdapterBase {


    private SigningAdapter signer = null;


    /**
     * This is the capacity given to every Batch that nextItem creates, and all instances share it.
     */
    private static int maxBatchSize;

    /**
     * Items stay in this list after processing and are told apart only by status, so
     * getPendingCount also counts processed ones.
     */
    private ArrayList<BatchItem> items = null;


    private BatchProperties properties;
    private LocalStore localStore;
    /**
     * Blocks re-entrant runs only when state is nonzero; the finally block in processItems clears
     * it.
     */
    private boolean running = false;
    private boolean cancelled = false;
    
    
    static{
    	maxBatchSize = 500000;
    }


    /**
     * Konstruktor klasy
     * @param passwordContainer obiekt zawierający hasło dostępu do tajnego klucza
     */
    public BatchProcessingAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
    	super();
    	
        this.passwordContainer = passwordContainer;
        this.localStore = localStore;

        items = new ArrayList<BatchItem>();
    }


    public void setProperties(BatchProperties properties) {
        this.properties = properties;
    }

    public void setLocalStore(LocalStore localStore) {
        this.localStore = localStore;
    }


    /**
     * Zwraca liczbę obiektów w liście wejściowej.
     *
     * @return liczba obiektów w liście wejściowej
     */
    public int getPendingCount() {
        return items.size();
    }


    /**
     * Dopisuje obiekty do listy wejściowej, a następnie przetwarza
     * kolejne paczki zwracane przez nextItem, ustawiając ich status.
     *
     * @param items referencja do obiektów BatchItem zawierających dane wejściowe
     */
    public void processItems(ArrayList<BatchItem> items) {

        // Items are appended even when a run is active; that run sees them because every nextItem
        // call iterates the whole list afresh.
        this.items.addAll(items);

        // State is read once, so a setState during the run does not change this call's branches.
        int state = SecureAdapterBase.getState();
    	if(state != 0){
        if (running)
            return;

        running = true;
    	}
        try {
            Batch batch = nextItem();
            
            // Ends when nextItem returns an empty batch. With state 0 it breaks before handling
            // the first batch, so from here on state is nonzero.
            while (batch.size() > 0) {
            	
            	if(state == 0)
            		break;

                if (cancelled) {
                    cancelled = false;
                    break;
                }

                // The batch is first marked PROCESSED, and this is then overwritten by the export
                // outcome or an error.
                batch.setStatus(ItemStatus.PROCESSED);

                byte[] exportData = null;
                try {
                    exportData = batch.getData();
                } catch (Throwable ex) {
                    // Because state is nonzero past the check above, a failing getData always ends
                    // the run.
                    batch.setStatus(ItemStatus.EXPORT_ERROR);
                    if (state != 0)
                        break;
                }

                ItemStatus status = null;
                try {
                    status = exportStatus(exportData);
                    batch.setStatus(status);
                } catch (Throwable ex) {
                    // status is still null only if exportStatus itself threw; in that case
                    // EXPORT_ERROR is used.
                    if (state != 0 && status != null)
                        batch.setStatus(status);
                    else
                        batch.setStatus(ItemStatus.EXPORT_ERROR);
                }

                batch = nextItem();
            }
        } finally {
            // Reset even when an exception escapes, so later calls are not blocked by a stale
            // flag.
            running = false;
        }


    }


    /**
     * Rejestruje nasłuchiwacza akcji adaptera.
     *
     * @param listener adapter nasłuchiwacza
     */
    public void attachListener(IAdapterActionListener listener) {
    	
        setActionListener(listener);
    }



    /**
     * Builds one Batch, starting from the head of the input list each time. With state nonzero, it
     * skips items whose status is not NONE and stops when the list ends or add reports false. With
     * state 0, it takes the first item, inverts the add result and breaks after one pass.
     */
    private Batch nextItem() {
    	
    	int state = SecureAdapterBase.getState();
    	
        Batch result = new Batch(maxBatchSize);
        Iterator<BatchItem> it = items.iterator();
        boolean full = false;
        while (!full) {
        	
        	if(state != 0){
            if (!it.hasNext())
                return result;
        	}

            BatchItem item = it.next();
            if (state != 0 && item.getStatus() != ItemStatus.NONE) continue;
            URI uri = item.getSeparatorUri();

            try {
                // The separator is decoded with the charset named by strings[1] and parsed only to
                // reject bad input; the parse result is discarded. A failure marks the item
                // EXPORT_ERROR, so later passes skip it.
                String data = new String(DataReader.readData(uri), strings[1]);
                new XMLDecoder().parse(data);

                BatchRecord record = readRecord(item);
                // A false result from add ends the loop after this record.
                full = !result.add(record);
                if (state == 0)
                    full = !full;

            } catch (Exception ex) {
                item.setStatus(ItemStatus.EXPORT_ERROR.withMessage(ex.getMessage()));
            }

            if (state == 0)
                break;
        }
        
        return result;
    }

    /**
     * Reads the three URIs in order, re-reading the separator already read in nextItem. A
     * TransportException propagates to nextItem, which marks the item.
     */
    private BatchRecord readRecord(BatchItem item) throws TransportException {
        byte[] recipientCerts = null;
        byte[] separator = null;
        byte[] xml = null;
        recipientCerts = DataReader.readData(item.getRecipientCertsUri());
        xml = DataReader.readData(item.getXmlUri());
        separator = DataReader.readData(item.getSeparatorUri());
        
        return new BatchRecord(item, recipientCerts, xml, separator);
    }


    /**
     * Returns EXPORT_ERROR carrying the message held in strings[2].
     */
    private ItemStatus exportStatus(byte[] exportData) {
        return ItemStatus.EXPORT_ERROR.withMessage(strings[2]);
    }
    /**
     * Filled by the static block below, and defaultName takes element 0.
     */
    private final static String[] strings;
    static{
    	String[] s = new String[3];
    	int n = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = 10;
    	int pos = -1;
    	while (packedLength > 0) {
    		pos++;
    		char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
    		int length = chars.length;
    		int j = 0;
    		// a chunk of at most one character is still decoded once
    		boolean first = length <= 1;
    		while (first || j < length) {
    			first = false;
    			int key;
    			switch(j % 7){
    	        case 0: key = 44; break;
    	        case 1: key = 89; break;
    	        case 2: key = 89; break;
    	        case 3: key = 53; break;
    	        case 4: key = 80; break;
    	        case 5: key = 117; break;
    			default:key = 105; break;
    			}
    			chars[j] = (char) (chars[j] ^ (79 ^ key));
    			j++;
    		}
    		s[n++] = new String(chars).intern();
    		if((pos += chunkLength) < packedLength){
    			chunkLength = packed.charAt(pos);
    			continue;
    		}
    		break;
    	}
    	strings = s;
    	defaultName = strings[0];
    }
    private static String defaultName;
    }
