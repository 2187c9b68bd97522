/*
 * Base for task objects that carries an export status, which starts at NONE until a caller sets
 * another value.
 */
package pl.com.galmelix.szafir.tasks;

import pl.com.galmelix.szafir.earchiwum.ExportStatus;

public abstract class AbstractTaskObject {
    
    private ExportStatus exportStatus = ExportStatus.NONE;
    
    public ExportStatus getExportStatus() {
        return exportStatus;
    }
    
    public void setExportStatus(ExportStatus exportStatus) {
        this.exportStatus = exportStatus;
    }

    
    
}
