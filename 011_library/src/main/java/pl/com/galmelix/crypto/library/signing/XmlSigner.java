package pl.com.galmelix.crypto.library.signing;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.signing2.PasswordHandler;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.BooleanValue;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.OutputDocument;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.KeySource;
import pl.com.galmelix.xml.model.keyed.KeyedSource;
import pl.com.galmelix.xml.model.keyed.KeyedTask;
import pl.com.galmelix.xml.model.keyed.Operation;
import pl.com.galmelix.xml.model.keyed.PlainSource;
import pl.com.galmelix.xml.model.keyed.SourceChoice;
import pl.com.galmelix.xml.model.keyed.Target;
import pl.com.galmelix.xml.model.tree.TreeOperation;
import pl.com.galmelix.xml.model.tree.TreeSource;
import pl.com.galmelix.xml.model.tree.TreeTarget;
import pl.com.galmelix.xml.model.tree.TreeTask;

public class XmlSigner
{
    protected void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    protected void setSecondPassword(char[] pass)
    {
        this.secondPassword = new char[pass.length];
        for (int i=0; i < pass.length; i++)
        {
            this.secondPassword[i] = pass[i];
        }
    }

    protected void setPassword(char[] pass)
    {
        this.password = new char[pass.length];
        for (int i=0; i < pass.length; i++)
        {
            this.password[i] = pass[i];
        }
    }

    private boolean isEnabled()
    {
        return this.enabled;
    }

    TaskProcessor processor;

    /*
     * Tworzy nowy obiekt wraz z procesorem zadań.
     * @param shell parametr przekazywany do procesora zadań.
     *
     * @throws java.lang.Exception wyjątek zgłoszony przy tworzeniu procesora zadań.
     */
    public XmlSigner(String shell) throws Exception
    {
        this.processor = new TaskProcessor(shell);
    }

    private void processTasks(TaskList emsgs) throws Exception
    {
        if (isEnabled())
        {
            this.processor.doTaskList(emsgs);
        }else
            if (this.password.length > 0 && this.secondPassword.length > 0)
            {
                PasswordHandler handler = new PasswordHandler(this.password,
                        this.secondPassword);
                this.processor.doTaskListNoWindow(emsgs, handler);
            }
            else
                if (this.password.length > 0)
                {
                    PasswordHandler handler = new PasswordHandler(this.password);
                    this.processor.doTaskListNoWindow(emsgs, handler);
                }
                else
                {
                    DefaultPasswordHandler handler = new DefaultPasswordHandler();
                    this.processor.doTaskListNoWindow(emsgs, handler);
                }
        // nadpisanie haseł po wykonaniu zadań
        int i;
        for (i = 0; i < this.password.length; i++)
        {
            this.password[i] = '\u00ff';
        }
        for (i = 0; i < this.secondPassword.length; i++)
        {
            this.secondPassword[i] = '\u00ff';
        }
    }

    private byte[] processBytes(byte[] bytes, boolean serial, String function) throws CodedException
    {
        SignRequest task = new SignRequest();
        task.setId(XmlUtils.newId());

        BinaryData data = new BinaryData();

        try
        {
            data.setBytes(bytes);
            BinaryData result = new BinaryData();

            InputDocument input = new InputDocument();
            input.setData(data);
            OutputDocument output = new OutputDocument();
            output.setData(result);
            task.setInput(input);
            task.setOutput(output);

            SignTask session = new SignTask();
            session.setProfile(new TextValue(function));
            session.setFlag(new BooleanValue(serial));
            session.addRequest(task);

            TaskList rmsgs = new TaskList();
            rmsgs.setTask(session);

            processTasks(rmsgs);

            ItemResult taskStatus = rmsgs.getTasks()[0].getRequests()[0].getResult();

            int result_code = Integer.parseInt(taskStatus.getStatus().getCode());

            if (result_code == 0)
                return rmsgs.getTasks()[0].getRequests()[0].getOutput().getData().getBytes();
            else
            {
                result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                if (taskStatus.getErrorDetail() != null)
                    throw new CodedException(taskStatus.getStatus().getMessage(),
                            result_code, taskStatus.getErrorDetail().getMessage());
                else
                {
                    throw new CodedException(taskStatus.getStatus().getMessage(),
                            result_code);
                }
            }
        } catch (Exception exc) {
            throw exc instanceof CodedException ? (CodedException) exc : new CodedException(exc);
        }
    }

    private void processFiles(String[] infiles, String[] outfiles, boolean serial, String function)
            throws CodedException
    {
        try
        {
            SignTask session = new SignTask();
            session.setProfile(new TextValue(function));
            session.setFlag(new BooleanValue(serial));

            for (int i = 0; i < infiles.length; i++)
            {
                InputUri input = UriUtils.toUrl(infiles[i]);
                InputUri output = UriUtils.toUrlWithBase(outfiles[i], function);

                InputDocument inputData = new InputDocument();
                inputData.setInputUri(input);
                OutputDocument outputData = new OutputDocument();
                outputData.setUri(output);

                SignRequest currentTask = new SignRequest();
                currentTask.setId(XmlUtils.newId());
                currentTask.setInput(inputData);
                currentTask.setOutput(outputData);
                session.addRequest(currentTask);
            }
            TaskList rmsgs = new TaskList();
            rmsgs.setTask(session);

            processTasks(rmsgs);

            SignRequest[] results = rmsgs.getTasks()[0].getRequests();
            int i = 0;
            while (i < results.length)
            {
                ItemResult taskStatus = results[i].getResult();

                int result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                if (result_code == 0)
                {
                    i++;
                }else
                {
                    result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                    if (taskStatus.getErrorDetail() != null)
                        throw new CodedException(taskStatus.getStatus().getMessage(),
                                result_code, taskStatus.getErrorDetail().getMessage());
                    else
                    {
                        throw new CodedException(taskStatus.getStatus().getMessage(),
                                result_code);
                    }
                }
            }
        }catch (Exception exc)
        {
            throw exc instanceof CodedException ? (CodedException) exc : new CodedException(exc);
        }
    }

    private void processFilesWithExtra(String[] infiles,
            String[] outfiles, String[] keysfiles, String function)
            throws CodedException
    {
        try
        {
            SignTask session = new SignTask();
            session.setProfile(new TextValue(function));
            session.setFlag(new BooleanValue(true));

            for (int i = 0; i < infiles.length; i++)
            {
                InputUri input = UriUtils.toUrl(infiles[i]);
                InputUri output = UriUtils.toUrlWithBase(outfiles[i], function);
                InputUri keys = null;
                if ((keysfiles != null) || UriUtils.enabled)
                {
                    if (!UriUtils.enabled)
                    {
                        if (keysfiles.length > 0)
                            keys = UriUtils.toUrl(keysfiles[i]);
                    }
                    else {
                        keys = UriUtils.toUrl(keysfiles[i]);
                    }
                }
                SourceChoice sigs = new SourceChoice();

                if (keys == null)
                {
                    PlainSource inputDocument = new PlainSource();
                    inputDocument.setLocation(input);
                    sigs.setPlain(inputDocument);
                }
                else
                {
                    KeySource vals = new KeySource();
                    vals.setLocation(keys);

                    KeyedSource kv = new KeyedSource();
                    kv.setLocation(input);
                    kv.setKeys(vals);

                    sigs.setKeyed(kv);
                }

                Operation inputCertificate = new Operation();
                inputCertificate.setName(function);

                Target inputCertificateData = new Target();
                inputCertificateData.setOperation(inputCertificate);
                inputCertificateData.setLocation(output);

                KeyedTask currentTask = new KeyedTask();
                currentTask.setTarget(inputCertificateData);
                currentTask.setSource(sigs);

                session.addKeyedTask(currentTask);
            }
            TaskList rmsgs = new TaskList();
            rmsgs.setTask(session);

            processTasks(rmsgs);
            KeyedTask[] results = rmsgs.getTasks()[0].getKeyedTasks();
            int i = 0;
            while (i < results.length)
            {
                ItemResult taskStatus = results[i].getStatus();
                int result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                if (result_code == 0)
                {
                    i++;
                }
                else
                {
                    result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                    if (taskStatus.getErrorDetail() != null)
                        throw new CodedException(taskStatus.getStatus().getMessage(),
                                result_code, taskStatus.getErrorDetail().getMessage());
                    else {
                        throw new CodedException(taskStatus.getStatus().getMessage(),
                                result_code);
                    }
                }
            }
        }
        catch (Exception exc) {
            throw exc instanceof CodedException ? (CodedException) exc : new CodedException(exc);
        }
    }

    private byte[] processBytesWithKey(byte[] bytes, byte[] keys, String function)
            throws CodedException
    {
        KeyedTask task = new KeyedTask();
        task.setId(XmlUtils.newId());
        try
        {
            SignTask session = new SignTask();
            session.setProfile(new TextValue(function));
            session.setFlag(new BooleanValue(true));

            BinaryData data = new BinaryData();
            data.setBytes(bytes);

            BinaryData kdata = null;
            if (keys != null)
            {
                kdata = new BinaryData();
                kdata.setBytes(keys);
            }

            SourceChoice sigs = new SourceChoice();

            if (kdata == null)
            {
                PlainSource inputDocument = new PlainSource();
                inputDocument.setData(data);
                sigs.setPlain(inputDocument);
            }
            else
            {
                KeySource vals = new KeySource();
                vals.setData(kdata);

                KeyedSource kv = new KeyedSource();
                kv.setData(data);
                kv.setKeys(vals);

                sigs.setKeyed(kv);
            }

            Operation inputCertificate = new Operation();
            inputCertificate.setName(function);

            Target inputCertificateData = new Target();
            inputCertificateData.setOperation(inputCertificate);
            BinaryData modeType = new BinaryData();
            inputCertificateData.setData(modeType);

            KeyedTask currentTask = task;
            currentTask.setTarget(inputCertificateData);
            currentTask.setSource(sigs);

            session.addKeyedTask(task);
            TaskList rmsgs = new TaskList();
            rmsgs.setTask(session);

            processTasks(rmsgs);

            KeyedTask[] results = rmsgs.getTasks()[0].getKeyedTasks();

            ItemResult taskStatus = results[0].getStatus();
            int result_code = Integer.parseInt(taskStatus.getStatus().getCode());
            if (result_code == 0)
                return rmsgs.getTasks()[0].getKeyedTasks()[0].getTarget().getData().getBytes();

            result_code = Integer.parseInt(taskStatus.getStatus().getCode());
            if (taskStatus.getErrorDetail() != null)
                throw new CodedException(taskStatus.getStatus().getMessage(),
                        result_code, taskStatus.getErrorDetail().getMessage());
            else
            {
                throw new CodedException(taskStatus.getStatus().getMessage(),
                        result_code);
            }
        }
        catch (Exception exc)
        {
            throw exc instanceof CodedException ? (CodedException) exc : new CodedException(exc);
        }
    }

    private void processFilesWithTree(String[] infiles, String[] outfiles,
            String[] keysfiles, String function) throws CodedException
    {
        try
        {
            SignTask session = new SignTask();
            session.setProfile(new TextValue(function));
            session.setFlag(new BooleanValue(true));

            for (int i = 0; i < infiles.length; i++)
            {
                String inputTree = UriUtils.findSignatureValueId(SignatureHelper.getSignatureTree(UriUtils.toUri(infiles[i]), this.processor.getSettings().getProxyProperties()));
                TreeTask task = new TreeTask();
                task.setId(XmlUtils.newId());
                InputUri input = UriUtils.toUrl(infiles[i]);
                input.setValue(input.getValue() + "" + inputTree);
                InputUri output = UriUtils.toUrlWithBase(outfiles[i], function);
                InputUri keys = null;
                if ((keysfiles != null) || UriUtils.enabled)
                {
                    if (!UriUtils.enabled)
                    {
                        if (keysfiles.length > 0)
                            keys = UriUtils.toUrl(keysfiles[i]);
                    }
                    else {
                        keys = UriUtils.toUrl(keysfiles[i]);
                    }
                }
                TreeOperation inputCertificate = new TreeOperation();
                inputCertificate.setName(function);

                TreeTarget inputCertificateData = new TreeTarget();
                inputCertificateData.setOperation(inputCertificate);
                inputCertificateData.setLocation(output);

                if (keys != null)
                {
                    KeySource keyd = new KeySource();
                    keyd.setLocation(keys);
                    task.setKeys(keyd);
                }
                TreeSource content = new TreeSource();
                content.setLocation(input);
                task.setTarget(inputCertificateData);
                task.setSource(content);
                session.addTreeTask(task);
            }
            TaskList rmsgs = new TaskList();
            rmsgs.setTask(session);
            processTasks(rmsgs);
            TreeTask[] results = rmsgs.getTasks()[0].getTreeTasks();
            int i = 0;
            while (i < results.length)
            {
                ItemResult taskStatus = results[i].getStatus();
                int result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                if (result_code == 0)
                {
                    i++;
                }
                else
                {
                    result_code = Integer.parseInt(taskStatus.getStatus().getCode());
                    if (taskStatus.getErrorDetail() != null)
                        throw new CodedException(taskStatus.getStatus().getMessage(),
                                result_code, taskStatus.getErrorDetail().getMessage());
                    else {
                        throw new CodedException(taskStatus.getStatus().getMessage(),
                                result_code);
                    }
                }
            }
        }catch (Exception exc)
        {
            throw exc instanceof CodedException ? (CodedException) exc : new CodedException(exc);
        }
    }

    private boolean enabled = true;

    private char[] password = new char[0];
    private char[] secondPassword = new char[0];

    private static final String[] names = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /*
     * Odkodowuje nazwę funkcji zapisaną w postaci zaszyfrowanej.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Podpisuje bajty.
     *
     * @param bytes           bajty przeznaczone do podpisania
     * @param detachedSignature flaga przekazywana do zadania
     * @return bajty wyniku
     * @throws CodedException wyjątek wskazujący błąd wykonania operacji
     */
    public byte[] signBytes(byte[] bytes, boolean detachedSignature)
            throws CodedException
    {
        return processBytes(bytes, detachedSignature, names[1]);
    }

    /**
     * Szyfruje podane bajty.
     *
     * @param bytes bajty przeznaczone do zaszyfrowania
     * @param detachedSignature flaga przekazywana do zadania
     * @return bajty zaszyfrowane
     * @throws CodedException wyjątek wskazujący błąd wykonania operacji
     */
    public byte[] encryptBytes(byte[] bytes, boolean detachedSignature)
            throws CodedException
    {
        return processBytes(bytes, detachedSignature, names[2]);
    }

    /**
     * Podpisuje plik.
     *
     * @param infile   plik wejściowy
     * @param outfile  plik wynikowy
     * @param enclosed flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania operacji
     */
    public void signFile(String infile, String outfile, boolean enclosed)
            throws CodedException
    {
        processFiles(new String[]{infile}, new String[]{outfile}, enclosed, names[1]);
    }

    /**
     * Podpisuje wskazane pliki, podpisy są umieszczane
     * w plikach wynikowych.
     *
     * @param infiles   pliki wejściowe
     * @param outfiles  pliki wynikowe
     * @param enclosure flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania operacji
     */
    public void signFiles(String[] infiles, String[] outfiles,
            boolean enclosure)
            throws CodedException
    {
        processFiles(infiles, outfiles, enclosure, names[1]);
    }

    /**
     * Szyfruje wskazane pliki.
     *
     * @param infiles   pliki wejściowe
     * @param outfiles  pliki wynikowe
     * @param enclosure flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania operacji
     */
    public void encryptFiles(String[] infiles, String[] outfiles,
            boolean enclosure)
            throws CodedException
    {
        processFiles(infiles, outfiles, enclosure, names[2]);
    }

    /**
     * Szyfruje podany plik.
     *
     * @param infile   plik wejściowy
     * @param outfile  plik wynikowy
     * @param enclosed flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania operacji
     */
    public void encryptFile(String infile, String outfile, boolean enclosed)
            throws CodedException
    {
        processFiles(new String[]{infile}, new String[]{outfile}, enclosed, names[2]);
    }

    /**
     * Umieszcza znacznik na przekazanych bajtach.
     *
     * @param bytes           przetwarzane bajty
     * @param detachedSignature flaga przekazywana do zadania
     * @return zawsze null
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public byte[] stampBytes(byte[] bytes, boolean detachedSignature)
            throws CodedException
    {
        processBytes(bytes, detachedSignature, names[3]);
        return null;
    }

    /**
     * Opakowuje przekazane bajty w format bezpiecznego pliku.
     *
     * @param bytes           opakowywane bajty
     * @param enclosureFlag   flaga przekazywana do zadania
     * @return zawsze null
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public byte[] wrapBytes(byte[] bytes, boolean enclosureFlag)
            throws CodedException
    {
        processBytes(bytes, enclosureFlag, names[0]);
        return null;
    }

    /**
     * Otwiera plik bezpieczny.
     *
     * @param bytes           zawartość pliku bezpiecznego
     * @param enclosureFlag   flaga przekazywana do zadania
     * @return zawsze null
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public byte[] unwrapBytes(byte[] bytes, boolean enclosureFlag)
            throws CodedException
    {
        processBytes(bytes, enclosureFlag, names[4]);
        return null;
    }

    /**
     * Umieszcza znacznik na przekazanym pliku.
     *
     * @param infile          plik wejściowy
     * @param outfile         plik wynikowy
     * @param detachedSignature flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void stampFile(String infile, String outfile, boolean detachedSignature)
            throws CodedException
    {
        processFiles(new String[]{infile}, new String[]{outfile}, detachedSignature,
                names[3]);
    }

    /**
     * Opakowuje plik wejściowy w format bezpiecznego pliku.
     *
     * @param infile          plik wejściowy
     * @param outfile         plik wynikowy
     * @param enclosureFlag   flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void wrapFile(String infile, String outfile, boolean enclosureFlag)
            throws CodedException
    {
        processFiles(new String[]{infile}, new String[]{outfile}, enclosureFlag,
                names[0]);
    }

    /**
     * Otwiera plik bezpieczny.
     *
     * @param infile          plik wejściowy
     * @param outfile         plik wynikowy
     * @param enclosureFlag   flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void unwrapFile(String infile, String outfile, boolean enclosureFlag)
            throws CodedException
    {
        processFiles(new String[]{infile}, new String[]{outfile}, enclosureFlag,
                names[4]);
    }

    /**
     * Umieszcza znaczniki na przekazanych plikach.
     *
     * @param infiles pliki wejściowe
     * @param outfiles pliki wynikowe
     * @param detachedSignature flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void stampFiles(String[] infiles, String[] outfiles,
            boolean detachedSignature)
            throws CodedException
    {
        processFiles(infiles, outfiles, detachedSignature, names[3]);
    }

    /**
     * Opakowuje przekazane pliki w format bezpiecznego pliku.
     *
     * @param infiles pliki wejściowe
     * @param outfiles pliki wynikowe
     * @param enclosureFlag flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void wrapFiles(String[] infiles, String[] outfiles,
            boolean enclosureFlag)
            throws CodedException
    {
        processFiles(infiles, outfiles, enclosureFlag, names[0]);
    }

    /**
     * Otwiera przekazane pliki bezpieczne.
     *
     * @param infiles pliki wejściowe
     * @param outfiles pliki wynikowe
     * @param enclosureFlag flaga przekazywana do zadania
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void unwrapFiles(String[] infiles, String[] outfiles,
            boolean enclosureFlag)
            throws CodedException
    {
        processFiles(infiles, outfiles, enclosureFlag, names[4]);
    }

    /**
     * Umieszcza podpis na przekazywanym pliku.
     *
     * @param infile plik wejściowy
     *
     * @param outfile plik wynikowy
     *
     * @param certifile plik klucza, może być null lub pusty
     *
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void signFileWithExtra(String infile, String outfile, String certifile)
            throws CodedException
    {
            String[] infiles = new String[1];
            infiles[0] = infile;

            String[] outfiles = new String[1];
            outfiles[0] = outfile;

            String[] certificates = (String[])null;
            if (!UriUtils.enabled)
            {
                if (certifile != null)
                {
                    int certilen = certifile.length();
                    if (!UriUtils.enabled)
                    {
                        if (certilen > 0)
                        {
                            certilen = 1;
                            certificates = new String[certilen];
                            certificates[0] = certifile;
                        }
                    }
                    else {
                        certificates = new String[certilen];
                        certificates[0] = certifile;
                    }
                }
                processFilesWithExtra(infiles, outfiles, certificates, names[1]);
            }
    }

    /**
     * Podpisuje pliki.
     *
     * @param infiles pliki wejściowe
     *
     * @param outfiles pliki wynikowe
     *
     * @param certfiles pliki kluczy, może być null lub pusta
     *
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void signFilesWithExtra(String[] infiles, String[] outfiles,
            String[] certfiles)
            throws CodedException
    {
        processFilesWithExtra(infiles, outfiles, certfiles, names[1]);
    }

    /**
     * Podpisuje bajty.
     *
     * @param bytes bajty wejściowe
     *
     * @param keys bajty klucza, może być null
     *
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void signBytesWithKey(byte[] bytes, byte[] keys)
            throws CodedException
    {
        processBytesWithKey(bytes, keys, names[1]);
    }

    /**
     * Szyfruje plik wejściowy.
     *
     * @param infile plik wejściowy
     *
     * @param outfile plik wynikowy
     *
     * @param certifile plik klucza, może być null lub pusty
     *
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void encryptFileWithExtra(String infile, String outfile, String certifile)
            throws CodedException
    {
            String[] infiles = new String[1];
            infiles[0] = infile;

            String[] outfiles = new String[1];
            outfiles[0] = outfile;

            String[] certificates = (String[])null;
            if (!UriUtils.enabled)
                {
                    if (certifile != null)
                        {
                            int certilen = certifile.length();

                            if (!UriUtils.enabled)
                            {
                                    if (certilen > 0)
                                    {
                                            certilen = 1;
                                            certificates = new String[certilen];
                                            certificates[0] = certifile;
                                    }
                            }
                            else {
                                    certificates = new String[certilen];
                                    certificates[0] = certifile;
                            }
                        }
                    processFilesWithExtra(infiles, outfiles, certificates, names[2]);
                }
    }

    /**
     * Umieszcza znacznik na pliku wejściowym, dołączając drzewo podpisów pliku.
     *
     * @param infile plik wejściowy
     * @param outfile plik wynikowy
     * @param certifile plik klucza, może być null
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void stampFileWithExtra(String infile, String outfile, String certifile)
            throws CodedException
    {
        String[] infiles = new String[1];
        infiles[0] = infile;

        String[] outfiles = new String[1];
        outfiles[0] = outfile;

        String[] certificates = (String[])null;
        if (!UriUtils.enabled)
        {
            if (certifile != null)
            {
                    certificates = new String[1];
                    certificates[0] = certifile;
            }
            processFilesWithTree(infiles, outfiles, certificates, names[3]);
        }
    }

    /**
     * Szyfruje pliki wejściowe.
     *
     * @param infiles pliki wejściowe
     * @param outfiles pliki wynikowe
     * @param certfiles pliki kluczy, może być null lub pusta
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void encryptFilesWithExtra(String[] infiles, String[] outfiles,
            String[] certfiles)
            throws CodedException
    {
        processFilesWithExtra(infiles, outfiles, certfiles, names[2]);
    }

    /**
     * Szyfruje bajty.
     *
     * @param bytes bajty wejściowe
     * @param certifile bajty klucza, może być null
     * @throws CodedException wyjątek wskazujący błąd wykonania.
     */
    public void encryptBytesWithKey(byte[] bytes, byte[] certifile)
            throws CodedException
    {
        processBytesWithKey(bytes, certifile, names[2]);
    }
}
