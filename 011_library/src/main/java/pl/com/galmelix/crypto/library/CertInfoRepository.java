/*
 * Keeps the key/certificate entries loaded from the configured crypto providers and derives from
 * them the subsets usable for signing and for time-stamp authorisation. reload() fills allInfos
 * and clears both cached subsets. When asked to reload, getSigningInfos and getTimeStampInfos
 * filter allInfos according to the settings' state and cache the result; a null filter result
 * leaves the previous subset in place. Filtering unlocks locked entries through a
 * PasswordContainer built from the caller's handler, keeps only certificates valid at the current
 * time, and reports rejected entries through the TaskProcessor to both the tasks and the
 * containers lists of the shared TaskList. The qualification checks look a certificate up in the
 * cached subsets, so they only see what the last filtering call stored.
 */
package pl.com.galmelix.crypto.library;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.common.cert.api.CertInfoSource;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.CipherSettings;
import pl.com.galmelix.crypto.settings.CertInfoSetting;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.xml.model.TaskList;

public class CertInfoRepository implements CertInfoSource {

    /**
     * Every entry returned by the providers on the last successful reload(); it starts empty so
     * the getters and filters work before any load.
     */
    KeyCertInfo[] allInfos = new KeyCertInfo[0];
    Settings settings = null;
    TaskList messages = null;
    TaskProcessor taskProcessor = null;

    /**
     * Cached results of the last filtering for time stamps and for signing; reload() empties them,
     * and a getter overwrites them only with a non-null filter result.
     */
    KeyCertInfo[] timeStampInfos = new KeyCertInfo[0];
    KeyCertInfo[] signingInfos = new KeyCertInfo[0];

    public CertInfoRepository(Settings settings, TaskList messages, TaskProcessor taskProcessor) {
        this.settings = settings;
        this.messages = messages;
        this.taskProcessor = taskProcessor;
    }

    /**
     * With reload false the full allInfos array is returned, not the cached signing subset. With
     * reload true, state 3 requires the certificate named in the settings to match and carry a
     * qualification; any other state filters by qualification. A null result from either path
     * leaves signingInfos as it was, so a failed selection returns the earlier subset, which is
     * empty right after reload(). When getSigning() is null nothing is filtered and the cached
     * subset comes back unchanged.
     */
    public KeyCertInfo[] getSigningInfos(boolean reload, IPasswordHandler password) {
        if (!reload) {
            return allInfos;
        }
        if (settings.getSigning() != null && settings.getSigning().getSignature().getState() == 3) {
            // Tryb 3: certyfikat wskazany w ustawieniach
            KeyCertInfo[] filtered = checkSigningSelection(settings.getSigning().getSignature(), allInfos, password);
            if (filtered != null) {
                // Certyfikat do podpisywania zostal wybrany, zapamietaj go
                signingInfos = filtered;
            }
            return signingInfos;
        }
        if (settings.getSigning() != null) {
            // Filtruj
            KeyCertInfo[] filtered = filterByCertSettings(allInfos, settings.getSigning().getSignature(), password);
            if (filtered != null) {
                signingInfos = filtered;
            }
        }
        return signingInfos;
    }

    /**
     * Same flow as getSigningInfos, applied to the time-stamping authorisation settings; when
     * getTimeStamping() or its authorisation is null, the cached timeStampInfos is returned
     * untouched.
     */
    public KeyCertInfo[] getTimeStampInfos(boolean reload, IPasswordHandler password) {
        if (!reload) {
            return allInfos;
        }
        if (settings.getTimeStamping() != null && settings.getTimeStamping().getAuthorisation() != null) {
            if (settings.getTimeStamping().getAuthorisation().getState() == 3) {
                // Tryb 3: certyfikat wskazany w ustawieniach
                KeyCertInfo[] filtered = checkSigningSelection(settings.getTimeStamping().getAuthorisation(), allInfos, password);
                if (filtered != null) {
                    // Certyfikat znacznika czasu zostal wybrany, zapamietaj go
                    timeStampInfos = filtered;
                }
                return timeStampInfos;
            }
            if (settings.getTimeStamping() != null) {
                // Filtruj
                KeyCertInfo[] filtered = filterByCertSettings(allInfos, settings.getTimeStamping().getAuthorisation(), password);
                if (filtered != null) {
                    timeStampInfos = filtered;
                }
            }
        }
        return timeStampInfos;
    }


    /**
     * Returns true once the argument matches a certificate in the cached signing subset and the
     * argument's own getQualified() is non-null, FALSE included. A null argument or an empty
     * subset gives false, and the answer depends on what the last getSigningInfos(true, ...) call
     * stored.
     */
    public boolean isSigningQualified(KeyCertInfo keyCertInfo) {
        for (int i = 0; i < signingInfos.length; i++) {
            if (keyCertInfo != null) {
                if (CertUtils.sameCertificate(keyCertInfo.getCert(), signingInfos[i].getCert())) {
                    if (keyCertInfo.getQualified() != null) return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Counterpart of isSigningQualified, checked against the cached time-stamp subset instead.
     */
    public boolean isTimeStampQualified(KeyCertInfo keyCertInfo) {
        for (int i = 0; i < timeStampInfos.length; i++) {
            if (keyCertInfo != null) {
                if (CertUtils.sameCertificate(keyCertInfo.getCert(), timeStampInfos[i].getCert())) {
                    if (keyCertInfo.getQualified() != null) return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    // Load certificates
    public boolean reload() {
        // On success both cached subsets are cleared because they were derived from the old list,
        // and the task processor receives the new list. When loading throws, allInfos and both
        // subsets keep their old values; a ProviderException is reported with its own code,
        // anything else with code 1999, and false is returned.
        try {
            allInfos = ProviderManager.getInstance(settings.getCryptoProviders().toProvidersDescription())
                    .getKeyCertInfos(new QualifyingCertificate(settings.getLocalStore()));
            signingInfos = new KeyCertInfo[0];
            timeStampInfos = new KeyCertInfo[0];
            taskProcessor.setKeyCertInfos(allInfos);
            return true;
        } catch (ProviderException e) {
            taskProcessor.reportError(e.getMessage(), e.getCode());
            return false;
        } catch (Exception e) {
            taskProcessor.reportError(e.getMessage(), 1999);
            return false;
        }
    }

    /**
     * Checks an explicitly chosen certificate (state 3) by matching entries against the key
     * handler criteria. With no match, every candidate is reported to both message lists and null
     * is returned. Each match must carry a non-null getQualified(); the first one without it is
     * reported and null is returned, so one such match rejects the whole selection.
     */
    private KeyCertInfo[] checkSigningSelection(CipherSettings filter, KeyCertInfo[] certs, IPasswordHandler passwordHandler) {
        KeyCertInfo[] infos = filterByMatchSettings(certs, filter.getKeyHandler(), passwordHandler);
        if (infos.length == 0) {
            this.taskProcessor.reportKeyCertInfos(certs,filter.getKeyHandler(),messages.getTasks());
            this.taskProcessor.reportKeyCertInfos(certs,filter.getKeyHandler(),messages.getContainers());
            return null;
        }
        for(int i=0;i<infos.length;i++)
        {
            if(infos[i].getQualified() == null)
            {
                this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());
                return null;
            }
        }
        return infos;
    }

    /**
     * Static, so it uses no repository state. An entry is kept when it is unlocked or can be
     * unlocked with the handler's password, and its subject matches the subject pattern. When
     * given, the serial must equal the criteria serial ignoring case and the issuer must match the
     * issuer pattern. The entry must also be valid now. Never returns null: an InvalidBERException
     * from parsing either pattern prints the trace, discards any partial result and yields an
     * empty array.
     */
    public static KeyCertInfo[] filterByMatchSettings(KeyCertInfo[] infos, CertInfoSetting criteria, IPasswordHandler password) {

        ArrayList<KeyCertInfo> filtered = new ArrayList<KeyCertInfo>();

        PasswordContainer passwordContainer = null;

        try {
            Name subjPattern = NameFormat.parse(criteria.getSubject());

            // Without a handler, locked entries cannot be opened and are simply left unmatched.
            if (password != null) {
                passwordContainer = PasswordContainer.getInstance(password);
            }

            for(int i=0;i<infos.length;i++)
            {
                KeyCertInfo info = infos[i];

                boolean matches;
                boolean certLoaded = false;
                if (info.isLocked()) {
                    if (passwordContainer != null) {
                        try {
                            certLoaded = info.unLock(passwordContainer.getPassword(info, false));
                        } catch (PasswordException e) {
                            certLoaded = false;
                        }
                    }
                    // The entry counts only if unLock reported success and the entry no longer
                    // reports itself locked; a PasswordException is treated as a failed unlock.
                    matches = certLoaded && !info.isLocked();
                } else {
                    matches = true;
                }
                if (matches) {
                    matches = NameFormat.matches(info.getCertDecoded().getInfo().getSubject(), subjPattern);
                    if (matches) {
                            if (criteria.getSerial() != null ) {
                                matches = info.getSerial().equalsIgnoreCase(criteria.getSerial());
                            }
                            if(matches && criteria.getIssuer() != null)
                            {
                                // Parsed per entry, and only for entries whose subject and serial
                                // already matched, so a malformed issuer string empties the result
                                // only once such an entry reaches this point.
                                Name pattern = NameFormat.parse(criteria.getIssuer());
                                matches = NameFormat.matches(info.getCertDecoded().getInfo().getIssuer(), pattern);
                            }
                    }
                }
                // Uwzględnij tylko poprawnie załadowane certyfikaty,
                // ważne w chwili obecnej
                if (matches && CertVerifier.checkCertificateValidity(info.getCertDecoded(), new GregorianCalendar().getTime())) {
                    filtered.add(info);
                }
            }

            return filtered.toArray(new KeyCertInfo[filtered.size()]);

        } catch (InvalidBERException e) {
            e.printStackTrace();
        }

        return new KeyCertInfo[0];
    }

        /**
         * Filters by the criteria state: 1 keeps entries whose getQualified() is TRUE, 2 those
         * whose value is FALSE, and any other state keeps every entry. In all cases an entry must
         * be unlocked or unlockable and valid at the current time. Example in state 1: an unlocked
         * valid TRUE entry is kept, an unlocked entry with null qualification is reported and
         * dropped, and a locked entry with no handler is dropped silently.
         */
        public KeyCertInfo[] filterByCertSettings(KeyCertInfo[] infos, CipherSettings criteria, IPasswordHandler password) {

        ArrayList<KeyCertInfo> filtered = new ArrayList<KeyCertInfo>();

        PasswordContainer passwordContainer = null;
        if (password != null) {
            passwordContainer = PasswordContainer.getInstance(password);
        }


        switch (criteria.getState()) {
            // Tylko zakwalifikowane
            case 1:
                for(int i=0;i<infos.length;i++)
                {
                    boolean certLoaded = false;
                    // Locked entries are tried only when a handler was given; without one they are
                    // skipped without any report.
                    if (infos[i].isLocked()) {
                        if (passwordContainer != null) {
                            try {
                                certLoaded = infos[i].unLock(passwordContainer.getPassword(infos[i], false));

                                // A failed unlock, like a PasswordException below, reports the
                                // entry to both lists and moves on to the next one.
                                if(certLoaded==false)
                                {
                                    this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                                    this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());
                                    continue;
                                }

                                // Null is treated as not qualified, as in the unlocked branch
                                // below.
                                certLoaded = Boolean.TRUE.equals(infos[i].getQualified());
                                if (certLoaded) {
                                   // Sprawdz czy certyfikat jest wazny/nieprzeterminowany
                                   certLoaded = CertVerifier.checkCertificateValidity(infos[i].getCertDecoded(), new GregorianCalendar().getTime());
                                   if (certLoaded){
                                       filtered.add(infos[i]);
                                   }
                                }

                            } catch (PasswordException e) {
                                this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                                this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());

                            }
                        }
                    }
                    else {
                        // A null qualification is reported, yet evaluation continues and the entry
                        // is then dropped by the check below.
                        if(infos[i].getQualified() == null)
                        {
                            this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                            this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());
                        }

                        certLoaded = (infos[i].getQualified() != null && infos[i].getQualified());
                        if (certLoaded) {
                          certLoaded = CertVerifier.checkCertificateValidity(infos[i].getCertDecoded(), new GregorianCalendar().getTime());
                            if (certLoaded){
                              filtered.add(infos[i]);
                            }
                        }
                    }
                }
                // Null, not an empty array, tells the getters to keep their previous subset;
                // attachMessages first receives the whole input with true for this mode.
                if(filtered.size()==0)
                {
                    this.taskProcessor.attachMessages(infos,true,messages);
                    return null;
                }
                break;
            // tylko nie zakwalifikowane
            case 2:
                for(int i=0;i<infos.length;i++)
                {
                    boolean certLoaded = false;
                    if (infos[i].isLocked()) {
                        if (passwordContainer != null) {
                            try {
                                certLoaded = infos[i].unLock(passwordContainer.getPassword(infos[i],false));
                                if(certLoaded==false)
                                {
                                    this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                                    this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());
                                    continue;
                                }
                                // Mode 2 admits only certificates whose getQualified() is
                                // FALSE.
                                certLoaded = Boolean.FALSE.equals(infos[i].getQualified());
                                if ( certLoaded){
                                    // Sprawdz czy certyfikat jest wazny/nieprzeterminowany
                                    certLoaded = CertVerifier.checkCertificateValidity(infos[i].getCertDecoded(), new GregorianCalendar().getTime());
                                    if (certLoaded){
                                      filtered.add(infos[i]);
                                    }

                                }
                            } catch (PasswordException e) {
                                this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                                this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());
                            }
                        }
                    }
                    else {
                        // As in state 1, a null qualification is reported and the entry is then
                        // dropped.
                        if(infos[i].getQualified() == null)
                        {
                            this.taskProcessor.reportCertificateError(infos[i],messages.getTasks());
                            this.taskProcessor.reportCertificateError(infos[i],messages.getContainers());
                        }
                        certLoaded = (infos[i].getQualified() != null && !infos[i].getQualified());
                        if (certLoaded){
                          // Sprawdz czy certyfikat jest wazny/nieprzeterminowany
                          certLoaded = CertVerifier.checkCertificateValidity(infos[i].getCertDecoded(), new GregorianCalendar().getTime());
                             if (certLoaded){
                               filtered.add(infos[i]);
                             }
                        }
                    }
                }
                // Same null-on-empty rule as state 1, with false passed to attachMessages.
                if(filtered.size()==0)
                {
                    this.taskProcessor.attachMessages(infos,false,messages);
                    return null;
                }
                break;
            // wszystkie
            default:
                // Any state other than 1 or 2 lands here, including 0; the getters handle state 3
                // themselves before calling this method. Unlock failures are skipped without
                // reports, and an empty result comes back as an empty array rather than null.
                int i=0;
                for(i=0;i<infos.length;i++)
                {
                    if (infos[i].isLocked()) {
                        if (passwordContainer != null) {
                            try {
                                boolean certLoaded = infos[i].unLock(passwordContainer.getPassword(infos[i],false));
                                if (certLoaded) {
                                    // Sprawdz czy certyfikat jest wazny/nieprzeterminowany
                                    certLoaded = CertVerifier.checkCertificateValidity(infos[i].getCertDecoded(), new GregorianCalendar().getTime());
                                    if (certLoaded){
                                      filtered.add(infos[i]);
                                    }
                                }
                            } catch (PasswordException e) {
                                // Pomin certyfikat
                            }
                        }
                    }
                    else {
                        // Sprawdz czy certyfikat jest wazny/nieprzeterminowany
                        if (CertVerifier.checkCertificateValidity(infos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                            filtered.add(infos[i]);
                        }

                    }
                }
                break;
        }

        // Reached after state 1 or 2 kept at least one entry, or from the default branch.
        return (filtered.toArray(new KeyCertInfo[filtered.size()]));
    }
}
