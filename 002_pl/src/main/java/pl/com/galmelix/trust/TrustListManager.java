/*
 * Loads a root trust list from a fixed location and accepts it only if its signer's certificate
 * hash is in a built-in set of trusted hashes. That set can first be widened by signed lists the
 * root points to. Per-issuer or per-territory lists are then fetched on demand, checked against
 * the certificates of the root's matching pointer entry, cached by upper-cased key, and searched
 * for the service entry that matches a certificate. getInstance must run first: it stores the
 * LocalStore and calls refreshTrustLists, which fills the static trustList that
 * findServiceProvider, loadAllTrustLists and downloadTrustList read. Lookups return a Settings2
 * holding provider header values and a KeyInfo built from current service details or a history
 * entry.
 */
package pl.com.galmelix.trust;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateParts;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.trustlist.KeyInfo;
import pl.com.galmelix.trustlist.Settings2;
import pl.com.galmelix.trustlist.SignatureVerifier;
import pl.com.galmelix.trustlist.TslInfoWrapper;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Initializer;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.keystore.KeystoreUtils;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.files.ExpiringCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils2;
import pl.com.galmelix.xml.cert.CertificateValue;
import pl.com.galmelix.xml.elements.AdditionalInfo;
import pl.com.galmelix.xml.elements.DigestInfo;
import pl.com.galmelix.xml.elements.DigitalIdentity;
import pl.com.galmelix.xml.elements.ElementNode;
import pl.com.galmelix.xml.elements.Document;
import pl.com.galmelix.xml.elements.InfoType;
import pl.com.galmelix.xml.elements.ListBody;
import pl.com.galmelix.xml.elements.Note;
import pl.com.galmelix.xml.elements.ServiceDetails;
import pl.com.galmelix.xml.elements.ServiceHistory;
import pl.com.galmelix.xml.elements.ServiceProvider;
import pl.com.galmelix.xml.elements.ServiceRecord;
import pl.com.galmelix.xml.elements.Territory;

/**
 * Singleton whose state is held in static fields, so every instance and every static helper sees
 * the same root list, signer hashes and cache.
 */
public class TrustListManager
{
  /**
   * Certificate hashes whose signatures are accepted on the root list and on lists it points to;
   * seeded with eight table entries in the static block and extended by refreshTrustLists.
   */
  private static List<String> trustedSubjects = null;
  /**
   * Hashes of the certificates listed in the root's pointer entry for the list currently being
   * downloaded; cleared and refilled on every downloadTrustList call.
   */
  private static List<String> loadedSubjects = null;
  
  private static LocalStore localStore = null;
  /**
   * Root list, set only after its signature and signer both pass in refreshTrustLists; while it is
   * null, currentTrustList triggers a reload.
   */
  private static ElementNode trustList = null;
  /**
   * Key used both for the URI-list map in refreshTrustLists and for the header and name maps read
   * when results are built.
   */
  private static String lookupKey;
  static ExpiringCache trustListCache;
  private static TrustListManager instance = null;
  private static final String[] stringTable;

  /**
   * Replaces the stored LocalStore on every call, but only the first call creates the instance and
   * loads lists. Because instance is assigned before refreshTrustLists runs, a failed refresh
   * leaves instance set and trustList null, and a later currentTrustList call retries the load.
   */
  public static TrustListManager getInstance(LocalStore localStore)
    throws Exception
  {
    TrustListManager.localStore = localStore;
    if (instance == null)
    {
      instance = new TrustListManager();
      instance.refreshTrustLists();
      LogRouter.log(stringTable[1]);
    }
    return instance;
  }

  /**
   * Reads and parses the root list, then goes through the URIs it lists under lookupKey. For each
   * signed list whose signer hash is already trusted, it adds the hashes that
   * SignatureVerifier.extractValues returns for that list's matching provider entry. Only after
   * that is the root's own signature checked, so hashes gained from pointed-to lists count when
   * the root signer is judged.
   */
  private void refreshTrustLists()
    throws Exception
  {
    LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[11]), new Object[] { stringTable[21] }));
    URI trsUri = new URI(stringTable[9]);
    byte[] trustBytes = DataReader.readData(trsUri);
    ElementNode newTrustList = parseTrustList(trustBytes);
    List trsList = (List)newTrustList.getBody().getInformationUris().getUriLists().get(lookupKey);
    // Walks from the last URI to the first; since trustedSubjects grows as lists are accepted, a
    // list may be accepted only because one later in the array added its signer's hash.
    for (int i = trsList.size() - 1; i >= 0; i--)
    {
      // URIs starting with either of two fixed prefixes, or equal to one fixed value ignoring
      // case, are not fetched.
      if ((((String)trsList.get(i)).startsWith(stringTable[45])) || (((String)trsList.get(i)).equalsIgnoreCase(stringTable[0])) || (((String)trsList.get(i)).startsWith(stringTable[38])))
        continue;
      LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[3]), new Object[] { trsList.get(i) }));
      // This read is outside the try block, so a transport or URI failure here ends the whole
      // refresh with an exception.
      byte[] nextTrustBytes = DataReader.readData(new URI((String)trsList.get(i)));

      // a list that cannot be verified is skipped
      try
      {
        VerifyingResultWrapper vResult = SignatureVerifier.verifySignatureBytes(nextTrustBytes, localStore);
        // A result code of 0 is the only one treated as a valid signature.
        if (vResult.getResult() == 0)
        {
          String lookupSubject = SignatureVerifier.hashCertificate(vResult.getSigningCertificate());
          if (trustedSubjects.contains(lookupSubject))
          {
            ElementNode nextTrustList = parseTrustList(nextTrustBytes);
            ServiceProvider serviceProvider = findServiceEntry(nextTrustList);
            trustedSubjects.addAll(SignatureVerifier.extractValues(serviceProvider));
          }
          continue;
        }
        LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[34]), new Object[] { trsList.get(i) }));
        throw new EngineException(stringTable[30]);
      }
      catch (Exception ex) {
      }
    }

    // Verified against the stored LocalStore; a failure here or an unknown signer throws and
    // leaves any previously loaded trustList in place.
    VerifyingResultWrapper vResult = SignatureVerifier.verifySignatureBytes(trustBytes, localStore);
    if (vResult.getResult() != 0)
    {
      LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[46]), new Object[] { stringTable[9] }));
      throw new EngineException(stringTable[4]);
    }
    String lookupSubject = SignatureVerifier.hashCertificate(vResult.getSigningCertificate());
    if (!trustedSubjects.contains(lookupSubject))
    {
      LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[46]), new Object[] { stringTable[9] }));
      throw new EngineException(stringTable[4]);
    }
    // the list is taken only when the signer is on the trusted list
    trustList = newTrustList;
  }

  /**
   * Finds the list for the certificate's issuer through downloadTrustList using the plain RFC 2253
   * issuer name; the extended form is computed only for the log message. Any exception is logged
   * and turned into null.
   */
  public ElementNode getTrustListForCertificate(Certificate certificate)
  {
    String keyId = "";
    String issuerDN = null;
    try {
      keyId = NameFormat.getExtendedInterpretedRFC2253(certificate.getInfo().getIssuer());
      issuerDN = NameFormat.getRFC2253(certificate.getInfo().getIssuer());
      if (issuerDN == null) {
        return null;
      }
      ElementNode result = downloadTrustList(issuerDN);
      if (result == null) {
        return null;
      }
      return result;
    } catch (Exception ex) {
      LogRouter.log(stringTable[37] + issuerDN + stringTable[15] + keyId);
    }
    return null;
  }

  /**
   * Same as getTrustListForCertificate but takes the issuer name directly; returns null for a null
   * name, a missing list or any exception.
   */
  public ElementNode getTrustList(String issuerDN)
  {
    try
    {
      if (issuerDN == null) {
        return null;
      }
      ElementNode result = downloadTrustList(issuerDN);
      if (result == null) {
        return null;
      }
      return result;
    } catch (Exception ex) {
      ex.printStackTrace();
      LogRouter.log(stringTable[6] + issuerDN);
    }return null;
  }

  /**
   * Replaces two specific codes with fixed alternatives and returns any other value unchanged. The
   * hashCode switch only preselects a case, and the equals check confirms it, so a string with a
   * matching hash but different text falls to the default. A null argument throws from hashCode.
   */
  private static String normalizeServiceType(String serviceType)
  {
    int index = -1;
    switch (serviceType.hashCode()) {
    case 2267:
      if (serviceType.equals(stringTable[7]))
      {
        index = 0;
      }
      break;
    case 2283:
      if (serviceType.equals(stringTable[13]))
      {
        index = 1;
      }
      break;
    }

    switch (index) {
    case 0:
      return stringTable[5];
    case 1:
      return stringTable[25];
    default:
      return serviceType;
    }
  }

  /**
   * Searches every provider's services for one whose certificate subject matches subjectInfo,
   * comparing both RFC 2253 forms ignoring case. When a certificate is given it must also be
   * signed by the matched certificate; when it is null a name match is enough. subjectInfo
   * defaults to the certificate's issuer and refDate to now. Returns null when nothing matches.
   */
  public Settings2 findCertificateInfo(ElementNode trustList, Name subjectInfo, Certificate certificate, Date refDate)
    throws Exception
  {
    if (subjectInfo == null) {
      subjectInfo = certificate.getInfo().getIssuer();
    }
    if (refDate == null) {
      refDate = new Date();
    }
    try
    {
      LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[31]), new Object[] { NameFormat.getRFC2253(subjectInfo), refDate.toGMTString() }));
    }
    catch (Exception ex) {
    }
    // Sections of the list being searched, each holding one provider's header and service records.
    ArrayList<Document> serviceProviders = trustList.getExtra().getSections();
    int serviceProviderIdx = -1;
    int serviceIdx = -1;
    int ictypeType = -1;
    boolean isCA = false;
    Certificate mafCertPrev = null;
    for (int spartial = 0; spartial < serviceProviders.size(); spartial++)
    {
      ArrayList<ServiceRecord> serviceList = serviceProviders.get(spartial).getBody().getList();
      services:
      for (int sartial = 0; sartial < serviceList.size(); sartial++) {
        ServiceRecord aService = serviceList.get(sartial);
        // The current status applies only when its starting time is strictly before refDate;
        // otherwise the history is searched instead.
        boolean serviceCurrent = SignatureVerifier.parseDate(aService.getDetails().getStatusStartingTime().getValue()).before(refDate);
        if (serviceCurrent)
        {
          // Services that list no certificates are skipped.
          if (aService.getDetails().getIdentity().getCertificates() == null) continue;
          // Picks the first of the service's certificates that is valid at refDate, so the
          // comparison uses the certificate in force then.
          Certificate mainCert = SignatureVerifier.findValidCertificate(aService.getDetails().getIdentity().getCertificates(), refDate);
          if ((mainCert != null) && 
            ((NameFormat.getExtendedInterpretedRFC2253(mainCert.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getExtendedInterpretedRFC2253(subjectInfo))) || (NameFormat.getRFC2253(mainCert.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getRFC2253(subjectInfo)))))
          {
            if ((certificate != null) && 
              (KeystoreUtils.isSignedBy(certificate, mainCert))) {
              serviceProviderIdx = spartial;
              serviceIdx = sartial;
              isCA = true;
              mafCertPrev = mainCert;
              LogRouter.log(stringTable[47] + NameFormat.getExtendedInterpretedRFC2253(mainCert.getInfo().getSubject()));
              break services;
            }
            else if (certificate == null)
            {
              serviceProviderIdx = spartial;
              serviceIdx = sartial;
              isCA = true;
              mafCertPrev = mainCert;
              LogRouter.log(stringTable[44] + NameFormat.getExtendedInterpretedRFC2253(mainCert.getInfo().getSubject()));
              break services;
            }
            // Name matched but the certificate was not signed by it; the search continues with the
            // next service.
            LogRouter.log(stringTable[35] + NameFormat.getExtendedInterpretedRFC2253(mainCert.getInfo().getSubject()));
          }
          continue;
        }
        // the current status does not apply yet, so the latest earlier history entry is checked
        ServiceHistory history = aService.getHistory();
        if (history == null) continue;
        ArrayList<DigestInfo> spartDigests = history.getEntries();
        Date spartDate = null;
        for (int partIdx = 0; partIdx < spartDigests.size(); partIdx++) {
          Date currPartDate = SignatureVerifier.parseDate(spartDigests.get(partIdx).getStatusStartingTime().getValue());
          // Entries are examined in stored order, and any entry older than the newest one accepted
          // so far is skipped. For example, start dates of January, March and February, all before
          // refDate, lead to January and March being checked and February skipped.
          if (!currPartDate.before(refDate)) continue;
          if (spartDate == null) {
            spartDate = currPartDate;
          }
          if (currPartDate.before(spartDate)) continue;
          spartDate = currPartDate;
          if (spartDigests.get(partIdx).getIdentity() == null) continue;
          // A history entry without its own certificate falls back to the service's current
          // identity, using the certificate valid at refDate.
          Certificate currPartCert = SignatureVerifier.parseCertificate(spartDigests.get(partIdx).getIdentity().getCertificate());
          if (currPartCert == null)
          {
            DigitalIdentity currentIdentity = aService.getDetails().getIdentity();
            if (currentIdentity.getCertificate() != null) {
              currPartCert = SignatureVerifier.findValidCertificate(currentIdentity.getCertificates(), refDate);
            }
          }
          if (currPartCert == null) continue;
          if ((!NameFormat.getExtendedInterpretedRFC2253(currPartCert.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getExtendedInterpretedRFC2253(subjectInfo))) && (!NameFormat.getRFC2253(currPartCert.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getRFC2253(subjectInfo)))) continue;
          if ((certificate != null) && 
            (KeystoreUtils.isSignedBy(certificate, currPartCert)))
          {
            serviceProviderIdx = spartial;
            serviceIdx = sartial;
            // isCA decides where the result is built from: true means the current service details,
            // false means history entry ictypeType; this branch records the history index.
            isCA = false;
            mafCertPrev = currPartCert;
            ictypeType = partIdx;
            LogRouter.log(stringTable[23] + NameFormat.getExtendedInterpretedRFC2253(currPartCert.getInfo().getSubject()));
            break;
          }
          else if (certificate == null)
          {
            serviceProviderIdx = spartial;
            serviceIdx = sartial;
            isCA = true;
            mafCertPrev = currPartCert;
            LogRouter.log(stringTable[40] + NameFormat.getExtendedInterpretedRFC2253(currPartCert.getInfo().getSubject()));
            break;
          }
          LogRouter.log(stringTable[18] + NameFormat.getExtendedInterpretedRFC2253(currPartCert.getInfo().getSubject()));
        }
      }
      // Stops scanning further providers once a match has been recorded in this provider.
      if (mafCertPrev != null)
      {
        break;
      }
    }

    if (serviceProviderIdx == -1)
      return null;
    if (serviceIdx == -1) {
      return null;
    }
    Document rootEl = serviceProviders.get(serviceProviderIdx);
    ServiceRecord rootServ = rootEl.getBody().getList().get(serviceIdx);
    Settings2 certificateDetails = new Settings2();
    KeyInfo service = new KeyInfo();

    // Token, alias and address come from the matched provider's header maps under lookupKey and
    // may be null when the key is absent.
    certificateDetails.setToken(rootEl.getHeader().getOptions().getValues().get(lookupKey));

    certificateDetails.setAlias(rootEl.getHeader().getSummary().getEntries().get(lookupKey));

    certificateDetails.setAddress(rootEl.getHeader().getParams().getValues().get(lookupKey));
    ServiceDetails src = null;
    if (isCA) src = rootServ.getDetails();
    else {
      // For a history match, the result reflects the status that applied at refDate, and the
      // KeyInfo is flagged as coming from history.
      src = (ServiceDetails)rootServ.getHistory().getEntries().get(ictypeType);
      service.setFromHistory(true);
    }
    // The service name is taken from its text map under a fixed key from the table rather than
    // under lookupKey.
    service.setServiceName(src.getServiceName().getTexts().get(stringTable[42]));
    service.setServiceType(src.getServiceType().getValue());
    PublicProvider provider = new PublicProvider();
    // The stored certificate is the matched one re-encoded, not the certificate held in src.
    service.setCertificateBase64(provider.binToB64(CertificateParts.getEncoded(mafCertPrev)));
    service.setSubject(NameFormat.getExtendedInterpretedRFC2253(mafCertPrev.getInfo().getSubject()));
    service.setStatus(src.getStatus().getValue());
    service.setStatusStartingTime(src.getStatusStartingTime().getValue());
    // Only the first note is copied.
    if ((src.getNotes() != null) && (src.getNotes().getItems().get(0) != null))
      service.setNote(src.getNotes().getItems().get(0).getText());
    service.setExtensions(src.getExtensions());
    certificateDetails.setKeyInfo(service);
    return certificateDetails;
  }

  /**
   * Like findCertificateInfo, but the service certificate must be byte-for-byte equal to the given
   * one, so a certificate is required and null yields null. subjectInfo defaults to the
   * certificate's own subject here, not its issuer. In the current branch only the single parsed
   * identity certificate is compared, with no validity-date filter.
   */
  public Settings2 findCertificateInfoByKey(ElementNode trustList, Name subjectInfo, Certificate certificate, Date refDate)
    throws Exception
  {
    if (certificate == null) {
      return null;
    }

    if (subjectInfo == null) {
      subjectInfo = certificate.getInfo().getSubject();
    }
    if (refDate == null) {
      refDate = new Date();
    }
    ArrayList<Document> serviceProviders = trustList.getExtra().getSections();
    int serviceProviderIdx = -1;
    int serviceIdx = -1;
    int ictypeType = -1;
    boolean isCA = false;
    String mafCertPrev = null;
    for (int spartial = 0; spartial < serviceProviders.size(); spartial++)
    {
      ArrayList<ServiceRecord> serviceList = serviceProviders.get(spartial).getBody().getList();
      services:
      for (int sartial = 0; sartial < serviceList.size(); sartial++) {
        ServiceRecord aService = serviceList.get(sartial);
        boolean serviceCurrent = SignatureVerifier.parseDate(aService.getDetails().getStatusStartingTime().getValue()).before(refDate);
        if (serviceCurrent)
        {
          Certificate mafCertCurrent = SignatureVerifier.parseCertificate(aService.getDetails().getIdentity().getCertificate());
          if (mafCertCurrent != null)
          {
            boolean processCert = (NameFormat.getExtendedInterpretedRFC2253(mafCertCurrent.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getExtendedInterpretedRFC2253(subjectInfo))) || (NameFormat.getRFC2253(mafCertCurrent.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getRFC2253(subjectInfo)));
            if (processCert)
            {
              // Identical DER encodings mean the trust list holds exactly this certificate.
              processCert = Arrays.equals(CertificateParts.getEncoded(certificate), CertificateParts.getEncoded(mafCertCurrent));
              if (processCert) {
                serviceProviderIdx = spartial;
                serviceIdx = sartial;
                isCA = processCert;
                mafCertPrev = NameFormat.getExtendedInterpretedRFC2253(mafCertCurrent.getInfo().getSubject());
                LogRouter.log(stringTable[14] + mafCertPrev);
                break services;
              }
              LogRouter.log(stringTable[12] + mafCertPrev);
            }
          }
          continue;
        }
        // the current status does not apply yet, so the latest earlier history entry is checked
        ServiceHistory history = aService.getHistory();
        if (history == null) continue;
        ArrayList<DigestInfo> spartDigests = history.getEntries();
        Date spartDate = null;
        for (int partIdx = 0; partIdx < spartDigests.size(); partIdx++) {
          Date currPartDate = SignatureVerifier.parseDate(spartDigests.get(partIdx).getStatusStartingTime().getValue());
          if (!currPartDate.before(refDate)) continue;
          if (spartDate == null) {
            spartDate = currPartDate;
          }
          if (currPartDate.before(spartDate)) continue;
          spartDate = currPartDate;
          if (spartDigests.get(partIdx).getIdentity() == null) continue;
          Certificate currPartCert = SignatureVerifier.parseCertificate(spartDigests.get(partIdx).getIdentity().getCertificate());
          if (currPartCert == null) continue;
          if ((!NameFormat.getExtendedInterpretedRFC2253(currPartCert.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getExtendedInterpretedRFC2253(subjectInfo))) && (!NameFormat.getRFC2253(currPartCert.getInfo().getSubject()).equalsIgnoreCase(NameFormat.getRFC2253(subjectInfo)))) continue;
          if (Arrays.equals(CertificateParts.getEncoded(certificate), CertificateParts.getEncoded(currPartCert)))
          {
            serviceProviderIdx = spartial;
            serviceIdx = sartial;
            isCA = false;
            // History matches store the plain RFC 2253 subject, while current matches store the
            // extended form.
            mafCertPrev = NameFormat.getRFC2253(currPartCert.getInfo().getSubject());
            ictypeType = partIdx;
            LogRouter.log(stringTable[8] + mafCertPrev);
            break;
          }
          LogRouter.log(stringTable[28] + mafCertPrev);
        }
      }
      if (mafCertPrev != null)
      {
        break;
      }
    }
    if (serviceProviderIdx == -1)
      return null;
    if (serviceIdx != -1)
    {
      Document rootEl = serviceProviders.get(serviceProviderIdx);
      ServiceRecord rootServ = rootEl.getBody().getList().get(serviceIdx);
      Settings2 certificateDetails = new Settings2();
      KeyInfo service = new KeyInfo();
      certificateDetails.setToken(rootEl.getHeader().getOptions().getValues().get(lookupKey));

      certificateDetails.setAlias(rootEl.getHeader().getSummary().getEntries().get(lookupKey));
      certificateDetails.setAddress(rootEl.getHeader().getParams().getValues().get(lookupKey));

      ServiceDetails src = null;
      if (isCA) src = rootServ.getDetails();
      else {
        src = (ServiceDetails)rootServ.getHistory().getEntries().get(ictypeType);
        service.setFromHistory(true);
      }
      service.setServiceName(src.getServiceName().getTexts().get(stringTable[16]));
      service.setServiceType(src.getServiceType().getValue());
      // Unlike findCertificateInfo, the certificate text is taken straight from the source entry's
      // identity.
      service.setCertificateBase64(src.getIdentity().getCertificate().toBase64());
      service.setSubject(mafCertPrev);
      service.setStatus(src.getStatus().getValue());
      service.setStatusStartingTime(src.getStatusStartingTime().getValue());
      if ((src.getNotes() != null) && (src.getNotes().getItems().get(0) != null))
        service.setNote(src.getNotes().getItems().get(0).getText());
      service.setExtensions(src.getExtensions());
      certificateDetails.setKeyInfo(service);
      return certificateDetails;
    }
    return null;
  }

  /**
   * Copies the list's sequence number, dates, first link (if any), name under lookupKey and
   * territory into a TslInfoWrapper. At least one next-update entry is required, since the first
   * one is read without a size check.
   */
  public TslInfoWrapper getTrustListInfo(ElementNode trustList)
  {
    TslInfoWrapper info = new TslInfoWrapper();
    ListBody body = trustList.getBody();
    info.setSequenceNumber(body.getSequenceNumber().getValue());
    info.setIssueDate(body.getIssueDate());
    if (body.getLinks().size() > 0) {
      info.setLink(body.getLinks().get(0));
    }
    info.setNextUpdate(body.getNextUpdates().get(0));
    info.setName(body.getName().getTexts().get(lookupKey));
    info.setTerritory(body.getCode());
    return info;
  }

  /**
   * Returns true for a national root service recognised at national level. Otherwise only the CA,
   * CRL, OCSP and time-stamping qualified types count, and only when their status is Granted; for
   * example, a CA service with any other status gives false.
   */
  public boolean isQualified(Settings2 certificateDetails)
  {
    ServiceType serviceType = ServiceType.fromValue(certificateDetails.getKeyInfo().getServiceType());
    ServiceStatus serviceStatus = ServiceStatus.fromValue(certificateDetails.getKeyInfo().getStatus());
    if ((serviceType == ServiceType.SvcTypeNationalRootQC) && (serviceStatus == ServiceStatus.RecognisedAtNationalLevel)) {
      return true;
    }
    if ((serviceType != ServiceType.SvcTypeCAQC) && (serviceType != ServiceType.SvcTypeCRLQC) && (serviceType != ServiceType.SvcTypeOCSPQC) && (serviceType != ServiceType.SvcTypeTSAQTST)) {
      return false;
    }
    return serviceStatus == ServiceStatus.Granted;
  }

  /**
   * Normalizes the argument, then scans the root list's providers. For each provider, the last
   * non-null info type and territory among its additional infos are kept. A provider matches when
   * that info type contains a fixed substring at a position greater than 0 and its territory
   * equals the normalized code ignoring case. Failure to load the root list gives null.
   */
  public static ServiceProvider findServiceProvider(String territory)
  {
    String code = normalizeServiceType(territory);
    ArrayList providers;
    try {
      providers = currentTrustList().getBody().getServiceProviders();
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    if (providers != null) {
      for (int i = 0; i < providers.size(); i++) {
        ServiceProvider provider = (ServiceProvider)providers.get(i);
        String infoType = "";
        String territoryCode = "";
        ArrayList infoList = provider.getAdditionalInfo();
        for (int infoIdx = 0; infoIdx < infoList.size(); infoIdx++) {
          AdditionalInfo info = (AdditionalInfo)infoList.get(infoIdx);
          if (info.getInfoType() != null) {
            infoType = info.getInfoType().getValue();
          }
          Territory providerTerritory = info.getTerritory();
          if (providerTerritory != null) {
            territoryCode = info.getTerritory().getCode();
          }
        }
        // indexOf must be greater than 0, so a substring at the very start of the info type does
        // not count.
        if ((infoType.indexOf(stringTable[41]) > 0) && (territoryCode.equalsIgnoreCase(code))) {
          return provider;
        }
      }
    }
    return null;
  }

  /**
   * Finds the root's pointer entry for the key and rebuilds loadedSubjects from the hashes of its
   * identity certificates, each hash added once. It then returns a cached list if one exists.
   * Otherwise it reads the list, verifies it with a fresh LocalStore rather than the stored one,
   * and caches and returns it only if the signer's hash is among those hashes and isCurrent
   * accepts it. Any other outcome returns null.
   */
  private ElementNode downloadTrustList(String issuerDN)
    throws Exception
  {
    ServiceProvider provider = findServiceProvider(issuerDN);
    LocalStore store = new LocalStore();
    if (provider == null) {
      // A missing pointer entry is an error, not a null result.
      throw new EngineException(stringTable[33]);
    }
    String location = provider.getLocation();
    // the list is taken only when signed by one of its own pointer's certificates
    loadedSubjects.clear();
    for (DigitalIdentity identity : provider.getIdentities()) {
      CertificateValue value = identity.getCertificate();
      if (value == null) {
        continue;
      }
      String keyId = SignatureVerifier.hashBase64Value(value);
      if (!loadedSubjects.contains(keyId)) {
        loadedSubjects.add(keyId);
      }
    }
    LogRouter.log(MessageFormat.format(MessageManager.getMessage(stringTable[3]), new Object[] { issuerDN + stringTable[22] + location }));
    ElementNode result = null;
    // Keys are upper-cased, so lower-case and upper-case forms of the same name share one cache
    // entry.
    Object cached = trustListCache.get(issuerDN.toUpperCase());
    if (cached != null) {
      return (ElementNode)cached;
    }
    byte[] data = DataReader.readData(new URI(location));
    String message = MessageFormat.format(MessageManager.getMessage(stringTable[10]), new Object[] { location });
    LogRouter.log(message);
    VerifyingResultWrapper vResult = SignatureVerifier.verifySignatureBytes(data, store);
    if (vResult.getResult() == 0)
    {
      String lookupSubject = SignatureVerifier.hashCertificate(vResult.getSigningCertificate());
      new KeyCertInfo().setCert(CertificateParts.getEncoded(vResult.getSigningCertificate()));
      if (loadedSubjects.contains(lookupSubject)) {
        ElementNode downloaded = parseTrustList(data);
        if (isCurrent(downloaded)) {
          result = downloaded;
          trustListCache.put(issuerDN.toUpperCase(), result);
          return result;
        }
      }
      return result;
    }
    message = MessageFormat.format(MessageManager.getMessage(stringTable[46]), new Object[] { vResult.getFailureMessage() });
    LogRouter.log(message);
    return result;
  }

  // a list is current when it is already issued and its next update has not passed
  private boolean isCurrent(ElementNode list)
  {
    ListBody body = list.getBody();
    try {
      // A list whose issue date is in the future is rejected; one without a next update is
      // accepted; one whose next update has passed is rejected; a parse failure also rejects it.
      Date issueDate = DateUtils.parseDate(body.getIssueDate());
      Date nextUpdate = null;
      ArrayList nextUpdates = body.getNextUpdates();
      if ((nextUpdates != null) && (nextUpdates.size() > 0)) {
        nextUpdate = DateUtils.parseDate((String)nextUpdates.get(0));
      }
      if (issueDate.after(new Date())) {
        return false;
      }
      if (nextUpdate == null) {
        return true;
      }
      if (nextUpdate.before(new Date())) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Downloads every pointed-to list whose provider info type contains a fixed substring at a
   * position greater than 0, using the territory code as the key. Results are kept only through
   * the cache. Only TransportException is caught, so any other failure ends the loop.
   */
  public void loadAllTrustLists()
    throws Exception
  {
    ArrayList providers = currentTrustList().getBody().getServiceProviders();
    for (int i = 0; i < providers.size(); i++) {
      ServiceProvider provider = (ServiceProvider)providers.get(i);
      String territoryCode = "";
      String infoType = "";
      ArrayList infoList = provider.getAdditionalInfo();
      for (int infoIdx = 0; infoIdx < infoList.size(); infoIdx++) {
        AdditionalInfo info = (AdditionalInfo)infoList.get(infoIdx);
        if (info.getTerritory() != null) {
          territoryCode = info.getTerritory().getCode();
        }
        InfoType type = info.getInfoType();
        if (type != null) {
          infoType = info.getInfoType().getValue();
        }
      }
      if (infoType.indexOf(stringTable[39]) > 0) {
        try {
          instance.downloadTrustList(territoryCode);
        } catch (TransportException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Decodes the bytes as XML, takes the root element and builds the list tree from it.
   */
  private ElementNode parseTrustList(byte[] data)
    throws Exception
  {
    return ElementNode.parse(XmlUtils2.getRootElement(new XMLDecoder().parse(data)));
  }

  /**
   * Returns the first provider that has an additional info whose territory code equals a fixed
   * value ignoring case, or null if there is none; providers without additional info are skipped.
   */
  private ServiceProvider findServiceEntry(ElementNode list)
  {
    List providers = list.getBody().getServiceProviders();
    for (Object item : providers) {
      ServiceProvider provider = (ServiceProvider)item;
      if (provider.getAdditionalInfo() == null) {
        continue;
      }
      for (AdditionalInfo info : provider.getAdditionalInfo()) {
        if (info.getTerritory() == null) {
          continue;
        }
        if (info.getTerritory().getCode().equalsIgnoreCase(stringTable[43])) {
          return provider;
        }
      }
    }
    return null;
  }

  /**
   * Loads the root list on demand, using the stored LocalStore when one exists and a new one
   * otherwise, so static callers work before any explicit getInstance.
   */
  private static ElementNode currentTrustList()
    throws Exception
  {
    if (trustList == null) {
      if (localStore != null) {
        getInstance(localStore).refreshTrustLists();
      } else {
        getInstance(new LocalStore()).refreshTrustLists();
      }
    }
    return trustList;
  }

  /**
   * Initializes the library, reads global settings from a file decoded with a charset from the
   * table, builds the manager with the settings' LocalStore and prints a message.
   */
  public static void main(String[] args)
    throws Exception
  {
    Initializer.initialize();
    getInstance(Settings.readGlobalSettingsFromBuffer(new String(DataReader.readFromFile(stringTable[20]), stringTable[17])).getLocalStore());
    System.out.println(stringTable[36]);
  }

  static
  {
    // Fills 49 slots in order from two blocks of encoded text, each block with its own key and
    // starting fragment length.
    String[] decodedStringArray = new String[49];
    int arrayIdx = 0;
    String mydata = "";
    int dataLength = mydata.length();
    // Length of the first fragment; each later fragment's length is the character just before it.
    int fragmentLength = 'Y';
    int internal_b = -1;
    int key = 111;
    boolean lastBlock = false;

    // the table is stored in two blocks of length-prefixed, masked fragments
    while (dataLength > 0)
    {
      internal_b++;
      char[] fragment = mydata.substring(internal_b, internal_b + fragmentLength).toCharArray();
      int charIdx = 0;
      do
      {
        int mask;
        // The mask cycles through seven values by position within the fragment and is combined
        // with the block key; for example, position 8 gives 8 % 7 = 1, mask 69, and 111 ^ 69 = 42
        // in the first block.
        switch (charIdx % 7)
        {
        case 0:
          mask = 56;
          break;
        case 1:
          mask = 69;
          break;
        case 2:
          mask = 92;
          break;
        case 3:
          mask = 38;
          break;
        case 4:
          mask = 23;
          break;
        case 5:
          mask = 47;
          break;
        default:
          mask = 15;
        }
        fragment[charIdx] = (char)(fragment[charIdx] ^ (key ^ mask));
        charIdx++;
      } while (charIdx < fragment.length);

      decodedStringArray[(arrayIdx++)] = new String(fragment).intern();

      // Moves to the length character after the fragment. From a start of -1 with length L, the
      // first fragment is chars 0 to L-1, the length char is at L, and the next loop turn begins
      // reading at L+1.
      internal_b += fragmentLength;
      if (internal_b < dataLength)
      {
        fragmentLength = mydata.charAt(internal_b);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      // Switches to the second block with a new key and starting length; lastBlock ends the loop
      // once that block is used up.
      mydata = "";
      dataLength = mydata.length();
      fragmentLength = '9';
      internal_b = -1;
      key = 93;
      lastBlock = true;
    }

    stringTable = decodedStringArray;

    // Seeds the trusted signer hashes that refreshTrustLists checks the root list against.
    trustedSubjects = new ArrayList();
    loadedSubjects = new ArrayList();
    trustedSubjects.add(stringTable[27]);
    trustedSubjects.add(stringTable[29]);
    trustedSubjects.add(stringTable[19]);
    trustedSubjects.add(stringTable[32]);
    trustedSubjects.add(stringTable[48]);
    trustedSubjects.add(stringTable[24]);
    trustedSubjects.add(stringTable[26]);
    trustedSubjects.add(stringTable[2]);
    localStore = null;
    trustList = null;
    lookupKey = stringTable[16];
    // Shared cache for downloaded lists, keyed by upper-cased issuer name or territory code.
    trustListCache = new ExpiringCache(100, 21600000L);

    instance = null;
  }
}
