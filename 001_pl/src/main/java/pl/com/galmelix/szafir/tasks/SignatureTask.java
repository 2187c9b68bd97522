/*
 * Holds the settings of one signing task together with a list of SignatureTaskObject entries, one
 * per data file or directory to sign. Before a run, beforeRun expands directory entries into one
 * entry per file. After a run, afterRun folds the entries' statuses into the task status. Several
 * on/off options are stored as Boolean, where null means off; their getters also check the
 * signature format. Format and flags should be set before objects are added, because addObject
 * copies the flag values into each object once and later changes do not reach objects already in
 * the list.
 */
package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.MetricsHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.PDFFileFilter;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Single signature (creation) task.
 */

public class SignatureTask 
extends AbstractTask {  
	/**
	 * Loaded once when the class loads and shared by every task, so getIcon never touches the
	 * resources again.
	 */
	private static final ImageIcon ICON_TASK = ResourceManager.getImage("pl/com/galmelix/szafir/resources/images/tasks/icon-task-type-signature16.png");
	
	/**
	 * Electronic signature format
	 */
	private SignatureType format = SignatureType.XAdES_BES;
	/**
	 * Should the signature be a multiple signature
	 */
	private Boolean multipleSignature = null;
	/**
	 * Should the signature be a counter signature
	 */
	private Boolean counterSignature = null;
	/**
	 * Should be added signature time stamp
	 */
	private boolean timestamp = false;
	/**
	 * Should be added origin data to file signature
	 */
	private boolean dataInside = false;
	/**
	 * Signed data objects type.
	 */
	private DataType dataType = DataType.FILES;
	/**
	 * Should data inside the signature be treated as XML
	 */
	private boolean dataAsXML = false;
	/**
	 * e-Deklaracje signing mode
	 */
	private boolean eDeklaracje = false;
	/**
	 * Add PDF graphic hints
	 */
	private boolean addPDFGfx = false;
	
	/**
	 * List object defines single data file.
	 * Information about signature result and status.
	 */
	private List<SignatureTaskObject> objectList = new ArrayList<SignatureTaskObject>();
	
	/***********************************************************
	 * Signature information enhancement
	 *  
	 */
	private Boolean envelopedSignature = null;
	/**
	 * Returned as a live list by its getter, so callers add attachments to it directly rather than
	 * through a setter.
	 */
	private List<ResourceIdentifier> envelopedSignatureAttachmentList = new ArrayList<ResourceIdentifier>();
	/**
	 * The setter refuses null, so a new task starts with proof of approval unless it is changed.
	 */
	private CommitmentType commitmentType = CommitmentType.PROOF_OF_APPROVAL;
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA256;
	
	/**
	 * Only stored and returned here; addObject looks at each object's own variant, not at this
	 * task-level one.
	 */
	private VariantForSignatureFile variantForSignatureFile;


	/**
	 * getInfoString prints this flag under the key keepFileName.
	 */
	private boolean addXAdESExtension = false;
	
	
	
	public SignatureTask() {
		super();
	}
	
	/**
	 * Deep copy: objects and attachment identifiers are copied one by one, so the copy can be
	 * changed without touching the source task. variantForSignatureFile is not copied and stays
	 * null.
	 */
	public SignatureTask(SignatureTask task) {
		super();
		
		this.format = task.format;
		this.multipleSignature = task.multipleSignature;
		this.counterSignature = task.counterSignature;
		this.timestamp = task.timestamp;
		this.dataInside = task.dataInside;
		this.dataType = task.dataType;
		this.dataAsXML = task.dataAsXML;
		this.eDeklaracje = task.eDeklaracje;
		this.addPDFGfx = task.addPDFGfx;
		this.addXAdESExtension = task.addXAdESExtension;
		
		for (int i = 0; i < task.objectList.size(); i++) {
			SignatureTaskObject object = task.objectList.get(i);
			this.objectList.add(new SignatureTaskObject(object));
		}
		
		this.envelopedSignature = task.envelopedSignature;
		for (int i = 0; i < task.envelopedSignatureAttachmentList.size(); i++) {
			ResourceIdentifier resource = task.envelopedSignatureAttachmentList.get(i);
			this.envelopedSignatureAttachmentList.add(new ResourceIdentifier(resource));
		}
		this.commitmentType = task.commitmentType;
		this.digestAlgorithm = task.digestAlgorithm;
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(SignatureTask.class, "name");
	}
	public Icon getIcon() {
		return ICON_TASK;
	}
	
	public int getObjectCount() {
		return objectList.size();
	}
	
	/**
	 * Each object first takes the task's effective flags, so a flag set on a PAdES task is dropped
	 * here. Its own variant can then switch one more flag on but never off. For example, with
	 * counter signature off and variant CounterSignature, the object ends up with counterSignature
	 * true.
	 */
	public void addObject(SignatureTaskObject object) {
		object.setCounterSignature(isCounterSignature());
		object.setMultipleSignature(isMultipleSignature());
		
      if(object.getVariantForSignatureFile() != null )
      {
        switch(object.getVariantForSignatureFile()){
          case MultipleSignature:
            object.setMultipleSignature(true);
            break;
          case CounterSignature:
            object.setCounterSignature(true);
            break;
          default:
            break;
        }
      }
		
		objectList.add(object);
	};
	public SignatureTaskObject getObject(int index) {
		return objectList.get(index);
	}
	public SignatureTaskObject[] getObjectArray() {
		return objectList.toArray(new SignatureTaskObject[objectList.size()]);
	}	
	public void removeAllObjects() {
		objectList.clear();
	}
	public void removeObject(int index) {
		objectList.remove(index);
	}
	
	public SignatureType getFormat() {
		return format;
	}
	public void setFormat(SignatureType format) {
		ParameterValidator.assertNotNull("format", format);
		this.format = format;
	}
	
	public boolean isCounterSignature() {
		// Only XAdES can carry a counter signature. If the format is changed away from XAdES, this
		// reads false even though the stored flag stays set.
		if(format.isXAdES() == false || counterSignature == null || counterSignature.booleanValue() == false) {
			return false;
		}
		else {
			return true;
		}
	}
	/**
	 * Counter and enveloped signatures exclude each other: turning one on clears the other.
	 * Turning this one off stores null rather than false.
	 */
	public void setCounterSignature(boolean counterSignature) {
		if(counterSignature == true) {
			this.counterSignature = true;
			this.envelopedSignature = null;
		}
		else {
			this.counterSignature = null;
		}
	}

	public boolean isMultipleSignature() {
		// Multiple signatures are only reported for PKCS#7 or XAdES formats. For any other format
		// the stored flag is ignored.
		if((format.isPKCS7() == false && format.isXAdES() == false) || multipleSignature == null || multipleSignature.booleanValue() == false) {
			return false;
		}
		else {
			return true;
		}
	}
	public void setMultipleSignature(boolean multipleSignature) {
		if(multipleSignature == true) {
			this.multipleSignature = true;
		}
		else {
			this.multipleSignature = null;
		}
	}
	
	public boolean isTimestamp() {
		return timestamp;
	}
	public void setTimestamp(boolean timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean isDataInside() {
		return dataInside;
	}
	public void setDataInside(boolean dataInside) {
		this.dataInside = dataInside;
	}		
	
	public DataType getDataType() {
		return dataType;
	}
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
	public boolean isDataAsXML() {
		// XML treatment only applies when the data is embedded, so this reads false whenever
		// dataInside is off, whatever was set.
		if(isDataInside() == false || dataAsXML == false) {
			return false;
		}
		else {
			return true;
		}
	}
	public void setDataAsXML(boolean dataAsXML) {
		this.dataAsXML = dataAsXML;
	}
	
	public boolean isEDeklaracje() {
		return eDeklaracje;
	}
	public void setEDeklaracje(boolean eDeklaracje) {
		this.eDeklaracje = eDeklaracje;
	}

	public boolean isAddPDFGfx() {
		return addPDFGfx;
	}
	public void setAddPDFGfx(boolean addPDFGfx) {
		this.addPDFGfx = addPDFGfx;
	}
	
	/**
	 * True as soon as at least one entry's source is a file or a URI. An empty list, or one
	 * holding only directories, gives false.
	 */
	public boolean isCompleteData() {
		int count = 0;
		
		for(int i = 0; i < this.getObjectCount(); i++) {
			SignatureTaskObject so = this.getObject(i);
			if(so.getSource().isFile() == true || so.getSource().isURI() == true) {
				count++;
			}
		}
		
		if(count > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/***********************************************************
	 * Signature information enhancement
	 * 
	 */
	public boolean isEnvelopedSignature() {
		if(envelopedSignature != null && envelopedSignature.booleanValue() == true) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Mirrors setCounterSignature: enabling this clears the counter-signature flag, and false is
	 * stored as null.
	 */
	public void setEnvelopedSignature(boolean envelopedSignature) {
		if(envelopedSignature == true) {
			this.envelopedSignature = true;
			this.counterSignature = null;
		}
		else {
			this.envelopedSignature = null;
		}
	}
	
	public List<ResourceIdentifier> getEnvelopedSignatureAttachmentList() {
		if(envelopedSignatureAttachmentList == null) {
			envelopedSignatureAttachmentList = new ArrayList<ResourceIdentifier>();
		}
		return envelopedSignatureAttachmentList;
	}
	
	public CommitmentType getCommitmentType() {
		// The setter refuses null, so this fallback covers a null field that reached the object
		// some other way. The NOT_SET value is stored, so later calls return the same value.
		if(commitmentType == null) {
			commitmentType = CommitmentType.NOT_SET;
		}
		
		return commitmentType;
	}
	public void setCommitmentType(CommitmentType commitmentType) {
		ParameterValidator.assertNotNull("commitmentType", commitmentType);
		
		this.commitmentType = commitmentType;
	}
	
	public SupportedDigestAlgorithm getDigestAlgorithm() {
		// The fallback when the field is null is SHA1, which differs from the SHA256 a new task
		// starts with.
		if(digestAlgorithm == null) {
			digestAlgorithm = SupportedDigestAlgorithm.SHA1;
		}
		
		return digestAlgorithm;
	}
	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		ParameterValidator.assertNotNull("digestAlgorithm", digestAlgorithm);
		
		this.digestAlgorithm = digestAlgorithm;
	}
	
	public VariantForSignatureFile getVariantForSignatureFile() {
	  return variantForSignatureFile;
	}
	public void setVariantForSignatureFile(VariantForSignatureFile variantForSignatureFile) {
	  this.variantForSignatureFile = variantForSignatureFile;
	}
	
  public boolean isAddingXAdESExtension(){
    return addXAdESExtension;
  }
  public void setAddingXAdESExtension(boolean addingXAdESExtension){
    addXAdESExtension = addingXAdESExtension;
  }
  
	@Override
	public boolean beforeRun(CertificateInfoWrapperFactory certificateDescriptorFactory) throws Exception {
		//------------------------------------------------------------------------------
		// 1. Check data source directory
		//
		
		boolean pathDetected = false;
		// Stops at the first directory entry, because one is enough to decide that the list must
		// be rebuilt.
		for(int i = 0; !pathDetected && i < getObjectCount(); i++) {
			SignatureTaskObject object = getObject(i);
			if(object.getSource().isDirectory() == true) {
				pathDetected = true;
			}
		}
		//------------------------------------------------------------------------------
		// 2. Building object list for each file if requested
		//
		if(pathDetected == false) {
			// Returns false when no directory was found, and the object list is left exactly as it
			// was.
			return false;
		}
		else {		
			ArrayList<SignatureTaskObject> oList = new ArrayList<SignatureTaskObject>();
			
			PDFFileFilter pdfFileFilter = new PDFFileFilter();
			
			for(int i = 0; i < getObjectCount(); i++) {
				SignatureTaskObject object = getObject(i);
				//----------------------------------------------------------------------
				// 2.1. object based on directories
				//
				if(object.getSource().isDirectory() == true) {
					File dir = object.getSource().toFile();
					// listFiles gives null when the path cannot be read as a directory, and then
					// the directory adds no objects.
					File[] fileList = dir.listFiles();
					// Only the directory's direct entries are taken. Subdirectories are skipped,
					// not walked into.
					for(int j = 0; fileList != null && j < fileList.length; j++) {
						File f = fileList[j];
						if(f.isDirectory() == true) {
							continue;
						}
						
						// For PAdES formats, only files that PDFFileFilter accepts become entries.
						// Other formats take every plain file.
						if(getFormat().isPADES() == true && pdfFileFilter.accept(f) == false) {
							continue;
						}
						
						// New entries are built directly rather than through addObject, so their
						// own counter and multiple flags keep the default false.
						ResourceIdentifier source = ResourceIdentifier.toResource(f);  
						ResourceIdentifier target = AssistantHelper.getTarget(
								source, format, 
								isCounterSignature(), 
								isTimestamp(),
								this.isAddingXAdESExtension(),
								false,
								null
						);
						
						// The target that AssistantHelper derived gets its path set to the
						// absolute path of the directory entry's target, so every file from one
						// directory goes to that one place.
						target.setPath(object.getTarget().getAbsolutePath());
						
						// The data hash is taken now, at expansion time, and is kept in the entry
						// alongside its source and target.
						byte[] hash = CryptoHelper.getHash(source.toFile());
						SignatureTaskObject so = new SignatureTaskObject(source, target, hash);
						
						oList.add(so);
					}
				}
				//----------------------------------------------------------------------
				// 2.2. single object
				//
				else {
					// Non-directory entries are kept as they are, the same instances, in their
					// original order relative to the expanded files.
					oList.add(object);
				}
			}
			
			// Replaces the whole list: the directory entries themselves are gone after this, so a
			// second call finds no directory and returns false.
			this.objectList = oList;
			return pathDetected;
		}
	}
	
	@Override
	public void afterRun(CertificateInfoWrapperFactory certificateDescriptorFactory) {
		// An interrupted run keeps its status. Otherwise one ERROR entry marks the whole task as
		// executed incorrectly; an empty list counts as correct.
		if(TaskStatus.EXECUTE_INTERRUPTED.equals(getStatus()) == false) {
			boolean error = false;
			for(int i = 0; !error && i < getObjectCount(); i++) {
				if(getObject(i).getStatus().equals(SignatureTOStatus.ERROR) == true) {
					error = true;
				}
			}
			if(error == true) {
				setStatus(TaskStatus.EXECUTE_INCORRECTLY);
			}			
			else {
				setStatus(TaskStatus.EXECUTE_CORRECTLY);				
			}
		}
	}
	
	@Override
	public void clearStatus() {
		// Resets the task and every entry to the starting state, with the description looked up
		// for NONE, so the task can be run again.
		setStatus(TaskStatus.READY);
		for(int i = 0; i < getObjectCount(); i++) {
			SignatureTaskObject object = getObject(i);
			object.setStatus(SignatureTOStatus.NONE, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.NONE));
		}
	}
	@Override
	public void updateStatus()
	{
	  // Each status, of the task and of every entry, is replaced by the value valueOf returns for
	  // its own number. Descriptions are kept.
	  setStatus(TaskStatus.valueOf(getStatus().intValue()));
	  for(int i = 0; i < this.getObjectCount(); i++){
	    SignatureTaskObject to =  this.getObject(i);
	    to.setStatus(SignatureTOStatus.valueOf(to.getStatus().intValue()), to.getStatusDescription());
	  }
	  
	}
	
	@Override
	public DefaultMutableTreeNode toTreeNode() {
		return new DefaultMutableTreeNode(this);
	}
	
	/**
	 * Builds a fresh, not-yet-run copy with the same UID, status READY, and entries reset through
	 * toDefinition. Only the fields assigned below are carried over. dataAsXML, eDeklaracje,
	 * addPDFGfx, digestAlgorithm and the XAdES-extension flag keep their defaults.
	 */
	@Override
	public AbstractTask toTaskDefinition() {
		SignatureTask result = new SignatureTask();
		
		result.setUID(getUID());
		result.setStatus(TaskStatus.READY);
		result.format = this.format;
		result.timestamp = this.timestamp;
		result.dataInside = this.dataInside;
		result.dataType = this.dataType;
		
		result.counterSignature = this.counterSignature;
		result.multipleSignature = this.multipleSignature;
		for(int i = 0; i < this.objectList.size(); i++) {
			SignatureTaskObject object = this.objectList.get(i);
			result.objectList.add(object.toDefinition());
		}

		result.envelopedSignature = this.envelopedSignature;
		// addAll puts the same ResourceIdentifier instances into the new list, unlike the copy
		// constructor, which copies each one.
		result.envelopedSignatureAttachmentList.addAll(this.envelopedSignatureAttachmentList);
		
		result.commitmentType = this.commitmentType;
		
		return result;
	}
	
	@Override
	public TaskObjectStatistics getStatistics() {
		TaskObjectStatistics result = new TaskObjectStatistics();
		for(int i = 0; i < this.objectList.size(); i++) {
			SignatureTaskObject object = this.objectList.get(i);
			// Counts entries per status, so each entry adds one to the bucket of its current
			// status.
			result.inc(object.getStatus());
		}
		return result;
	}
	
	/**
	 * Get file list for e-archive archived 
	 * @return data file list
	 */
	@Override
	public ArrayList<EArchiwumFile> getEArchiwumFileList() {
		ArrayList<EArchiwumFile> result = new ArrayList<EArchiwumFile>();
		
		//----------------------------------------------------------------------------
		// Single detached signature passed only
		//
		if(isDataInside() || isMultipleSignature() || isCounterSignature()) {
			return result;
		}
		else {
			for(int i = 0; i < getObjectCount(); i++) {
				SignatureTaskObject object = getObject(i);
				if(SignatureTOStatus.OK.equals(object.getStatus()) == true) {
					try {
						//--------------------------------------------------------------------
						// Data file
						File dataFile = object.getSource().toFile();
						// Only entries with status OK whose data file is no larger than the
						// configured limit are archived. A file exactly at the limit is still
						// included.
						if(dataFile.length() <= TechConfigManager.getInstance().getEArchMaxDataFile()) {
							//----------------------------------------------------------------------------
							// Signature file
							File signatureFile = new File(object.getSigningResult().getSignatureFile());
							//----------------------------------------------------------------------------
							// Metrics information for data file
							MetricsForm metrics = MetricsHelper.loadMetricsForFile(dataFile);
							
							EArchiwumFile file = new EArchiwumFile(object, dataFile, signatureFile, metrics, true);
							result.add(file);
						}
					}
					catch(Exception e) {
						/* NOP */
					}
				}
			}
			
			return result;
		}	
	}
	
	public String getInfoString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(this.getClass().getName());
		builder.append("\r\n");
		
		builder.append("format: ");
		// The format is never null, since it starts as XAdES-BES and setFormat refuses null.
		builder.append(format.name());
		builder.append("\r\n");
		
		builder.append("multipleSignature: ");
		// The raw Boolean fields are printed, so an unset option shows as null, not false.
		builder.append(multipleSignature);
		builder.append("\r\n");
		
		builder.append("counterSignature: ");
		builder.append(counterSignature);
		builder.append("\r\n");
		
		builder.append("timestamp: ");
		builder.append(timestamp);
		builder.append("\r\n");
		
		builder.append("dataInside: ");
		builder.append(dataInside);
		builder.append("\r\n");
		
		builder.append("dataType: ");
		builder.append(dataType.getLabel());
		builder.append("\r\n");
		
		builder.append("dataAsXML: ");
		builder.append(dataAsXML);
		builder.append("\r\n");
		
		builder.append("eDeklaracje: ");
		builder.append(eDeklaracje);
		builder.append("\r\n");
		
    builder.append("keepFileName: ");
    builder.append(addXAdESExtension);
    builder.append("\r\n");
		
		String tab = "    ";
		
		for(int i = 0; i < objectList.size(); i++) {
			builder.append(tab);
			builder.append("[");
			// Entries are numbered from 1 and padded to two digits: index 0 prints as [01], index
			// 11 as [12].
			builder.append(StringUtil.fillLeft(Integer.toString(i + 1), 2, '0'));
			builder.append("] ");
			
			SignatureTaskObject object = objectList.get(i);
			builder.append(object.getSource().toString());
			builder.append(" -> ");
			builder.append(object.getTarget().toString());
			
			builder.append(" (");
			builder.append("multipleSignature: ");
			builder.append(object.isMultipleSignature());
			builder.append(", counterSignature: ");
			builder.append(object.isCounterSignature());
			builder.append(")");
			builder.append("\r\n");
		}
		
		return builder.toString();
	}
}
