/*
 * Callback through which changed task parameters arrive as a single string.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

public interface ITaskParamsChangeListener {

    public void taskParamsChange (String params);
}
