/*
 * Carries one file chosen for e-archive export: its data file, signature file, metadata form,
 * selection flag and export status. It also holds the task object, whose status is kept in step
 * with this one. The path and task setters are package-private, while metrics, selection and
 * status can be changed from outside.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.File;

import pl.com.galmelix.szafir.tasks.AbstractTaskObject;

public final class EArchiwumFile {

    private File dataFile = null;
    private File signatureFile = null;
    private MetricsForm metrics = null;
    private boolean selected = true;
    private ExportStatus status = ExportStatus.NONE;
    private AbstractTaskObject taskObject = null;

    private EArchiwumFile() {
    }

    public EArchiwumFile(AbstractTaskObject taskObject, File dataFile, File signatureFile, MetricsForm metrics, boolean selected) {
        setTaskObject(taskObject);
        setDataFile(dataFile);
        setSignatureFile(signatureFile);
        setMetrics(metrics);
        setSelected(selected);
    }

    public AbstractTaskObject getTaskObject() {
        return taskObject;
    }

    public File getDataFile() {
        return dataFile;
    }

    public File getSignatureFile() {
        return signatureFile;
    }

    public MetricsForm getMetrics() {
        return metrics;
    }

    /**
     * A file counts as selected only when its metrics form exists and reports itself correct, so
     * an invalid or missing form deselects it whatever the stored flag says.
     */
    public boolean isSelected() {
        if (metrics != null && metrics.isCorrect()) {
            return selected;
        }
        return false;
    }

    public ExportStatus getStatus() {
        return status;
    }

    void setTaskObject(AbstractTaskObject taskObject) {
        this.taskObject = taskObject;
    }

    void setDataFile(File dataFile) {
        this.dataFile = dataFile;
    }

    void setSignatureFile(File signatureFile) {
        this.signatureFile = signatureFile;
    }

    public void setMetrics(MetricsForm metrics) {
        this.metrics = metrics;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Mirrors the status onto the task object, so a null task object from the constructor makes
     * this throw NullPointerException.
     */
    public void setStatus(ExportStatus status) {
        this.status = status;
        this.taskObject.setExportStatus(status);
    }

}
