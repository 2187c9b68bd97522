/*
 * Wraps one shared TaskProcessor behind TaskProcessorInterface. init creates it once from a
 * settings string. The task, signature-info and preview-mode calls forward to it and throw a
 * checked Exception if init has not run yet. Base64 encoding, data reading, schema-factory setup
 * and stopping crypto go straight to static helpers and need no prior init.
 */
package pl.com.galmelix.crypto.applet.adapter;

import java.net.URI;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.interfaces.TaskProcessorInterface;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;

public class TaskProcessorAdapter implements TaskProcessorInterface {

	/**
	 * Static, so every adapter instance shares one processor; it stays null until getInstance or
	 * init runs.
	 */
	private static TaskProcessor taskProcessor = null;

	/**
	 * Lazy creation with no synchronization; settings are used only on the first call, and later
	 * calls return the existing processor even if given different settings.
	 */
	public static TaskProcessor getInstance(String settings) throws Exception {
		if (taskProcessor == null) {
			taskProcessor = new TaskProcessor(settings);
		}
		return taskProcessor;
	}

	@Override
	public String doTaskList(String taskList) throws Exception {
		// This guard, repeated in each delegating method, makes a call made before init fail with
		// a descriptive exception instead of a NullPointerException.
		if (taskProcessor == null) {
			throw new Exception("TaskProcessor nie zosta\u0142 zainicjalizowany");
		}
		return taskProcessor.doTaskList(taskList);
	}

	@Override
	public String doTaskListNoWindow(String taskList) throws Exception {
		if (taskProcessor == null) {
			throw new Exception("TaskProcessor nie zosta\u0142 zainicjalizowany");
		}
		return taskProcessor.doTaskListNoWindow(taskList);
	}

	@Override
	public String getTaskList(String localFile) throws Exception {
		if (taskProcessor == null) {
			throw new Exception("TaskProcessor nie zosta\u0142 zainicjalizowany");
		}
		return taskProcessor.getTaskList(localFile);
	}

	@Override
	public void init(String configElements) throws Exception {
		// Calling init again does not reload configuration, because getInstance keeps the first
		// processor.
		getInstance(configElements);
	}

	@Override
	public byte[] readData(URI uri) throws Exception {
		return DataReader.readData(uri);
	}

	@Override
	public boolean isInitiated() {
		if (taskProcessor == null) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public void setSchemaFactory(SchemaFactory schemaFactory) {
		XMLDecoder.setSchemaFactory(schemaFactory);
	}

	@Override
	public void stopCrypto() throws ProviderException {
		ProviderManager.getInstance().stopCrypto();
	}

	@Override
	public String encodeBase64(String src) throws Exception {
		return TaskProcessor.encodeBase64(src);
	}

	@Override
	public String getSignatureInfo(String dataFile, boolean withProps) throws Exception {
		if (taskProcessor == null) {
			throw new Exception("TaskProcessor nie zosta\u0142 zainicjalizowany");
		}
		return taskProcessor.getSignatureInfo(dataFile, withProps);
	}

	@Override
	public void setPreviewMode(int previewMode) throws Exception {
		if (taskProcessor == null) {
			throw new Exception("TaskProcessor nie zosta\u0142 zainicjalizowany");
		}
		taskProcessor.setPreviewMode(previewMode);
	}

}
