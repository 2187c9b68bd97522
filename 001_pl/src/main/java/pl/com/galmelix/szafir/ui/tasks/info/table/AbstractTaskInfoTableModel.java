package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * Abstrakcyjny model tabeli na stronie InfoPanelu.
 */
public abstract class AbstractTaskInfoTableModel extends DefaultTableModel {

    /** Lista wierszy modelu */
    protected ArrayList<InfoDataRow> rowList = new ArrayList<InfoDataRow>();

    /** Numer wiersza, do którego wyœwietlane s¹ szczegó³y. Jeœli wartoœæ <0,
     * szczegó³ów nie ma. */
    private int detailsRowActive = -1;

    public AbstractTaskInfoTableModel() {
	    super();
    }

    /**
     * A negative value means no row currently shows details.
     */
    public int getDetailsRowActive() {
	    return this.detailsRowActive;
    }

    public void setDetailsRowActive(int detailsRowActive) {
	    this.detailsRowActive = detailsRowActive;
    }

    /** Zwraca obiekt danych wiersza o podanym numerze. */
    public InfoDataRow getDataRow(int rowIndex) {
        // Throws IndexOutOfBoundsException for a row outside the list, as ArrayList does.
        return this.rowList.get(rowIndex);
    }

}
