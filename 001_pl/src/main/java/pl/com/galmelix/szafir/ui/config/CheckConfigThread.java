/*
 * Checks the active profile's crypto provider setup, repairs what it can and reports each finding
 * to the console writer. The thread only queues the work onto the Swing event queue, so every
 * check, dialog and profile edit runs on the event dispatch thread, and a static flag drops new
 * requests while one is queued or running. Reads go through a view of the active profile taken
 * once at the start. Each change is made on a fresh editable profile, then passed to
 * editActiveProfile and commit. The steps run in a fixed order: report missing selections and
 * files, swap in a library for the other CPU architecture or ask the user for one, then add two
 * default providers once on Windows and Mac, recording that in the application properties.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.EventQueue;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.PKCS11LibraryMap;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechComponentProperties;
import pl.com.galmelix.szafir.config.TechComponentPropertiesView;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractPKCS11CryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeACryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeCloudSignerCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS12CryptoProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.console.IConsoleWriter;
import pl.com.galmelix.szafir.ui.dialogs.DecisionDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.LibraryFileDialog;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;

public class CheckConfigThread extends Thread {

    /**
     * Shared by all instances. It is true from the moment a run queues its work until that work's
     * finally block resets it. A thread started in between does nothing at all instead of queueing
     * a second check.
     */
    private static boolean process = false;

    @Override
    public void run() {
        if (process == false) {
            process = true;
            // Everything below runs later on the Swing event thread, where the dialogs and console
            // writes happen. This thread's run returns right after queueing.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The try spans the whole check, so the flag is cleared even when a step
                    // throws. Without that, every later check would be skipped for good.
                    try {
                        IConsoleWriter writer = ConsoleWriterHelper.getInstance();
                        ConfigManager configManager = ConfigManager.getInstance();
                        AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
                        // sprawdzanie czy jest wybrana konfiguracja, 
                        // czy jest wybrany sprzet
                        ProfileView profile = configManager.getActiveProfileView();
                        // prop is used only for reading. Its index i is later used to index the
                        // editable profile's provider list, so the code relies on both listing
                        // providers in the same order.
                        TechComponentPropertiesView prop = profile.getTechComponentProperties();
                        // With no providers at all, or none selected, only message 101 is written.
                        // The per-provider checks and the repair pass are skipped, but the
                        // default-provider steps further down still run.
                        if (prop.getProviderCount() == 0 || prop.getProviderSelectedCount() == 0) {
                            writer.write(ResourceManager.getString(CheckConfigThread.class, "console.msg.101"));
                        } else {
                            // sprawdzanie czy biblioteka PKCS#11 wybranych
                            // sprzetow istnieje
                            for (int i = 0; i < prop.getProviderCount(); i++) {
                                // One report per provider. An unselected provider gets message
                                // 102. A selected PKCS#11 provider gets 201 when no library file
                                // is set, 202 when the file is absent, or 203 plus an info log of
                                // the absolute path when it exists. Selected PKCS#12 providers are
                                // handled below, and any other selected type writes nothing.
                                AbstractCryptoProvider provider = prop.getProvider(i);
                                if (provider.isSelected()) {
                                    if (provider instanceof AbstractPKCS11CryptoProvider) {
                                        AbstractPKCS11CryptoProvider p11 = (AbstractPKCS11CryptoProvider) provider;
                                        File libraryFile = p11.getLibraryFile();
                                        if (libraryFile == null) {
                                            writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.201"), p11.getDisplayName()));
                                        } else if (!libraryFile.exists()) {
                                            writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.202"), p11.getDisplayName(), libraryFile.getName()));
                                        } else {
                                            writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.203"), p11.getDisplayName(), libraryFile.getName()));
                                            Logger.getLogger(getClass().getName()).log(Level.INFO, new StringBuilder("Dostawca aktywny -> ").append(libraryFile.getAbsolutePath()).toString());
                                        }
                                    } else if (provider instanceof PKCS12CryptoProvider) {
                                        PKCS12CryptoProvider p12 = (PKCS12CryptoProvider) provider;
                                        // A PKCS#12 provider with no certificate files gets only
                                        // message 301. Otherwise each file is reported as present
                                        // (303) or as null or missing (302, with a null name for a
                                        // null entry), followed by one summary line. For example,
                                        // three files with one missing give two 303 lines, one 302
                                        // and then 304, because at least one file was found. With
                                        // none found the summary is 305.
                                        if (p12.getCertFileCount() == 0) {
                                            writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.301"), p12.getDisplayName()));
                                        } else {
                                            File certFile;
                                            int certFileCount = 0;
                                            for (int q = 0; q < p12.getCertFileCount(); q++) {
                                                certFile = p12.getCertFile(q);
                                                if (certFile != null && certFile.exists()) {
                                                    // uwaga z roznymi kontekstami zapisu !
                                                    writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.303"), p12.getDisplayName(), certFile.getName()));
                                                    certFileCount++;
                                                } else {
                                                    writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.302"), p12.getDisplayName(), certFile != null ? certFile.getName() : null));
                                                }
                                            }
                                            if (certFileCount > 0) {
                                                writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.304"), p12.getDisplayName()));
                                            } else {
                                                writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.305"), p12.getDisplayName()));
                                            }
                                        }
                                    }
                                } else {
                                    writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.102"), provider.getDisplayName()));
                                }
                            }
                            // Repair pass, entered only when the view counts no complete provider.
                            // It walks the selected PKCS#11 providers and, where the library map
                            // knows the configured file name, checks that the file is the variant
                            // for the running architecture. A successful swap is saved and ends
                            // the whole loop with break, so later providers are not examined in
                            // this run.
                            if (prop.getProviderCompleteCount() == 0) {
                                // nie biblioteki PKCS#11 nie sa wybrane
                                // szukanie dla typu a/b/c/d
                                for (int i = 0; i < prop.getProviderCount(); i++) {
                                    AbstractCryptoProvider provider = prop.getProvider(i);
                                    if (provider.isSelected() && provider instanceof AbstractPKCS11CryptoProvider) {
                                        AbstractPKCS11CryptoProvider p11 = (AbstractPKCS11CryptoProvider) provider;
                                        File libraryFile = p11.getLibraryFile();

                                        if (libraryFile != null) {
                                            // The lookup uses only the bare file name. Names the
                                            // map does not know skip the architecture swap and go
                                            // straight to the missing-file check below.
                                            PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryFile.getName());
                                            if (library != null) {
                                                // On a 64-bit runtime, a configured name that
                                                // differs, ignoring case, from the mapped 64-bit
                                                // name triggers a look for the 64-bit file in the
                                                // fixed Program Files folder. If that file is
                                                // absent, nothing changes here and the original file
                                                // still goes through the missing-file check below.
                                                if (ConfigManager.isArch64() && !library.getLibFileForX64().equalsIgnoreCase(libraryFile.getName()) ) {
                                                    //spr. nowa biblioteka jest x64 a plik z konfiguracji wskazuje na x32
                                                    File newLibraryFile = new File("C:/Program Files/CryptoTech/CryptoCard/", library.getLibFileForX64());
                                                    if (newLibraryFile.exists()) {
                                                        // The change is applied to a freshly fetched
                                                        // Profile, not to the view, and is stored by
                                                        // editActiveProfile followed by commit. The cast on
                                                        // provider i is valid because index i was just seen
                                                        // as a PKCS#11 provider in the view.
                                                        Profile activeProfile = configManager.getActiveProfile();
                                                        TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                                        ((AbstractPKCS11CryptoProvider) techComponentProperties.getProvider(i)).setLibraryFile(newLibraryFile);
                                                        configManager.editActiveProfile(activeProfile);
                                                        configManager.commit();

                                                        writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.203"), p11.getDisplayName(), newLibraryFile.getName()));
                                                        Logger.getLogger(getClass().getName()).log(Level.INFO, new StringBuilder("Dostawca aktywny -> ").append(newLibraryFile.getAbsolutePath()).toString());
                                                        // break leaves the repair loop, so no missing-file
                                                        // prompt is shown for this provider or any later one
                                                        // in this run.
                                                        break;
                                                    }
                                                }
                                                else if (!ConfigManager.isArch64() && !library.getLibFileForX32().equalsIgnoreCase(libraryFile.getName()) ){
                                                    //spr. nowa biblioteka jest x32 a plik z konfiguracji wskazuje na x64
                                                    File newLibraryFile = new File("C:/Program Files/CryptoTech/CryptoCard/", library.getLibFileForX32());
                                                    if (newLibraryFile.exists()) {
                                                        //Biblioteka w katalogu X32
                                                        Profile activeProfile = configManager.getActiveProfile();
                                                        TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                                        ((AbstractPKCS11CryptoProvider) techComponentProperties.getProvider(i)).setLibraryFile(newLibraryFile);
                                                        configManager.editActiveProfile(activeProfile);
                                                        configManager.commit();

                                                        writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.203"), p11.getDisplayName(), newLibraryFile.getName()));
                                                        Logger.getLogger(getClass().getName()).log(Level.INFO, new StringBuilder("Dostawca aktywny -> ").append(newLibraryFile.getAbsolutePath()).toString());
                                                        break;
                                                    }
                                                    else{  //spr. czy biblioteka jest w katalogu X32
                                                        newLibraryFile = new File("C:/Program Files (x86)/CryptoTech/CryptoCard/", library.getLibFileForX32());
                                                        if (newLibraryFile.exists()) {
                                                            //Biblioteka w katalogu X32
                                                            Profile activeProfile = configManager.getActiveProfile();
                                                            TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                                            ((AbstractPKCS11CryptoProvider) techComponentProperties.getProvider(i)).setLibraryFile(newLibraryFile);
                                                            configManager.editActiveProfile(activeProfile);
                                                            configManager.commit();
                                                            writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.203"), p11.getDisplayName(), newLibraryFile.getName()));
                                                            Logger.getLogger(getClass().getName()).log(Level.INFO, new StringBuilder("Dostawca aktywny -> ").append(newLibraryFile.getAbsolutePath()).toString());
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Reached only when no swap happened for this provider. A
                                        // set but absent library file leads to a yes/no dialog,
                                        // while a null library file gets no prompt at all.
                                        if (libraryFile != null && !libraryFile.exists()) {
                                            // wyslanie komunikatu o braku biblioteki
                                            String libName = new StringBuilder("PKCS#11 (").append(libraryFile.getName()).append(")").toString();
                                            String title = ResourceManager.getString(CheckConfigThread.class, "dialog.title");
                                            // libName wraps the file name, so a file named abc.dll
                                            // appears as "PKCS#11 (abc.dll)". The formatted
                                            // message is centred by getHTML.
                                            String message = getHTML(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "dialog.msg"), libName), "center");
                                            String acceptButton = ResourceManager.getString("button.yes");
                                            String cancelButton = ResourceManager.getString("button.no");
                                            DecisionDialog decisionDialog = DialogFactory.getDecisionDialog(title, message, acceptButton, cancelButton);
                                            decisionDialog.setVisible(true);
                                            // The answer is read straight after setVisible, which
                                            // relies on the dialog blocking until the user closes
                                            // it.
                                            if (decisionDialog.isAccept()) {
                                                // dialog wybora biblioteki
                                                LibraryFileDialog dialog = new LibraryFileDialog(MainFrameFactory.getMainFrame(), true);
                                                // The suggested file name on Windows is the mapped
                                                // name for the running architecture when the map
                                                // knows the configured file. In every other case it
                                                // is the configured name as is.
                                                if (OSHelper.isWindows()) {
                                                    PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryFile.getName());    
                                                    if (library != null) {
                                                        if (ConfigManager.isArch64())
                                                            dialog.setLibraryFileNames(new String[]{library.getLibFileForX64()});
                                                        else
                                                            dialog.setLibraryFileNames(new String[]{library.getLibFileForX32()});
                                                    }
                                                    else {   
                                                        dialog.setLibraryFileNames(new String[]{libraryFile.getName()});
                                                    }
                                                }
                                                else {
                                                    dialog.setLibraryFileNames(new String[]{libraryFile.getName()});
                                                }
                                                dialog.setVisible(true);
                                                File newLibraryFile = dialog.getSelectedLibraryFile();
                                                // A null selection, meaning the dialog closed
                                                // without a choice, leaves the configuration
                                                // untouched and writes nothing. The provider then
                                                // stays selected with its missing file.
                                                if (newLibraryFile != null) {
                                                    // zmiana nazwy i sciezki do bibloteki w konfiguracji
                                                    Profile activeProfile = configManager.getActiveProfile();
                                                    TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                                    ((AbstractPKCS11CryptoProvider) techComponentProperties.getProvider(i)).setLibraryFile(newLibraryFile);
                                                    configManager.editActiveProfile(activeProfile);
                                                    configManager.commit();

                                                    writer.write(MessageFormat.format(ResourceManager.getString(CheckConfigThread.class, "console.msg.203"), p11.getDisplayName(), newLibraryFile.getName()));
                                                    Logger.getLogger(getClass().getName()).log(Level.INFO, new StringBuilder("Dostawca aktywny -> ").append(newLibraryFile.getAbsolutePath()).toString());
                                                }
                                            } else {
                                                // usuniecie dostawcy oznaczanie go
                                                // jako nie wybranego
                                                Profile activeProfile = configManager.getActiveProfile();
                                                TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                                // Answering no deselects provider i in the saved
                                                // profile, so later checks treat it as unselected
                                                // instead of prompting again.
                                                techComponentProperties.getProvider(i).setSelected(false);
                                                configManager.editActiveProfile(activeProfile);
                                                configManager.commit();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // One-time addition of the provider named by resource key
                        // defaultProperties.hardware.2, on Windows and Mac only. The property is
                        // set to true only when the provider is actually added. If a provider with
                        // that display name already exists, the flag stays false and this lookup
                        // repeats on every check.
                        if (OSHelper.isWindows() || OSHelper.isMac()) {
                            boolean isAutoUpdateGraphiteProvider = appPropManager.getPropertyBoolean("autoUpdateGraphiteProvider", false);
                            if (!isAutoUpdateGraphiteProvider) {
                                String graphiteProviderName = ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.2");
                                List<AbstractCryptoProvider> providerList = getProvidersByName(prop, graphiteProviderName);
                                if (providerList.isEmpty()) {
                                    PKCS11TypeACryptoProvider provider = new PKCS11TypeACryptoProvider();
                                    provider.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.2"));
                                    // On Windows the library file is the mapped 64-bit or 32-bit
                                    // name, chosen by the runtime architecture, inside the
                                    // application folder. On Mac the 64-bit name is always used.
                                    // With no mapped library the provider is added without any
                                    // library file.
                                    if (OSHelper.isWindows()) {
                                        PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(PKCS11LibraryMap.LibraryType.Graphite, PKCS11LibraryMap.OSystem.Windows);
                                        if (library != null) {
                                            if (ConfigManager.isArch64())
                                                provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX64()));
                                            else
                                                provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX32()));
                                        }
                                    } else if (OSHelper.isMac()) {
                                        PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(PKCS11LibraryMap.LibraryType.Graphite, PKCS11LibraryMap.OSystem.Mac);
                                        if (library != null) {
                                            provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX64()));
                                        }

                                    }
                                    Profile activeProfile = configManager.getActiveProfile();
                                    TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                    techComponentProperties.addProvider(provider);
                                    configManager.editActiveProfile(activeProfile);
                                    configManager.commit();
                                    appPropManager.setProperty("autoUpdateGraphiteProvider", "true");
                                    appPropManager.saveProperties();
                                }
                            }
                        }
                        
                        // Same one-shot pattern for the provider named by
                        // defaultProperties.hardware.3. Unlike the block above, its flag is saved
                        // as true after any outcome, so this block acts only once while the stored
                        // property stays true.
                        if (OSHelper.isWindows() || OSHelper.isMac()) {
                            boolean isAutoUpdate = appPropManager.getPropertyBoolean("autoUpdateMSzafirProvider", false);
                            if(!isAutoUpdate){
                                String mSzafirProviderName = ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.3");
                                List<AbstractCryptoProvider> providerList = getProvidersByName(prop, mSzafirProviderName);
                                // No provider with that name exists, so a new cloud-signer
                                // provider is built by the helper below and committed to the
                                // active profile.
                                if (providerList.isEmpty()) {
                                    PKCS11TypeCloudSignerCryptoProvider provider = createMSzafirProvider();
                                    Profile activeProfile = configManager.getActiveProfile();
                                    TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();
                                    techComponentProperties.addProvider(provider);
                                    configManager.editActiveProfile(activeProfile);
                                    configManager.commit();
                                } else {
                                    // Providers with that name do exist. If any of them is already
                                    // of the cloud-signer type, nothing changes. Otherwise every
                                    // same-named provider is deselected and written back at its
                                    // index, and a new cloud-signer provider is appended, so the
                                    // old entries remain but are unselected.
                                    boolean cloudSignerCryptoProvider = false;
                                    Iterator<AbstractCryptoProvider> iterator = providerList.iterator();
                                    while(!cloudSignerCryptoProvider && iterator.hasNext()){
                                        AbstractCryptoProvider provider = iterator.next();
                                        if(provider instanceof PKCS11TypeCloudSignerCryptoProvider)
                                            cloudSignerCryptoProvider = true;
                                    }
                                    if (!cloudSignerCryptoProvider) {
                                        Profile activeProfile = configManager.getActiveProfile();
                                        TechComponentProperties techComponentProperties = activeProfile.getTechComponentProperties();

                                        for (int i = 0; i < prop.getProviderCount(); i++) {
                                            AbstractCryptoProvider provider = prop.getProvider(i);
                                            if (mSzafirProviderName.equals(provider.getDisplayName())) {
                                                provider.setSelected(false);
                                                // The provider object taken from the view is stored
                                                // at index i of the editable profile, which again
                                                // depends on both lists sharing one order.
                                                techComponentProperties.setProvider(i, provider);
                                            }
                                        }

                                        PKCS11TypeCloudSignerCryptoProvider provider =createMSzafirProvider();
                                        techComponentProperties.addProvider(provider);
                                        configManager.editActiveProfile(activeProfile);
                                        configManager.commit();
                                    }
                                }
                                appPropManager.setProperty("autoUpdateMSzafirProvider", "true");
                                appPropManager.saveProperties();
                            }
                        }
                        
                    } finally {
                        process = false;
                    }
                }
            });
        }
    }

    /**
     * Collects every provider whose display name exactly equals providerName, case-sensitively, so
     * duplicates all appear in the list. A null view or an empty name gives an empty list, never
     * null. For example, two providers both named X return a two-element list.
     */
    private static List<AbstractCryptoProvider> getProvidersByName(TechComponentPropertiesView prop, String providerName) {
        List<AbstractCryptoProvider> result = new ArrayList<>();
        if(prop != null && StringUtil.isNotEmpty(providerName)){
            for(int i = 0; i < prop.getProviderCount(); i++){
                AbstractCryptoProvider provider = prop.getProvider(i);
                if(providerName.equals(provider.getDisplayName()))
                    result.add(provider);
            }
            return result;
        }
        return result;
    }
    
    /**
     * Builds a cloud-signer provider that is not yet saved, so the caller must add it to a profile
     * and commit. On Windows a 64-bit runtime gets the mapped 64-bit name under Program Files, and
     * a 32-bit runtime gets the 32-bit name under Program Files (x86). On Mac it gets the 64-bit
     * name inside a fixed application bundle folder. On other systems, or with no mapped library,
     * no library file is set.
     */
    private static PKCS11TypeCloudSignerCryptoProvider createMSzafirProvider(){
        PKCS11TypeCloudSignerCryptoProvider result = new PKCS11TypeCloudSignerCryptoProvider();
        result.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.3"));
        if(OSHelper.isWindows()){
            PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(PKCS11LibraryMap.LibraryType.mSzafir, PKCS11LibraryMap.OSystem.Windows);
            if(library != null){
                if(ConfigManager.isArch64())
                    result.setLibraryFile(new File("C:/Program Files/CryptoTech/CryptoCard/", library.getLibFileForX64()));
                else
                    result.setLibraryFile(new File("C:/Program Files (x86)/CryptoTech/CryptoCard/", library.getLibFileForX32()));
            }
        }
        else if(OSHelper.isMac()){
            PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(PKCS11LibraryMap.LibraryType.mSzafir, PKCS11LibraryMap.OSystem.Mac);
            if(library != null)
                result.setLibraryFile(new File("/Applications/CloudSigner.app/Contents/Frameworks/", library.getLibFileForX64()));
        }
        return result;
    }
    
    /**
     * Wraps text for a Swing label-style HTML display in navy, with a null align treated as
     * centre. For example, getHTML("Hi", "left") gives "<html><div align='left'><font
     * color='navy'>Hi</font></div></html>". The text is inserted as is, so any markup in it is
     * rendered.
     */
    private static String getHTML(String text, String align) {
        if (align != null) {
            return new StringBuilder("<html><div align='").append(align).append("'><font color='navy'>").append(text).append("</font></div></html>").toString();
        } else {
            return new StringBuilder("<html><div align='center'><font color='navy'>").append(text).append("</font></div></html>").toString();
        }
    }
}
