package pl.com.galmelix.crypto.library;
import java.text.MessageFormat;

import pl.com.galmelix.certs.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.texts.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.report.ResultStatus;
import pl.com.galmelix.xml.report.AttributeValueElement;
import pl.com.galmelix.xml.report.CommitmentTypeElement;
import pl.com.galmelix.xml.report.AttributeElement;
import pl.com.galmelix.xml.report.SigningCertificateRefElement;
import pl.com.galmelix.xml.report.SignatureElement;
import pl.com.galmelix.xml.report.WarningsElement;
import pl.com.galmelix.xml.report.ClaimedRoleElement;
import pl.com.galmelix.xml.report.SignatureReasonElement;
import pl.com.galmelix.xml.report.SigningIdentifierElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.WarningElement;
import pl.com.galmelix.xml.report.ErrorDetail;
import pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement;
import pl.com.galmelix.xml.report.SigningCertificateElement;
import pl.com.galmelix.xml.report.TimeStampCertificateElement;
import pl.com.galmelix.xml.report.XadesSignedProperties;

public class ResultReportBuilder {

	private Settings settings;
	private boolean enabled;
	private static final String[] messageKeys;

	/**
	 * Maps the verification result to a status and error detail. Result 2 with processors present
	 * gives status 1 with the adapter's fail message and code. Result 0 gives status 0 with error
	 * 2006 naming the signing certificate. Any other result gives status 2 with the wrapper's
	 * failure message.
	 */
	Tupple<ResultStatus, ErrorDetail> resolveStatus(VerifyingAdapter verifyingAdapter, VerifyingResultWrapper verifyingResultWrapper) {
		ResultStatus resultStatus = null;
		ErrorDetail errorDetail = null;
		boolean processorsAvailable = ProcessorRegistry.getProcessors() != null;
		int result = verifyingResultWrapper.getResult();
		if (processorsAvailable && result == 2) {
			resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[23]), 1);
			errorDetail = new ErrorDetail(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
		} else if ((processorsAvailable ? verifyingResultWrapper.getResult() : result) == 0) {
			resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[42]), 0);
			String certificateName = "";
			// If the name cannot be read from the certificate, the message is formatted with an
			// empty name instead of failing the status.
			try {
				certificateName = verifyingResultWrapper.getSigningCertificate().e().g().c();
			} catch (Exception e) {
			}
			String format = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[70]), new Object[]{certificateName});
			int errorDef = 2006;
			errorDetail = new ErrorDetail(format, errorDef);
		} else {
			resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[52]), 2);
			int failCode = verifyingResultWrapper.getFailCode();
			// Without processors the fail code is passed through unchanged, even when negative.
			// For example, -5 becomes 2999 only when processors are present.
			if (processorsAvailable) {
				// negative codes are reported as a generic failure
				failCode = failCode >= 0 ? verifyingResultWrapper.getFailCode() : 2999;
			}
			errorDetail = new ErrorDetail(verifyingResultWrapper.getFailureMessage(), failCode);
		}
		return new Tupple<ResultStatus, ErrorDetail>(resultStatus, errorDetail);
	}

	/**
	 * Uses the certificate's subject name as the signer name.
	 */
	XadesSignedProperties buildReport(SignatureElement signatureElement, org.mozilla.jss.pkcs7.SignerInfo certificateValidityResult, VerifyingResultWrapper verifyingResultWrapper, Tupple<ResultStatus, ErrorDetail> resultTupple) throws EngineException {
		return buildReportWithName(signatureElement, certificateValidityResult, verifyingResultWrapper, resultTupple, CertificateUtils.getSubjectName(certificateValidityResult));
	}

	/**
	 * Builds the report from the signer name, certificate details, time stamps, time, revocation
	 * info, commitment type, warnings, reason and claimed role. Any exception while building
	 * replaces the passed status and detail with a status of 3 and the exception's message, and
	 * the report is still returned with that status.
	 */
	XadesSignedProperties buildReportWithName(SignatureElement signatureElement,
			org.mozilla.jss.pkcs7.SignerInfo certificateValidityResult,
			VerifyingResultWrapper verifyingResultWrapper,
			Tupple<ResultStatus, ErrorDetail> resultTupple,
			String signerName)
			throws EngineException {
		XadesSignedProperties xadesSignedProperties = new XadesSignedProperties();
		// Read once so that every step of one report sees the same registry state.
		boolean processorsAvailable = ProcessorRegistry.getProcessors() != null;
		ResultStatus resultStatus = (ResultStatus) resultTupple.getValue1();
		ErrorDetail errorDetail = (ErrorDetail) resultTupple.getValue2();
		// Labelled block: "break details" skips the remaining optional elements but still appends
		// the status, detail and attributes below.
		details: {
			try {
				xadesSignedProperties.add(new SigningIdentifierElement(signerName));
				xadesSignedProperties.add(new SigningCertificateRefElement(signatureElement.getId()));
				// With processors present and no wrapper, only the identifier and certificate
				// reference are written.
				if (processorsAvailable && verifyingResultWrapper == null) {
					break details;
				}

				if (processorsAvailable && verifyingResultWrapper.getSigningCertificate() != null) {
					SigningCertificateElement signingCertificateElement = (SigningCertificateElement) buildCertificateElement(new SigningCertificateElement(), verifyingResultWrapper.getSigningCertificate(), null);
					xadesSignedProperties.add(signingCertificateElement);
					this.addTrustServiceInfo(verifyingResultWrapper, xadesSignedProperties);
				}

				// Without processors this plain time stamp wrapper is kept and drives the content
				// time stamp check below, while the element itself is always read from the content
				// time stamp wrapper.
				TimeStampingResultWrapper timeStampingResultWrapper = verifyingResultWrapper.getTimeStampingWrapper();
				if (processorsAvailable) {
					if (timeStampingResultWrapper != null) {
						TimeStampCertificateElement timeStampCertificateElement = (TimeStampCertificateElement) this.buildCertificateElement(new TimeStampCertificateElement(), verifyingResultWrapper.getTimeStampingWrapper().getSigningCertificate(), null);
						xadesSignedProperties.add(timeStampCertificateElement);
					}
					timeStampingResultWrapper = verifyingResultWrapper.getContentTimeStampingWrapper();
				}

				if (timeStampingResultWrapper != null) {
					ContentTimeStampElement contentTimeStampElement = (ContentTimeStampElement) this.buildCertificateElement(new ContentTimeStampElement(), verifyingResultWrapper.getContentTimeStampingWrapper().getSigningCertificate(), null);
					xadesSignedProperties.add(contentTimeStampElement);
				}

				if (processorsAvailable && verifyingResultWrapper.getTime() != null) {
					xadesSignedProperties.add(new SigningTimeElement(DateUtils.formatDate(verifyingResultWrapper.getTime())));
				}

				if (processorsAvailable && verifyingResultWrapper.getRevocationInfo() != null) {
					xadesSignedProperties.add(verifyingResultWrapper.getRevocationInfo());
				}

				if (processorsAvailable && verifyingResultWrapper.getCommitmentType() != null) {
					CommitmentType commitmentType = verifyingResultWrapper.getCommitmentType();
					CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
					commitmentTypeElement.setValue(commitmentType.toString());
					xadesSignedProperties.add(commitmentTypeElement);
				}

				if (processorsAvailable && verifyingResultWrapper.getWarningsList() != null
						&& !verifyingResultWrapper.getWarningsList().isEmpty()) {
					WarningsElement warningsElement = new WarningsElement();

					for (int warningIndex = 0; warningIndex < verifyingResultWrapper.getWarningsList().size(); ++warningIndex) {
						warningsElement.add(new WarningElement((String) verifyingResultWrapper.getWarningsList().get(warningIndex)));
					}

					xadesSignedProperties.add(warningsElement);
				}

				// Without processors the reason text is reused as the claimed role test at the
				// empty check below, so a null reason ends in the catch with code 2999.
				String text = verifyingResultWrapper.getSigningReason();
				if (processorsAvailable) {
					if (text != null && !verifyingResultWrapper.getSigningReason().isEmpty()) {
						xadesSignedProperties.add(new SignatureReasonElement(verifyingResultWrapper.getSigningReason()));
					}

					if (verifyingResultWrapper.getXadesClaimedRole() == null) {
						break details;
					}
					text = verifyingResultWrapper.getXadesClaimedRole();
				}

				// An empty value adds no element.
				if (!text.isEmpty()) {
					ClaimedRoleElement claimedRoleElement = new ClaimedRoleElement();
					claimedRoleElement.setValue(verifyingResultWrapper.getXadesClaimedRole());
					xadesSignedProperties.add(claimedRoleElement);
				}
			} catch (EngineException engineException) {
				resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[28]), 3);
				errorDetail = new ErrorDetail(engineException.getMessage(), engineException.getCode());
			} catch (Exception exception) {
				resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[68]), 3);
				errorDetail = new ErrorDetail(exception.getMessage(), 2999);
			}
		}

		// The status goes in even when building failed. Without processors it is the only element
		// after the partial details, and neither the error detail nor the attributes are written.
		xadesSignedProperties.add(resultStatus);
		if (!processorsAvailable) {
			return xadesSignedProperties;
		}
		xadesSignedProperties.add(errorDetail);
		if (verifyingResultWrapper == null || verifyingResultWrapper.getAttributes() == null) {
			return xadesSignedProperties;
		}

		// Linear search for the first attribute whose name matches the localized text for key 1.
		// If none matches, the index ends equal to the length and nothing is added.
		int attributeIndex = 0;

		while (attributeIndex < verifyingResultWrapper.getAttributes().length) {
			if (MessageManager.getMessage(messageKeys[1]).equals(verifyingResultWrapper.getAttributes()[attributeIndex].getName())) {
				break;
			}

			++attributeIndex;
		}

		if (attributeIndex < verifyingResultWrapper.getAttributes().length) {
			xadesSignedProperties.add(new AttributeValueElement(verifyingResultWrapper.getAttributes()[attributeIndex].getValue()));
		}

		// Same search for key 84, written as a plain attribute element. It is independent of the
		// first search, so both, one or neither may appear.
		int secondAttributeIndex = 0;

		while (secondAttributeIndex < verifyingResultWrapper.getAttributes().length) {
			if (MessageManager.getMessage(messageKeys[84]).equals(verifyingResultWrapper.getAttributes()[secondAttributeIndex].getName())) {
				break;
			}

			++secondAttributeIndex;
		}

		if (secondAttributeIndex < verifyingResultWrapper.getAttributes().length) {
			xadesSignedProperties.add(new AttributeElement(verifyingResultWrapper.getAttributes()[secondAttributeIndex].getValue()));
		}

		return xadesSignedProperties;
	}
}
