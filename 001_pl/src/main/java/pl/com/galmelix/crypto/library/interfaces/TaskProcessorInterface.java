/*
 * Declares what a host calls on the signing library: init from a configuration string, task lists
 * run with or without a window, data read by URI, signature info, Base64 encoding and stopping the
 * crypto provider.
 */
package pl.com.galmelix.crypto.library.interfaces;

import java.net.URI;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * What a web page's applet host calls on the signing library (010's TaskProcessorAdapter).
 */
public interface TaskProcessorInterface {

    String doTaskList(String taskList) throws Exception;

    String doTaskListNoWindow(String taskList) throws Exception;

    String getTaskList(String localFile) throws Exception;

    void init(String configElements) throws Exception;

    byte[] readData(URI uri) throws Exception;

    boolean isInitiated();

    void setSchemaFactory(SchemaFactory schemaFactory);

    /**
     * The only call whose failure is narrowed to ProviderException rather than Exception.
     */
    void stopCrypto() throws ProviderException;

    String encodeBase64(String src) throws Exception;

    String getSignatureInfo(String dataFile, boolean withProps) throws Exception;

    void setPreviewMode(int previewMode) throws Exception;
}
