package pl.com.galmelix.crypto.library;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.certificate.CertificateQualification;
import pl.com.galmelix.certificate.CertificateVerifier;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.schema.CertificateElement;
import pl.com.galmelix.xml.schema.EntryElement;
import pl.com.galmelix.xml.schema.ProviderResponse;
import pl.com.galmelix.xml.schema.ResultElement;
import pl.com.galmelix.xml.schema.ResultEntry;
import pl.com.galmelix.xml.schema.ResultStatus;
import pl.com.galmelix.xml.schema.SerialValue;
import pl.com.galmelix.xml.schema.BinaryData;
import pl.com.galmelix.xml.schema.IssuerValue;
import pl.com.galmelix.xml.schema.ResponseTypeElement;
import pl.com.galmelix.xml.schema.SignatureElement;
import pl.com.galmelix.xml.schema.SignTask;
import pl.com.galmelix.xml.schema.TaskList;
import pl.com.galmelix.xml.schema.TimeStampOptions;
import pl.com.galmelix.xml.schema.SignatureEntry;
import pl.com.galmelix.xml.schema.SigningIdentifierElement;
import pl.com.galmelix.xml.schema.SubjectValue;
import pl.com.galmelix.xml.schema.PolicyValue;
import pl.com.galmelix.xml.schema.TimeStampHolder;
import pl.com.galmelix.xml.schema.SignStamp;
import pl.com.galmelix.xml.schema.ValidFromValue;
import pl.com.galmelix.xml.schema.ValidToValue;
import pl.com.galmelix.xml.schema.ErrorDetail;
import pl.com.galmelix.xml.schema.XadesSignedProperties;
import pl.com.galmelix.xml.schema.timestamp.ContentTimeStampDetail;
import pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement;
import pl.com.galmelix.xml.schema.timestamp.ContentTimeStampResult;

public class SignatureReportBuilder {
	private static final String[] messageKeys;

    private Settings settings;

    private boolean enabled;

    private KeyCertInfo[] certInfos;
    
    CertificateElement verifyCertificate(CertificateElement cert, org.mozilla.jss.pkix.cert.Certificate x509Certificate,
    		VerifyingResultWrapper verifyingResultWrapper) throws InvalidBERException, NoSuchFieldException, EngineException {
        /* Sprawdzenie statusu */
		LocalStore localStoreUse = null;
		Date verificationDate = null;
		// The store and time from the wrapper are used only together: with no wrapper or no store
		// in it, the settings store is used and any wrapper time is ignored.
		if (verifyingResultWrapper == null || verifyingResultWrapper.getVerifyingLocalStore() == null) {
			localStoreUse = settings.getLocalStore();
		} else {
			localStoreUse = verifyingResultWrapper.getVerifyingLocalStore();
			verificationDate = verifyingResultWrapper.getTime();
		}
		// A missing verification time means the certificate is checked as of now, on both paths
		// above.
		if (verificationDate == null) {
			verificationDate = new Date();
		}

		try {
	        CertificateQualification status = 
	        		CertificateVerifier.checkQualification(x509Certificate, localStoreUse,
	        				verificationDate);

	        // Only QUALIFIED and NON_QUALIFIED get their own message; any other status, including
	        // null, falls to the last branch.
	        if (CertificateQualification.QUALIFIED.equals(status)) {
	        	cert.setQualificationStatus(messageKeys[41]);
	        } else if (CertificateQualification.NON_QUALIFIED.equals(status)) {
	        	// A certificate found non-qualified that still carries a qualified statement gets
	        	// its own message, so the two cases stay apart in the report.
	        	if(CertificateVerifier.hasQualifiedStatement(x509Certificate)) {
	        		cert.setQualificationStatus(messageKeys[66]);
	        	} else {
	        		cert.setQualificationStatus(messageKeys[16]);
	        	}
	        } else {
	            cert.setQualificationStatus(messageKeys[17]);
	        }
		} catch (EngineException ee) {
			if (CertificateVerifier.hasQualifiedStatement(x509Certificate))
	            cert.setQualificationStatus(messageKeys[85]);
			else
				cert.setQualificationStatus(messageKeys[58]);
		}

        cert.setCertificateData(new BinaryData(CertificateVerifier.getEncoded(x509Certificate)));
    	cert.setIssuer(new IssuerValue(x509Certificate.e().d().a(true)));
    	cert.setSubject(new SubjectValue(x509Certificate.e().g().c()));
    	cert.setSerial(new SerialValue(x509Certificate.e().b().toString()));
    	cert.setValidFrom(new ValidFromValue(DateUtils.formatDate(x509Certificate.e().e())));
    	cert.setValidTo(new ValidToValue(DateUtils.formatDate(x509Certificate.e().f())));
    	
    	return cert;
    }

	/**
	 * Builds options from the first recognised item of the response type and returns right after
	 * it, so later items are never looked at; returns null when no item matches, including for an
	 * empty item array.
	 */
	private TimeStampOptions buildResultNode(ProviderResponse isProviderResponse,
			ResponseTypeElement responseType, String wfsHref) throws Exception {
		SigningIdentifierElement sigIdElem;
        PolicyValue policyValue;
        TimeStampHolder tsHolderValue;

        Object[] ex = responseType.getItems();

        TimeStampOptions options = new TimeStampOptions();

        for(int i=0; i<responseType.getItems().length; i++)
        {
            // Types are compared by exact class name, so subclasses of these element types do not
            // match.
            if(ex[i].getClass().getName().equals(SigningIdentifierElement.class.getName()))
            {
                // Without a reference the signing identifier item is answered with an empty policy
                // instead of an identifier.
                if(wfsHref == null)
                {
                  policyValue = new PolicyValue();
                  policyValue.setValue("");

                    options.setPolicy(policyValue);
                }
                else
                {
                    sigIdElem = new SigningIdentifierElement();
                    sigIdElem.setValue(wfsHref);

                    options.setSigningIdentifier(sigIdElem);
                }

                return options;
            }
            else if(ex[i].getClass().getName().equals(SignStamp.class.getName()))
            {
                SignStamp signStamp = null;
                signStamp = new SignStamp();
                signStamp.setValue(((SignStamp)ex[i]).getValue());

                options.setSignStamp(signStamp);

                return options;
            }
            else if(ex[i].getClass().getName().equals(PolicyValue.class.getName()))
            {
                policyValue = new PolicyValue();
                policyValue.setValue("");

                options.setPolicy(policyValue);

                return options;
            }
            else if(ex[i].getClass().getName().equals(TimeStampHolder.class.getName()) &&
                   isProviderResponse!=null && isProviderResponse.getResponseItems().length>0)
            {
                tsHolderValue = new TimeStampHolder();

                // The holder is set even when the first response item has no time stamp; it is
                // then left without a value.
                if(isProviderResponse.getResponseItems()[0].getTimeStamp() != null)
                {
                    tsHolderValue.setValue(isProviderResponse.getResponseItems()[0].getTimeStamp().toString());
                }

                options.setTimeStampHolder(tsHolderValue);

                return options;
            }
        }

        return null;
	}

	/**
	 * Returns one three-line block per certificate, numbered from 1 after a header; an empty array
	 * gives a single message instead of the header. A null array is not handled.
	 */
	private String describeCertificates(KeyCertInfo[] issuerNames) {
        String result = "";

        if(issuerNames.length > 0)
        {
        	result = MessageManagerLib.getMessage(messageKeys[0]);

            for(int i=0; i<issuerNames.length; i++)
            {
                // The separator after the number is the key text itself, not a looked-up message.
                result += "\n" + String.valueOf(i+1) +
                         messageKeys[27] +
                         MessageManagerLib.getMessage(messageKeys[86]) + issuerNames[i].getBasicIssuer();

                result += "\n" + MessageManagerLib.getMessage(messageKeys[7]) + issuerNames[i].getSerial();

                String commonName = MessageManagerLib.getMessage(messageKeys[3]) + issuerNames[i].getBasicSubject();

                result += "\n" + commonName;
            }
        }
        else
        {
            result = MessageManagerLib.getMessage(messageKeys[57]);
        }

        return result;
	}

	/**
	 * Marks every entry, result and detail of every sign task, every signature element of every
	 * signature group, and every time stamp detail with the same error message and code; each kind
	 * gets its own status text and number.
	 */
	protected void appendErrorDetails(TaskList taskList, String errorMessage,
			int code) {
		ResultElement[] details;
    	
    	for (int i = 0; i<taskList.getSignTasks().length; i++){
        	SignTask one = taskList.getSignTasks()[i];
        	
        	// Entries, results and details are handled alike, each element getting its own new
        	// result entry.
        	ResultElement[][] detailesArray = new ResultElement[][]{one.getEntries(), one.getResults(), one.getDetails()};
        	for (int j = 0; j<detailesArray.length; j++) {
        		details = detailesArray[j];
        		
        		for (int k = 0; k<details.length; k++){
		    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[73]), 2);
		    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
					
					ResultEntry re = new ResultEntry();
					re.setResultStatus(status);
					re.setErrorDetail(errorDetail);
					
					details[k].addResultEntry(re);	
				}
        	}
		}
		
		for (int i = 0; i<taskList.getSignatureGroups().length; i++){
        	SignatureEntry[] seArray = taskList.getSignatureGroups()[i].getSignatureEntries();
        	
        	for (int j = 0; j<seArray.length; j++) {
	    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[69]), 4);
	    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
				
				// One signed-properties object is built per signature entry and added to each of
				// its signature elements, so those elements share it.
				XadesSignedProperties xsp = new XadesSignedProperties();
				xsp.setResultStatus(status);
				xsp.setErrorDetail(errorDetail);
				
				for (int k=0; k<seArray[j].getSignatureElements().length; k++) {
					seArray[j].getSignatureElements()[k].addSignedProperties(xsp);
				}
        	}
		}
		
		for (int i = 0; i<taskList.getContentTimeStamps().length; i++){
			ContentTimeStampElement ctse = taskList.getContentTimeStamps()[i];
        	
        	ContentTimeStampDetail[][] detailesArray = new ContentTimeStampDetail[][]{ctse.getDetails(), ctse.getAdditionalDetails()};
        	for (int j = 0; j<detailesArray.length; j++) {
        		ContentTimeStampDetail[] timeStampDetails = detailesArray[j];
        		
        		for (int k = 0; k<timeStampDetails.length; k++){
		    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[71]), 1);
		    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
					
					ContentTimeStampResult re = new ContentTimeStampResult();
					re.setResultStatus(status);
					re.setErrorDetail(errorDetail);
					
					timeStampDetails[k].addResult(re);	
				}
        	}
		}
	}

	protected void addErrorMessage(ResultElement what) {
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[31]), 1);
		// Always reports code 2010 with a fixed message, whatever the element.
		ErrorDetail errorDetail = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[2]), 2010);
		
		ResultEntry re = new ResultEntry();
		re.setResultStatus(status);
		re.setErrorDetail(errorDetail);
		
		what.addResultEntry(re);
	}

	/**
	 * Reports, under code 2015, the certificates held in certInfos, headed by a fixed message.
	 */
	void addCertificateInfo(ResultElement signature) {
		String message = "";
        message = MessageManagerLib.getMessage(messageKeys[61]) + "\n";

        message += describeCertificates(certInfos);

		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
		ErrorDetail errorDetail = new ErrorDetail(message, 2015);
		
		ResultEntry re = new ResultEntry();
		re.setResultStatus(status);
		re.setErrorDetail(errorDetail);
		
		signature.addResultEntry(re);
	}

	/**
	 * Adds the same message and code, with its own result entry, to each entry of the task; with
	 * no entries nothing is added.
	 */
	protected void addEntryMessages(SignTask signTask, String errorMessage,
			int code) {
		EntryElement[] entries = signTask.getEntries();
    	for (int i = 0; i<entries.length; i++) {
    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
			
			ResultEntry re = new ResultEntry();
			re.setResultStatus(status);
			re.setErrorDetail(errorDetail);
			
    		entries[i].addResultEntry(re);
    	}
	}

	void addMessage(ResultElement what, String message, int errorNumber) {
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
		ErrorDetail errorDetail = new ErrorDetail(message, errorNumber);
		
		ResultEntry re = new ResultEntry();
		re.setResultStatus(status);
		re.setErrorDetail(errorDetail);
		
		what.addResultEntry(re);
	}

	void addSignatureMessage(ContentTimeStampDetail signature, String message, int code) {
		ContentTimeStampResult re = null;
		
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[71]), 1);
		
		ErrorDetail errorDetail = new ErrorDetail(message, code);
		
		re = new ContentTimeStampResult();
		re.setResultStatus(status);
		re.setErrorDetail(errorDetail);
		
		signature.addResult(re);
	}

	/**
	 * Warnings go into the signed properties of the signature, not into a result entry.
	 */
	protected void addWarning(SignatureElement signatureElement, String message, int code) {
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[54]), 1);
		ErrorDetail errorDetail = new ErrorDetail(message, code);
		
		XadesSignedProperties xsp = new XadesSignedProperties();
		xsp.setResultStatus(status);
		xsp.setErrorDetail(errorDetail);
		
		signatureElement.addSignedProperties(xsp);
	}
}
