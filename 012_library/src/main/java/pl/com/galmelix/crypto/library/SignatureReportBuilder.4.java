package pl.com.galmelix.crypto.library;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceDataWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SettingsEntry;
import pl.com.galmelix.xml.report.CertificateContent;
import pl.com.galmelix.xml.report.DateTimeElement;
import pl.com.galmelix.xml.report.EntryGroup;
import pl.com.galmelix.xml.report.EntryItem;
import pl.com.galmelix.xml.report.ErrorDetail;
import pl.com.galmelix.xml.report.PolicyValue;
import pl.com.galmelix.xml.report.ReferenceElement;
import pl.com.galmelix.xml.report.ResultEntry;
import pl.com.galmelix.xml.report.ResultStatus;
import pl.com.galmelix.xml.report.SignTask;
import pl.com.galmelix.xml.report.SignatureContainer;
import pl.com.galmelix.xml.report.SignatureElement;
import pl.com.galmelix.xml.report.SignatureEntry;
import pl.com.galmelix.xml.report.SignatureGroup;
import pl.com.galmelix.xml.report.SignatureItem;
import pl.com.galmelix.xml.report.SigningIdentifierElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.TaskList;
import pl.com.galmelix.xml.report.TimeStampCertificateElement;
import pl.com.galmelix.xml.report.TimeStampHolder;
import pl.com.galmelix.xml.report.TimeStampItem;
import pl.com.galmelix.xml.report.XadesSignedProperties;
import pl.com.galmelix.xml.report.objects.ObjectElement;
import pl.com.galmelix.xml.report.objects.ObjectReference;
import pl.com.galmelix.xml.report.objects.ObjectResult;

public class SignatureReportBuilder {

    private Settings settings;
    private boolean enabled;
    private boolean checkCertificates;
    private boolean strictMode;

    private static final String[] STRINGS;

	/**
	 * Marks every task reference, signature, object reference and entry in the list with the same
	 * message and status. The status key passed for signature containers here differs from the one
	 * markSignatures uses.
	 */
	public void markResults(TaskList result, String message, int status) {
		SignTask[] references = result.getSignTasks();
		markReferencesWith(references, message, MessageManagerLib.getMessage(
        		STRINGS[37]), status);
		
		SignatureContainer[] signatures = result.getSignatureContainers();
		markSignaturesWith(signatures, message, MessageManagerLib.getMessage(
                STRINGS[53]), status);
		
		ObjectElement[] objects = result.getObjects();
		markObjects(objects, message, MessageManagerLib.getMessage(
                STRINGS[21]), status);
		
		markEntries(result.getEntryGroups(), result.getSignatureGroups(), message, status);
	}
	
    /**
     * Items are cast directly, so a group holding any other item type throws ClassCastException.
     * Entry groups and signature groups are treated the same way, except for the boolean passed to
     * toEncryptResult.
     */
    private void markEntries(
            final ArrayList<EntryGroup> entries,
            final ArrayList<SignatureGroup> groups,
            final String message, final int status) {
        for (final EntryGroup entry : entries) {
            for (final Object item : entry.getItems()) {
            	final EntryItem signature = (EntryItem) item;
            	final EncryptingResultWrapper wrapper =
            		new EncryptingResultWrapper();
            	// A wrapper with result 1 is what produces the status used for marked items.
            	wrapper.setResult(1);
            	final ResultStatus resultStatus = 
            		toEncryptResult(wrapper, false).getValue1();
            	signature.setStatus(resultStatus);
            	signature.setErrorDetail(new ErrorDetail(message, status));
            }
        }
        
        for (final SignatureGroup group : groups) {
            for (final Object item : group.getItems()) {
            	final SignatureItem signature = (SignatureItem) item;
            	final EncryptingResultWrapper wrapper =
            		new EncryptingResultWrapper();
            	wrapper.setResult(1);
            	final ResultStatus resultStatus = 
            		toEncryptResult(wrapper, true).getValue1();
            	signature.setStatus(resultStatus);
            	signature.setErrorDetail(new ErrorDetail(message, status));
            }
        }
    }
    
    void markReferences(final SignTask[] leafs, final String message,
            final int status) {
    	markReferencesWith(leafs, message, MessageManagerLib.getMessage(
    			STRINGS[37]), status);
    }
    
    /**
     * A new ResultStatus and ErrorDetail are built for each reference, so no two references share
     * a result object. A null array among the three reference kinds throws NullPointerException.
     */
    private void markReferencesWith(final SignTask[] leafs, 
    		final String message, final String messageKey, final int status) {
        for (SignTask leaf : leafs) {
            for (ReferenceElement[] references : 
            	new ReferenceElement[][] {leaf.getReferences(),
            			leaf.getTransformReferences(), leaf.getExternalReferences()}) {
                for (ReferenceElement reference : references) {
                	ResultStatus resultStatus =
                		new ResultStatus(messageKey, 
                				MessageManagerLib.getMessageCode(messageKey));
                	ErrorDetail errorDetail = 
                		new ErrorDetail(message, status);
                	ResultEntry resultEntry = new ResultEntry();
                	resultEntry.setStatus(resultStatus);
                	resultEntry.setErrorDetail(errorDetail);
                    reference.setResult(resultEntry);
                }
            }
        }
    }
    
    /**
     * Object references and manifest references are marked the same way, and each reference gets
     * its own result object.
     */
    private void markObjects(final ObjectElement[] objects, 
    		final String message, final String messageKey, final int status) {
        for (ObjectElement object : objects) {
            for (ObjectReference[] references : 
            	new ObjectReference[][] {object.getReferences(),
            			object.getManifestReferences()}) {
                for (ObjectReference reference : references) {
                	ResultStatus resultStatus =
                		new ResultStatus(messageKey, 
                				MessageManagerLib.getMessageCode(messageKey));
                	ErrorDetail errorDetail = 
                		new ErrorDetail(message, status);
                	ObjectResult resultEntry = new ObjectResult();
                	resultEntry.setStatus(resultStatus);
                	resultEntry.setErrorDetail(errorDetail);
                    reference.setResult(resultEntry);
                }
            }
        }
    }

    void markSignatures(final SignatureContainer[] leafs, final String message,
    		final int status) {
    	markSignaturesWith(leafs, message, MessageManagerLib.getMessage(
                STRINGS[52]), status);
    }
    
    /**
     * One XadesSignedProperties is built per entry and set on all of that entry's signature
     * elements, so they share one result instance. A change made through one element shows on the
     * others.
     */
    void markSignaturesWith(final SignatureContainer[] leafs, 
    		final String message, final String messageKey, final int status) {
        for (SignatureContainer leaf : leafs) {
            for (SignatureEntry signature : leaf.getEntries()) {
            	ResultStatus resultStatus = new ResultStatus(messageKey, 
                        MessageManagerLib.getMessageCode(messageKey));
                ErrorDetail errorDetail = new ErrorDetail(message, status);
                
                XadesSignedProperties resultEntry = new XadesSignedProperties();
                resultEntry.setStatus(resultStatus);
                resultEntry.setErrorDetail(errorDetail);
                
                for (SignatureElement object : signature.getSignatures()) {
                	object.setResult(resultEntry);
                }
            }
        }
    }
    
	protected void applyTimestamp(SignatureElement signature,
			VerifyingProperties verifyingProperties, String timeStamp) 
					throws LibraryException {
		try {
			// Both fields are cleared first so that nothing from an earlier signature carries over
			// when this one is checked with the same properties object.
			verifyingProperties.setTimeStampId(null);
			verifyingProperties.setVerifyingDate(null);
			int timeStampError = signature.getProperties().getTimeStampInfo().getTimeStampError();
			// The current time is recorded as the policy value and as the verifying date before
			// the switch, so every early return below, and any error code not handled here, still
			// leaves the current time as the verifying date.
			Date now = new GregorianCalendar().getTime();
			PolicyValue errorNow = new PolicyValue();
			errorNow.setValue(DateUtils.formatDate(now));
			signature.getProperties().getTimeStampInfo().setPolicyValue(errorNow);
			verifyingProperties.setVerifyingDate(now);
			switch(timeStampError) {
			// date given by the caller
			case 3:
				// With no caller-supplied date, the verifying date stays at the current time set
				// above.
				if (timeStamp == null) {
					return;
				}
				SigningIdentifierElement tsspd = 
					new SigningIdentifierElement();
				tsspd.setValue(timeStamp);
				signature.getProperties().getTimeStampInfo().setSigningIdentifier(tsspd);
				// A timeStamp that cannot be parsed raises ParseException, which the outer catch
				// rethrows as LibraryException.
				verifyingProperties.setVerifyingDate(
						DateUtils.parseDate(timeStamp));
				break;
			// signing time declared in the signature
			case 0:
				// A missing declared signing time throws a NullPointerException here, and that is
				// not wrapped as LibraryException.
				Date signingDateSigner = 
					DateUtils.parseDate(signature.getProperties().
							getTimeStampInfo().getDeclaredSigningTime().getValue());
				SigningTimeElement signdate = 
					new SigningTimeElement();
				signdate.setValue(signingDateSigner.toGMTString());
				signature.getProperties().getTimeStampInfo().setSigningTime(signdate);
				verifyingProperties.setVerifyingDate(signingDateSigner);
				break;
			// time of the referenced time stamp
			case 2
				: if ((signature.getTimeStamps()) == null) {
					return;
				}
				if ((signature.getTimeStamps().getItems()) == null) {
					return;
				}
				// index stays -1 until a time stamp whose URI string equals the referenced id is
				// found; the first match wins.
				int index = -1;
				// Any failure while reading the reference or the URIs, including a null, is
				// swallowed and leaves index at -1.
				try {
					String timeStampId = signature.getProperties().getTimeStampInfo()
							.getTimeStampReference().getValue();
					for (int i=0; index<0 && 
						i<signature.getTimeStamps().getItems().length; i++) {
						if(signature.getTimeStamps().getItems()[i].getUri().toString().
								equals(timeStampId)) {
							index = i;
							break;
						}
					}
				} catch (Exception e) {
					// an unreadable time stamp reference counts as not found
				}
				
				boolean found = index>=0;

				// If no time stamp matches, the verifying date stays at the current time and no
				// time stamp id is set.
				if (!found) {
					return;
				}
				TimeStampHolder tst = 
					new TimeStampHolder();
				TimeStampCertificateElement tsce;
                if (index>=signature.getTimeStamps().getItems().length) {
					return; 
				}
                tsce = signature.getTimeStamps().getItems()[index];
                if (tsce==null) {
					return; 
				}
                tsce = signature.getTimeStamps().getItems()[index];
                String timeStampDate = tsce.getTime().getValue();
				tst.setValue(timeStampDate);
				// The id and the date come from the same matched item, so they always refer to the
				// same time stamp.
				verifyingProperties.setTimeStampId(
						tsce.getUri().toString());
				signature.getProperties().getTimeStampInfo().setTimeStampHolder(tst);
				verifyingProperties.setVerifyingDate(
						DateUtils.parseDate(timeStampDate));
				break;
			} // switch
        } catch (ParseException e) {
            throw new LibraryException(e.getMessage(), e);
        }
	}

    /**
     * Only non-null name, value and comment are appended, each with its own label. The result
     * always ends with a newline, even when all three are null.
     */
    private String buildMessage(final SettingsEntry entry) {
    	String message = MessageManagerLib.getMessage(STRINGS[29]);
    	if (entry.getName() != null) {
    		message = message + STRINGS[50]
    				+ MessageManagerLib.getMessage(STRINGS[78]) + entry.getName();
    	}
    	if (entry.getValue() != null) {
    		message = message + STRINGS[56]
    				+ MessageManagerLib.getMessage(STRINGS[82]) + entry.getValue();
    	}
    	if (entry.getComment() != null) {
    		message = message + STRINGS[56]
    				+ MessageManagerLib.getMessage(STRINGS[32]) + entry.getComment();
    	}
    	return message + "\n";
	}
    
    /**
     * Wraps certificate data as a time stamp certificate element: the content is populated from
     * the wrapper, and the wrapper's date is formatted through DateUtils so it matches the format
     * used for other dates in the report.
     */
    private TimeStampCertificateElement buildSignature(
			final ReferenceDataWrapper wrapper, final URI uri) 
					throws NoSuchFieldException, InvalidBERException, 
					EngineException {	
		final CertificateContent signature = (CertificateContent)
				this.populate(new CertificateContent(), wrapper.getContent(), 
						null);
		
		final DateTimeElement messageFormat =
				new DateTimeElement();
		
		messageFormat.setValue( 
				DateUtils.formatDate(wrapper.getDate()) 
				);
		
		TimeStampCertificateElement signatureItem = new TimeStampCertificateElement();
		signatureItem.setTime(messageFormat);
		signatureItem.setUri(uri);
		signatureItem.setContent(signature);
		
		return signatureItem;
	}

    /**
     * Same structure as buildSignature but produces a TimeStampItem, and it declares the broader
     * Exception.
     */
    private TimeStampItem buildTimeStamp(
			final ReferenceDataWrapper wrapper, final URI uri) 
					throws Exception {	
		final CertificateContent signature = (CertificateContent)
				this.populate(new CertificateContent(), wrapper.getContent(), 
						null);
		
		final DateTimeElement messageFormat =
				new DateTimeElement();
		
		messageFormat.setValue( 
				DateUtils.formatDate(wrapper.getDate()) 
				);
		
		TimeStampItem tsItem = new TimeStampItem();
		tsItem.setTime(messageFormat);
		tsItem.setUri(uri);
		tsItem.setContent(signature);
		
		return tsItem;
	}

}
