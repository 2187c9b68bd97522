package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.texts.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.tsl.TslInfoWrapper;
import pl.com.galmelix.tsl.TspServiceInfo;
import pl.com.galmelix.tsl.TspServiceProviderWrapper;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.report.AttributeElement;
import pl.com.galmelix.xml.report.AttributeValueElement;
import pl.com.galmelix.xml.report.ClaimedRoleElement;
import pl.com.galmelix.xml.report.CommitmentTypeElement;
import pl.com.galmelix.xml.report.ErrorDetail;
import pl.com.galmelix.xml.report.QualifyingPropertiesElement;
import pl.com.galmelix.xml.report.ResultStatus;
import pl.com.galmelix.xml.report.SignatureReasonElement;
import pl.com.galmelix.xml.report.SigningCertificateElement;
import pl.com.galmelix.xml.report.SigningCertificateRefElement;
import pl.com.galmelix.xml.report.SigningIdentifierElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.TimeStampCertificateElement;
import pl.com.galmelix.xml.report.TimeStampHolder;
import pl.com.galmelix.xml.report.TrustServiceListElement;
import pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement;
import pl.com.galmelix.xml.report.tsl.TslDetailsElement;
import pl.com.galmelix.xml.report.tsl.TslInfoElement;
import pl.com.galmelix.xml.report.tsl.TslIssueDateElement;
import pl.com.galmelix.xml.report.tsl.TslNameElement;
import pl.com.galmelix.xml.report.tsl.TslNextUpdateElement;
import pl.com.galmelix.xml.report.tsl.TslSequenceNumberElement;
import pl.com.galmelix.xml.report.tsl.TslTerritoryElement;
import pl.com.galmelix.xml.report.tsl.TspNameElement;
import pl.com.galmelix.xml.report.tsl.TspProviderNameElement;
import pl.com.galmelix.xml.report.tsl.TspServiceDigitalIdElement;
import pl.com.galmelix.xml.report.tsl.TspServiceIdentifierElement;
import pl.com.galmelix.xml.report.tsl.TspServiceInformationElement;
import pl.com.galmelix.xml.report.tsl.TspServiceListElement;
import pl.com.galmelix.xml.report.tsl.TspServiceProviderElement;
import pl.com.galmelix.xml.report.tsl.TspServiceQualifierElement;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusElement;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusTimeElement;
import pl.com.galmelix.xml.report.tsl.TspServiceSupplyPointElement;
import pl.com.galmelix.xml.report.tsl.TspServiceTypeElement;
import pl.com.galmelix.xml.report.tsl.TspServiceTypeIdentifierElement;
import pl.com.galmelix.xml.report.tsl.TspServiceVersionElement;
import pl.com.galmelix.xml.signature.XmlSignature;
import pl.com.galmelix.xml.utils.XmlUtils;

public class SignatureReportBuilder {
    private Settings settings;

    private boolean enabled = false;

    private boolean checkCertificates = false;
    private boolean strictMode = false;

    private static final String[] keys;

    /**
     * Builds the qualifying-properties element for one signature: its identifier, certificates,
     * trust list data, times and result. The incoming status and error detail are written out
     * unless building the signature parts fails, in which case both are replaced.
     */
    QualifyingPropertiesElement buildQualifyingProperties(XmlSignature signature, VerifyingResultWrapper perValue,
            Tupple<ResultStatus, ErrorDetail> tupple) throws EngineException {
        ResultStatus resultStatus = tupple.getValue1();
        ErrorDetail errorDetail = tupple.getValue2();
        QualifyingPropertiesElement qualifyingProperties = new QualifyingPropertiesElement();

        // Without a signature, only the status, error detail and attributes are written.
        if (signature != null) {
            String signatureId = XmlUtils.getSignatureId(signature);
            qualifyingProperties.add(new SigningIdentifierElement(signatureId));
            qualifyingProperties.add(new SigningCertificateRefElement(signature.getCertificateReference()));

            if (signature.getCommitmentType() != null) {
                CommitmentType commitmentType = signature.getCommitmentType();
                CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
                commitmentTypeElement.setValue(commitmentType.toString());
                qualifyingProperties.add(commitmentTypeElement);
            }

            try {
                // A null perValue throws here, before any trust list or timestamp data is added,
                // so the catch below decides the outcome.
                SigningCertificateElement signingCertificateElement = (SigningCertificateElement) fillCertificateElement(
                        new SigningCertificateElement(), perValue.getSigningCertificate(), null);
                qualifyingProperties.add(signingCertificateElement);
                addTrustServiceInfo(perValue, qualifyingProperties);

                // The timestamp certificate and the timestamp time are added only as a pair, when
                // a timestamping wrapper exists.
                if (perValue != null && perValue.getTimeStampingWrapper() != null) {
                    qualifyingProperties.add((TimeStampCertificateElement) fillCertificateElement(
                            new TimeStampCertificateElement(),
                            perValue.getTimeStampingWrapper().getSigningCertificate(), null));
                    TimeStampHolder timeStampHolder = new TimeStampHolder();
                    timeStampHolder.setTime(DateUtils.formatDate(perValue.getTimeStampingWrapper().getTime()));
                    qualifyingProperties.add(timeStampHolder);
                }

                // Null and empty reasons both leave the element out.
                if (perValue != null && perValue.getSigningReason() != null
                        && !perValue.getSigningReason().isEmpty()) {
                    qualifyingProperties.add(new SignatureReasonElement(perValue.getSigningReason()));
                }

                if (perValue != null && perValue.getXadesClaimedRole() != null
                        && !perValue.getXadesClaimedRole().isEmpty()) {
                    ClaimedRoleElement claimedRoleElement = new ClaimedRoleElement();
                    claimedRoleElement.setValue(perValue.getXadesClaimedRole());
                    qualifyingProperties.add(claimedRoleElement);
                }

                if (perValue != null && perValue.getContentTimeStampingWrapper() != null) {
                    qualifyingProperties.add((ContentTimeStampElement) fillCertificateElement(
                            new ContentTimeStampElement(),
                            perValue.getContentTimeStampingWrapper().getSigningCertificate(), null));
                }

                // The signing time is written for every non-null perValue, even when no timestamp
                // is present.
                if (perValue != null) {
                    qualifyingProperties.add(new SigningTimeElement(DateUtils.formatDate(perValue.getTime())));
                }

                // Only reached after the line above has used perValue, so perValue is non-null
                // here.
                if (perValue.getRevocationInfo() != null) {
                    qualifyingProperties.add(perValue.getRevocationInfo());
                }
            } catch (EngineException e) {
                // Any EngineException while filling the signature parts replaces the incoming
                // status with severity 3. The exception's own code is kept, so the cause stays
                // visible in the report.
                resultStatus = new ResultStatus(MessageManagerLib.getMessage(keys[68]), 3);
                errorDetail = new ErrorDetail(e.getMessage(), e.getCode());
            } catch (Exception e) {
                resultStatus = new ResultStatus(MessageManagerLib.getMessage(keys[68]), 3);
                // Any other failure, including a NullPointerException from a null perValue at the
                // signing certificate lookup, gets the fixed code 2999.
                errorDetail = new ErrorDetail(e.getMessage(), 2999);
            }
        }

        // The status and error detail are added after all signature parts, and always, so a
        // failure above is still reported.
        qualifyingProperties.add(resultStatus);
        qualifyingProperties.add(errorDetail);

        // Copies the values of the first attributes whose names match the two looked-up messages
        if (perValue != null && perValue.getAttributes() != null) {
            // Each search stops at the first attribute whose name matches; later duplicates are
            // ignored. An empty array adds nothing.
            int valueIndex = 0;
            while (valueIndex < perValue.getAttributes().length
                    && !MessageManager.getMessage(keys[19]).equals(perValue.getAttributes()[valueIndex].getName())) {
                valueIndex++;
            }
            // The index equals the array length only when no name matched.
            if (valueIndex < perValue.getAttributes().length) {
                qualifyingProperties.add(new AttributeValueElement(perValue.getAttributes()[valueIndex].getValue()));
            }

            // This is an independent search from index 0, so both elements can come from the same
            // attribute if both keys resolve to the same message.
            int attributeIndex = 0;
            while (attributeIndex < perValue.getAttributes().length
                    && !MessageManager.getMessage(keys[72]).equals(perValue.getAttributes()[attributeIndex].getName())) {
                attributeIndex++;
            }
            if (attributeIndex < perValue.getAttributes().length) {
                qualifyingProperties.add(new AttributeElement(perValue.getAttributes()[attributeIndex].getValue()));
            }
        }

        return qualifyingProperties;
    }

    /**
     * Adds trust list details only for the first certificate of the path, and only when it is
     * marked as on the TSL. Callers must pass a non-null perValue.
     */
    private void addTrustServiceInfo(VerifyingResultWrapper perValue, QualifyingPropertiesElement qualifyingProperties) {
        CertificateInfoWrapper[] certPathInfoList = perValue.getCertPath();
        // A null or empty path adds no trust service element at all.
        if (certPathInfoList != null && certPathInfoList.length > 0) {
            CertificateInfoWrapper certificateInfoWrapper = perValue.getCertPath()[0];
            // For a certificate on the TSL, the TrustServiceListElement is added even when no TSL
            // info wrapper is present; it is then empty.
            if (certificateInfoWrapper != null && certificateInfoWrapper.isOnTSL()) {
                TrustServiceListElement trustServiceListElement = new TrustServiceListElement();
                TslInfoWrapper tslInfoWrapper = certificateInfoWrapper.getTslInfoWrapper();
                if (tslInfoWrapper != null) {
                    TslInfoWrapper tslInfo = certificateInfoWrapper.getTslInfoWrapper();
                    TslInfoElement tslInfoElement = new TslInfoElement();

                    TslDetailsElement tslDetailsElement = new TslDetailsElement();
                    tslDetailsElement.add(new TslNameElement(tslInfo.getName()));
                    tslDetailsElement.add(new TslSequenceNumberElement(tslInfo.getSequenceNumber()));
                    tslDetailsElement.add(new TslIssueDateElement(tslInfo.getIssueDate()));
                    tslDetailsElement.add(new TslNextUpdateElement(tslInfo.getNextUpdate()));
                    tslDetailsElement.add(new TslTerritoryElement(tslInfo.getTerritory()));

                    tslInfoElement.add(tslDetailsElement);

                    // The provider wrapper and its service info are used without a null check, so
                    // a certificate that has TSL info must also carry provider data.
                    TspServiceProviderWrapper tspServiceProviderWrapper = certificateInfoWrapper.getTspServiceProviderWrapper();
                    TspServiceInfo tspServiceInfo = tspServiceProviderWrapper.getServiceInfo();

                    TspServiceProviderElement tapServiceProviderElement = new TspServiceProviderElement();
                    tapServiceProviderElement.add(new TspServiceIdentifierElement(tspServiceInfo.getIdentifier()));
                    // Concatenating with an empty string turns the version into its string form,
                    // whatever its type.
                    tapServiceProviderElement.add(new TspServiceVersionElement(tspServiceInfo.getVersion() + ""));
                    tapServiceProviderElement.add(new TspServiceStatusElement(tspServiceInfo.getStatus()));
                    tapServiceProviderElement.add(new TspServiceStatusTimeElement(tspServiceInfo.getStatusTime()));
                    tapServiceProviderElement.add(new TspNameElement(tspServiceInfo.getName()));
                    tapServiceProviderElement.add(new TspServiceTypeIdentifierElement(tspServiceInfo.getTypeIdentifier()));
                    tapServiceProviderElement.add(new TspServiceSupplyPointElement(tspServiceInfo.getSupplyPoint()));
                    tapServiceProviderElement.add(new TspServiceDigitalIdElement(tspServiceInfo.getDigitalId()));
                    tapServiceProviderElement.add(new TspServiceQualifierElement(tspServiceInfo.getQualifier()));
                    // The extension is added as it stands, after the fixed child elements, so it
                    // comes last in the provider element.
                    tapServiceProviderElement.add(tspServiceInfo.getExtension());

                    TspServiceListElement tspServiceListElement = new TspServiceListElement();
                    tspServiceListElement.add(new TspProviderNameElement(tspServiceProviderWrapper.getName()));
                    tspServiceListElement.add(new TspServiceInformationElement(tspServiceProviderWrapper.getInformation()));
                    tspServiceListElement.add(new TspServiceTypeElement(tspServiceProviderWrapper.getType()));
                    // The provider element is nested after the name, information and type, and
                    // that order sets the child order in the output.
                    tspServiceListElement.add(tapServiceProviderElement);

                    tslInfoElement.add(tspServiceListElement);
                    trustServiceListElement.add(tslInfoElement);
                }

                qualifyingProperties.add(trustServiceListElement);
            }
        }
    }
}
