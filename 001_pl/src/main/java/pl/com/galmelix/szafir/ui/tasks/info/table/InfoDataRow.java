/*
 * One row of an info-panel table: an input cell, an optional output location, a status label, a
 * level, a task object, a details object and a warnings flag. Each constructor fills a different
 * subset, and any field it leaves unset stays null, or 0 for level. The table models read the
 * status to decide whether a row shows a details link. InputDataCellRenderer reads the level to
 * indent a row and reads the details object to colour signature rows.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import pl.com.galmelix.szafir.tasks.AbstractTaskObject;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/** Pojedynczy wiersz modelu tabeli na stronie InfoPanelu. */
public class InfoDataRow {

    /**
     * The renderer multiplies this by 16 pixels of left indent; most constructors set 0 for top
     * rows and 1 for nested rows.
     */
    private int level = 0;
    private InputDataColumn inputData = null;
    private ResourceIdentifier outputData = null;
    private String status = null;
    private AbstractTaskObject taskObject = null;
    /**
     * Typed as Object; for cells without a file, the renderer casts it to
     * VerificationTaskObjectSignature.
     */
    private Object detailsObject = null;
    /**
     * Only the level-taking constructor sets this, so it is null for every other row.
     */
    private Boolean warnings = null;

	/**
	 * Tworzy wiersz modelu o podanym poziomie.
	 */
    public InfoDataRow(
        int level,
        InputDataColumn inputData,
        String status,
        AbstractTaskObject taskObject,
        Object detailsObject,
        Boolean warnings) {
        // This is the only constructor with an explicit level, and it leaves outputData null.
        this.level = level;
	    this.inputData = inputData;
	    this.status = status;
	    this.taskObject = taskObject;
	    this.detailsObject = detailsObject;
	    this.warnings = warnings;
    }


    /**
     * Tworzy wiersz modelu, odpowiadaj¹cy fragmentowi danych wejœciowych.
     */
    public InfoDataRow(
        InputDataColumn inputData,
        ResourceIdentifier outputData){
    	// Folder rows have no status, so the table models leave their details column empty.
    	this.level = 0;
	    this.inputData = inputData;
	    this.outputData = outputData;
    }

    /**
     * Tworzy wiersz modelu, odpowiadaj¹cy fragmentowi danych wyjœciowych.
     */
    public InfoDataRow(
        InputDataColumn inputData,
        ResourceIdentifier outputData,
        String status,
        Object detailsObject){
    	// The task table models call this four-argument form, so their task object lands in
    	// detailsObject and getTaskObject returns null for those rows.
    	this.level = 1;
	    this.inputData = inputData;
	    this.outputData = outputData;
	    this.status = status;
	    this.detailsObject = detailsObject;
    }

    /**
     * Tworzy wiersz modelu, odpowiadaj¹cy fragmentowi danych wyjœciowych.
     */
	public InfoDataRow(
        InputDataColumn inputData,
        ResourceIdentifier outputData,
        String status,
        AbstractTaskObject taskObject,
        Object detailsObject){
	    this.level = 1;
    	this.inputData = inputData;
    	this.outputData = outputData;
    	this.status = status;
    	this.taskObject = taskObject;
    	this.detailsObject = detailsObject;
    }

	/**
	 * Tworzy wiersz modelu, zawieraj¹cy wy³¹cznie dane wejœciowe.
	 */
	public InfoDataRow(
	        InputDataColumn inputData
	        ) {
		// No output or status is set, so such a row shows only its input cell.
		this.level = 0;
		this.inputData = inputData;
	}

    public int getLevel() {
        return this.level;
    }
    
    public InputDataColumn getInputData() {
        return this.inputData;
    }

    public ResourceIdentifier getOutputData() {
        return this.outputData;
    }

    public String getStatus() {
        return this.status;
    }

    public AbstractTaskObject getTaskObject() {
        return this.taskObject;
    }

    public Object getDetailsObject() {
        return this.detailsObject;
    }

    public Boolean getWarnings() {
        return this.warnings;
    }

}
