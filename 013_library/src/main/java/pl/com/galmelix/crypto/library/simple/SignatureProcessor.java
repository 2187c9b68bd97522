package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.signing.CodedException;
import pl.com.galmelix.crypto.library.signing.UriUtils;
import pl.com.galmelix.crypto.library.signing2.PasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.IdGenerator;
import pl.com.galmelix.xml.task.ByteContent;
import pl.com.galmelix.xml.task.DetachedFlag;
import pl.com.galmelix.xml.task.PreviousSignature;
import pl.com.galmelix.xml.task.Profile;
import pl.com.galmelix.xml.task.ResourceUri;
import pl.com.galmelix.xml.task.Result;
import pl.com.galmelix.xml.task.SignTask;
import pl.com.galmelix.xml.task.SignatureElement;
import pl.com.galmelix.xml.task.SignatureInput;
import pl.com.galmelix.xml.task.SignatureOutput;
import pl.com.galmelix.xml.task.TaskList;
import pl.com.galmelix.xml.task.counter.CounterInput;
import pl.com.galmelix.xml.task.counter.CounterProfile;
import pl.com.galmelix.xml.task.counter.CounterSettings;
import pl.com.galmelix.xml.task.counter.CounterSignature;
import pl.com.galmelix.xml.task.parallel.InputWithPrevious;
import pl.com.galmelix.xml.task.parallel.ParallelInputs;
import pl.com.galmelix.xml.task.parallel.ParallelProfile;
import pl.com.galmelix.xml.task.parallel.ParallelSettings;
import pl.com.galmelix.xml.task.parallel.ParallelSignature;
import pl.com.galmelix.xml.task.parallel.SingleInput;

public class SignatureProcessor {

  private boolean displayWindow = true;

  private char[] sigPassword = new char[0];

  private char[] tssPassword = new char[0];

  private TaskProcessor taskProcessor;

  private static final String[] profileNames = {
      "".intern(),
      "".intern(),
      "".intern(),
      "".intern(),
      "".intern(),
      "".intern() 
  };

  void setDisplayWindow(boolean value) {
    displayWindow = value;
  }

  void setTssPassword(char[] TssPassword) {
    tssPassword = new char[TssPassword.length];
    for (int i = 0; i < TssPassword.length; i++) {
      tssPassword[i] = TssPassword[i];
    }
  }

  void setSigPassword(char[] SigPassword) {
    sigPassword = new char[SigPassword.length];
    for (int i = 0; i < SigPassword.length; i++) {
      sigPassword[i] = SigPassword[i];
    }
  }

  boolean isDisplayWindow() {
    return displayWindow;
  }

  public SignatureProcessor(String libFilePath) throws Exception {
    taskProcessor = new TaskProcessor(libFilePath);
  }

  private void processTaskList(TaskList taskList) throws Exception {
    if (isDisplayWindow()) {
      taskProcessor.doTaskList(taskList);
    } else {
      IPasswordHandler handler;
      if ((sigPassword.length > 0) && (tssPassword.length > 0)) {
        handler = new PasswordHandler(sigPassword, tssPassword);
      } else if (sigPassword.length > 0) {
        handler = new PasswordHandler(sigPassword);
      } else {
        handler = new DefaultPasswordHandler();
      }
      taskProcessor.doTaskListNoWindow(taskList, handler);
    }
    // overwrite the stored passwords after use
    for (int i = 0; i < sigPassword.length; i++) {
      sigPassword[i] = '\u00ff';
    }
    for (int i = 0; i < tssPassword.length; i++) {
      tssPassword[i] = '\u00ff';
    }
  }

  private byte[] createSignature(byte[] byteContent, boolean detachedSig, String profileName) throws CodedException {
    SignatureElement sig = new SignatureElement();
    sig.setId(IdGenerator.generateId());
    ByteContent inBC = new ByteContent();
    try {
      inBC.setData(byteContent);
      ByteContent outBC = new ByteContent();
      SignatureInput in = new SignatureInput();
      in.setContent(inBC);
      SignatureOutput out = new SignatureOutput();
      out.setContent(outBC);
      sig.setInput(in);
      sig.setOutput(out);

      SignTask signTask = new SignTask();
      signTask.setProfile(new Profile(profileName));
      signTask.setDetached(new DetachedFlag(detachedSig));
      signTask.addSignature(sig);

      TaskList taskList = new TaskList();
      taskList.addSignTask(signTask);
      processTaskList(taskList);
      SignatureElement recSig = taskList.getSignTasks()[0].getSignatures()[0];
      Result result = recSig.getResult();
      int res = Integer.parseInt(result.getStatus().getCode());
      if (res == 0) {
        return taskList.getSignTasks()[0].getSignatures()[0].getOutput().getContent().getData();
      }
      res = Integer.parseInt(result.getStatus().getCode());
      if (result.getMessage() != null) {
        throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
      }
      throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
    } catch (Exception ex) {
      throw new CodedException(ex);
    }
  }

  private void createSignature(String[] fileName, String[] signFileName, boolean detachedSig, String profileName) throws CodedException {
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new Profile(profileName));
      signTask.setDetached(new DetachedFlag(detachedSig));
      for (int i = 0; i < fileName.length; i++) {
        ResourceUri inputURI = UriUtils.toUrl(fileName[i]);
        ResourceUri sigOutputURI = UriUtils.toUrlWithBase(signFileName[i], profileName);

        SignatureInput in = new SignatureInput();
        in.setUri(inputURI);
        SignatureOutput out = new SignatureOutput();
        out.setUri(sigOutputURI);

        SignatureElement sig = new SignatureElement();
        sig.setId(IdGenerator.generateId());
        sig.setInput(in);
        sig.setOutput(out);
        signTask.addSignature(sig);
      }
      TaskList taskList = new TaskList();
      taskList.addSignTask(signTask);
      processTaskList(taskList);
      SignatureElement[] recSigs = taskList.getSignTasks()[0].getSignatures();
      for (int i = 0; i < recSigs.length; i++) {
        Result result = recSigs[i].getResult();
        int res = Integer.parseInt(result.getStatus().getCode());
        if (res == 0) {
          continue;
        }
        res = Integer.parseInt(result.getStatus().getCode());
        if (result.getMessage() != null) {
          throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
        }
        throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
      }
    } catch (Exception ex) {
      throw new CodedException(ex);
    }
  }

  private void createSignature_ParallelP7(String[] fileName, String[] signFileName, String[] previousFileName, String ProfileName)
      throws CodedException {
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new Profile(ProfileName));
      signTask.setDetached(new DetachedFlag(true));

      for (int i = 0; i < fileName.length; i++) {
        ResourceUri inputURI = UriUtils.toUrl(fileName[i]);
        ResourceUri sigOutputURI = UriUtils.toUrlWithBase(signFileName[i], ProfileName);
        ResourceUri previousURI = null;
        if ((previousFileName != null) && (previousFileName.length > 0)) {
          previousURI = UriUtils.toUrl(previousFileName[i]);
        }
        ParallelInputs inputs = new ParallelInputs();
        if (previousURI == null) {
          SingleInput in = new SingleInput();
          in.setUri(inputURI);

          inputs.setSingleInput(in);
        } else {
          InputWithPrevious in = new InputWithPrevious();
          in.setUri(inputURI);
          PreviousSignature inPrevious = new PreviousSignature();
          inPrevious.setUri(previousURI);
          in.setPrevious(inPrevious);

          inputs.setInputWithPrevious(in);
        }

        ParallelSettings sigProfile = new ParallelSettings();
        ParallelProfile prof = new ParallelProfile();
        prof.setName(ProfileName);
        sigProfile.setProfile(prof);
        sigProfile.setUri(sigOutputURI);
        
        ParallelSignature sig = new ParallelSignature();
        sig.setSettings(sigProfile);
        sig.setInputs(inputs);
        signTask.addParallelSignature(sig);
      }
      TaskList taskList = new TaskList();
      taskList.addSignTask(signTask);
      processTaskList(taskList);
      ParallelSignature[] recSigs = taskList.getSignTasks()[0].getParallelSignatures();
      for (int i = 0; i < recSigs.length; i++) {
        Result result = recSigs[i].getResult();
        int res = Integer.parseInt(result.getStatus().getCode());
        if (res == 0) {
          continue;
        }
        res = Integer.parseInt(result.getStatus().getCode());
        if (result.getMessage() != null) {
          throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
        }
        throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
      }
    } catch (Exception ex) {
      throw new CodedException(ex);
    }
  }

  private byte[] createSignature_ParallelP7(byte[] byteContent, byte[] previousByteContent, String ProfileName) throws CodedException {
    ParallelSignature sig = new ParallelSignature();
    sig.setId(IdGenerator.generateId());
    
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new Profile(ProfileName));
      signTask.setDetached(new DetachedFlag(true));

      ByteContent inBC = new ByteContent();
      inBC.setData(byteContent);
      ByteContent inBCPrev = null;
      if (previousByteContent != null) {
        inBCPrev = new ByteContent();
        inBCPrev.setData(previousByteContent);
      }
      ParallelInputs inputs = new ParallelInputs();
      if (inBCPrev == null) {
        SingleInput in = new SingleInput();
        in.setContent(inBC);

        inputs.setSingleInput(in);
      } else {
        InputWithPrevious in = new InputWithPrevious();
        in.setContent(inBC);
        PreviousSignature inPrevious = new PreviousSignature();
        inPrevious.setContent(inBCPrev);
        in.setPrevious(inPrevious);

        inputs.setInputWithPrevious(in);
      }

      ParallelSettings sigProfile = new ParallelSettings();
      ParallelProfile prof = new ParallelProfile();
      prof.setName(ProfileName);
      sigProfile.setProfile(prof);
      sigProfile.setContent(new ByteContent());
      
      sig.setSettings(sigProfile);
      sig.setInputs(inputs);
      signTask.addParallelSignature(sig);

      TaskList taskList = new TaskList();
      taskList.addSignTask(signTask);
      processTaskList(taskList);
      ParallelSignature recSigs = taskList.getSignTasks()[0].getParallelSignatures()[0];
      Result result = recSigs.getResult();
      int res = Integer.parseInt(result.getStatus().getCode());
      if (res == 0) {
        return taskList.getSignTasks()[0].getParallelSignatures()[0].getOutput().getContent().getData();
      }
      res = Integer.parseInt(result.getStatus().getCode());
      if (result.getMessage() != null) {
        throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());

      }
      throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
    } catch (Exception ex) {
      throw new CodedException(ex);
    }
  }

  private void createCounterSignature(String[] fileName, String[] signFileName, String[] previousFileName, String ProfileName)
      throws CodedException {
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new Profile(ProfileName));
      signTask.setDetached(new DetachedFlag(true));

      for (int i = 0; i < fileName.length; i++) {
        String signatureID = UriUtils.findSignatureValueId(SignatureHelper.getSignatureTree(UriUtils.toUri(fileName[i]),
            taskProcessor.getConfiguration().getProxyProperties()));
        CounterSignature sig = new CounterSignature();
        sig.setId(IdGenerator.generateId());
        ResourceUri inputURI = UriUtils.toUrl(fileName[i]);
        // point the input at the signature being countersigned
        inputURI.setValue(inputURI.getValue() + "" + signatureID);
        ResourceUri sigOutputURI = UriUtils.toUrlWithBase(signFileName[i], ProfileName);
        ResourceUri previousURI = null;
        if ((previousFileName != null) && (previousFileName.length > 0)) {
          previousURI = UriUtils.toUrl(previousFileName[i]);
        }
        if (previousURI != null) {
          PreviousSignature uPrev = new PreviousSignature();
          uPrev.setUri(previousURI);
          sig.setPrevious(uPrev);
        }
        CounterInput in = new CounterInput();
        in.setUri(inputURI);

        CounterProfile prof = new CounterProfile();
        prof.setName(ProfileName);
        CounterSettings sigProfile = new CounterSettings();
        sigProfile.setProfile(prof);
        sigProfile.setUri(sigOutputURI);
        sig.setSettings(sigProfile);
        sig.setInput(in);
        signTask.addCounterSignature(sig);
      }

      TaskList taskList = new TaskList();
      taskList.addSignTask(signTask);
      processTaskList(taskList);
      CounterSignature[] recSigs = taskList.getSignTasks()[0].getCounterSignatures();
      for (int i = 0; i < recSigs.length; i++) {
        Result result = recSigs[i].getResult();
        int res = Integer.parseInt(result.getStatus().getCode());
        if (res == 0) {
          continue;
        }
        res = Integer.parseInt(result.getStatus().getCode());
        if (result.getMessage() != null) {
          throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
        }
        throw new CodedException(result.getStatus().getDescription(), res, result.getMessage().getText());
      }
    } catch (Exception ex) {
      throw new CodedException(ex);
    }
  }

  public byte[] createSignature_PKCS7(byte[] byteContent, boolean detachedSig) throws CodedException {
    return createSignature(byteContent, detachedSig, profileNames[1]);
  }

  public byte[] createSignature_PKCS7_Time(byte[] byteContent, boolean detachedSig) throws CodedException {
    return createSignature(byteContent, detachedSig, profileNames[4]);
  }

  public void createSignature_PKCS7(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[1]);
  }

  public void createSignature_PKCS7_Time(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[4]);
  }

  public void createSignature_PKCS7(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[1]);
  }

  public void createSignature_PKCS7_Time(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[4]);
  }

  public byte[] createSignature_XAdES_BES(byte[] byteContent, boolean detachedSig) throws CodedException {
    createSignature(byteContent, detachedSig, profileNames[2]);
    return null;
  }

  public byte[] createSignature_XAdES_T(byte[] byteContent, boolean detachedSig) throws CodedException {
    createSignature(byteContent, detachedSig, profileNames[0]);
    return null;
  }

  public byte[] createSignature_XAdES_C(byte[] byteContent, boolean detachedSig) throws CodedException {
    createSignature(byteContent, detachedSig, profileNames[5]);
    return null;
  }

  public byte[] createSignature_XAdES_A(byte[] byteContent, boolean detachedSig) throws CodedException {
    createSignature(byteContent, detachedSig, profileNames[3]);
    return null;
  }

  public void createSignature_XAdES_BES(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[2]);
  }

  public void createSignature_XAdES_T(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[0]);
  }

  public void createSignature_XAdES_C(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[5]);
  }

  public void createSignature_XAdES_A(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[3]);
  }

  public void createSignature_XAdES_BES(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[2]);
  }

  public void createSignature_XAdES_T(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[0]);
  }

  public void createSignature_XAdES_C(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[5]);
  }

  public void createSignature_XAdES_A(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[3]);
  }

  public byte[] createSignature_PKCS7_Parallel(byte[] byteContent, byte[] previousByteContent) throws CodedException {
    return createSignature_ParallelP7(byteContent, previousByteContent, profileNames[1]);
  }

  public void createSignature_PKCS7_Parallel(String fileName, String signFileName, String previousFileName) throws CodedException {
    createSignature_ParallelP7(new String[] { fileName }, new String[] { signFileName },
        previousFileName != null ? previousFileName.length() > 0 ? new String[] { previousFileName } : null : null, profileNames[1]);
  }

  public void createSignature_PKCS7_Parallel(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createSignature_ParallelP7(fileName, signFileName, previousFileName, profileNames[1]);
  }

  public void createSignature_PKCS7_Time_Parallel(String fileName, String signFileName, String previousFileName) throws CodedException {
    createSignature_ParallelP7(new String[] { fileName }, new String[] { signFileName },
        previousFileName != null ? previousFileName.length() > 0 ? new String[] { previousFileName } : null : null, profileNames[4]);
  }

  public void createSignature_PKCS7_Parallel_Time(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createSignature_ParallelP7(fileName, signFileName, previousFileName, profileNames[4]);
  }

  public byte[] createSignature_PKCS7_Parallel_Time(byte[] byteContent, byte[] previousByteContent) throws CodedException {
    return createSignature_ParallelP7(byteContent, previousByteContent, profileNames[4]);
  }

  public void createCounterSignature_XAdES_BES(String fileName, String signFileName, String previousFileName) throws CodedException {
    createCounterSignature(new String[] { fileName }, new String[] { signFileName }, previousFileName != null ? new String[] { previousFileName } : null,
        profileNames[2]);
  }

  public void createCounterSignature_XAdES_T(String fileName, String signFileName, String previousFileName) throws CodedException {
    createCounterSignature(new String[] { fileName }, new String[] { signFileName }, previousFileName != null ? new String[] { previousFileName } : null,
        profileNames[0]);
  }

  public void createCounterSignature_XAdES_C(String fileName, String signFileName, String previousFileName) throws CodedException {
    createCounterSignature(new String[] { fileName }, new String[] { signFileName }, previousFileName != null ? new String[] { previousFileName } : null,
        profileNames[5]);
  }

  public void createCounterSignature_XAdES_A(String fileName, String signFileName, String previousFileName) throws CodedException {
    createCounterSignature(new String[] { fileName }, new String[] { signFileName }, previousFileName != null ? new String[] { previousFileName } : null,
        profileNames[3]);
  }

  public void createCounterSignature_XAdES_BES(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createCounterSignature(fileName, signFileName, previousFileName, profileNames[2]);
  }

  public void createCounterSignature_XAdES_T(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createCounterSignature(fileName, signFileName, previousFileName, profileNames[0]);
  }

  public void createCounterSignature_XAdES_C(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createCounterSignature(fileName, signFileName, previousFileName, profileNames[5]);
  }

  public void createCounterSignature_XAdES_A(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createCounterSignature(fileName, signFileName, previousFileName, profileNames[3]);
  }
}
