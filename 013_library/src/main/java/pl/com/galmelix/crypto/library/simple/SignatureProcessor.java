/*
 * Builds signing task lists for a TaskProcessor and turns each item's result into either a return
 * value or a CodedException. Each public signing method picks a profile name from profileNames by
 * index and delegates to one of five private builders: plain signatures from bytes or files,
 * parallel signatures from bytes or files, and countersignatures from files. Every builder wraps
 * its requests in one SignTask inside a TaskList and passes it to processTaskList. It then reads
 * the same TaskList back, treating status code 0 as success. processTaskList picks the windowed or
 * windowless path from displayWindow and the passwords set beforehand, and overwrites those
 * passwords once processing returns.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.signing.CodedException;
import pl.com.galmelix.crypto.library.signing.UriUtils;
import pl.com.galmelix.crypto.library.signing2.PasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.BooleanValue;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.OutputDocument;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.PreviousSignature;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.counter.CounterInput;
import pl.com.galmelix.xml.model.counter.CounterProfile;
import pl.com.galmelix.xml.model.counter.CounterSettings;
import pl.com.galmelix.xml.model.counter.CounterSignature;
import pl.com.galmelix.xml.model.parallel.InputWithPrevious;
import pl.com.galmelix.xml.model.parallel.ParallelInputs;
import pl.com.galmelix.xml.model.parallel.ParallelProfile;
import pl.com.galmelix.xml.model.parallel.ParallelSettings;
import pl.com.galmelix.xml.model.parallel.ParallelSignature;
import pl.com.galmelix.xml.model.parallel.SingleInput;

public class SignatureProcessor {

  /**
   * Defaults to true, so unless setDisplayWindow(false) is called, processTaskList takes the
   * windowed path and never looks at the stored passwords.
   */
  private boolean displayWindow = true;

  /**
   * Empty by default. A non-empty value makes windowless processing build a PasswordHandler
   * instead of a DefaultPasswordHandler. processTaskList overwrites its characters after each run.
   */
  private char[] sigPassword = new char[0];

  /**
   * Read only in windowless mode, and only when sigPassword is also non-empty; set on its own it
   * has no effect on the handler chosen.
   */
  private char[] tssPassword = new char[0];

  private TaskProcessor taskProcessor;

  /**
   * Profile names looked up by index in the public wrappers: 0 for the XAdES_T methods, 1 for
   * PKCS7 and PKCS7 parallel, 2 for XAdES_BES, 3 for XAdES_A, 4 for the timestamped PKCS7 methods
   * and 5 for XAdES_C.
   */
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
    // Copies into a fresh array owned by this object, so the overwrite in processTaskList touches
    // only the copy and leaves the caller's array as it was. A null argument fails with
    // NullPointerException on length.
    tssPassword = new char[TssPassword.length];
    for (int i = 0; i < TssPassword.length; i++) {
      tssPassword[i] = TssPassword[i];
    }
  }

  void setSigPassword(char[] SigPassword) {
    // Same copying rule as setTssPassword; the copy is what processTaskList later overwrites.
    sigPassword = new char[SigPassword.length];
    for (int i = 0; i < SigPassword.length; i++) {
      sigPassword[i] = SigPassword[i];
    }
  }

  boolean isDisplayWindow() {
    return displayWindow;
  }

  public SignatureProcessor(String libFilePath) throws Exception {
    // Any failure while building the TaskProcessor from libFilePath propagates out of the
    // constructor, so a constructed instance always has a processor.
    taskProcessor = new TaskProcessor(libFilePath);
  }

  /**
   * Runs the task list through the processor, which writes each item's result back into the same
   * TaskList objects; callers read outcomes from taskList after this returns.
   */
  private void processTaskList(TaskList taskList) throws Exception {
    // The password overwrite at the end runs only when processing returns normally; an exception
    // from either processing call skips it.
    if (isDisplayWindow()) {
      taskProcessor.doTaskList(taskList);
    } else {
      IPasswordHandler handler;
      // Handler choice by example: sig "abc" with empty tss gives PasswordHandler(sig); sig "abc"
      // with tss "xyz" gives the two-argument form; empty sig with tss "xyz" falls through to
      // DefaultPasswordHandler and the tss password is not passed on.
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
    // The arrays keep their length after this loop; only their characters change.
    for (int i = 0; i < tssPassword.length; i++) {
      tssPassword[i] = '\u00ff';
    }
  }

  /**
   * Signs an in-memory byte array with one SignRequest. It returns the bytes the processor writes
   * into the output BinaryData when the status code is 0, and throws CodedException otherwise.
   */
  private byte[] createSignature(byte[] byteContent, boolean detachedSig, String profileName) throws CodedException {
    SignRequest sig = new SignRequest();
    // Each request gets a fresh id from XmlUtils.newId().
    sig.setId(XmlUtils.newId());
    BinaryData inBC = new BinaryData();
    try {
      inBC.setBytes(byteContent);
      // Empty output container; after processing, the signed bytes are read back from it through
      // the task list.
      BinaryData outBC = new BinaryData();
      InputDocument in = new InputDocument();
      in.setData(inBC);
      OutputDocument out = new OutputDocument();
      out.setData(outBC);
      sig.setInput(in);
      sig.setOutput(out);

      SignTask signTask = new SignTask();
      signTask.setProfile(new TextValue(profileName));
      signTask.setFlag(new BooleanValue(detachedSig));
      signTask.addSignature(sig);

      TaskList taskList = new TaskList();
      taskList.setTask(signTask);
      processTaskList(taskList);
      // Index 0 is valid because exactly one task holding exactly one request was added above.
      SignRequest recSig = taskList.getTasks()[0].getSignatures()[0];
      ItemResult result = recSig.getResult();
      // The status code is a string parsed as an int: "0" returns the output bytes, "5" throws
      // CodedException with code 5, and a non-numeric code throws NumberFormatException, which the
      // catch below wraps.
      int res = Integer.parseInt(result.getStatus().getCode());
      if (res == 0) {
        return taskList.getTasks()[0].getSignatures()[0].getOutput().getData().getBytes();
      }
      res = Integer.parseInt(result.getStatus().getCode());
      // When the result carries a message, its text is added as the exception's third argument;
      // otherwise only the status message and code are used.
      if (result.getMessage() != null) {
        throw new CodedException(result.getStatus().getMessage(), res, result.getMessage().getMessage());
      }
      throw new CodedException(result.getStatus().getMessage(), res);
    } catch (Exception ex) {
      // Callers only ever see CodedException: one thrown here passes through unchanged, and any
      // other exception, including runtime ones from parsing or null results, is wrapped.
      throw ex instanceof CodedException ? (CodedException) ex : new CodedException(ex);
    }
  }

  /**
   * Signs files into output files, one SignRequest per index. signFileName must have at least as
   * many entries as fileName, or the ArrayIndexOutOfBoundsException is wrapped into a
   * CodedException before anything is processed. Nothing is returned on success.
   */
  private void createSignature(String[] fileName, String[] signFileName, boolean detachedSig, String profileName) throws CodedException {
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new TextValue(profileName));
      signTask.setFlag(new BooleanValue(detachedSig));
      for (int i = 0; i < fileName.length; i++) {
        InputUri inputURI = UriUtils.toUrl(fileName[i]);
        // The output location is built by UriUtils.toUrlWithBase with the profile name as its
        // second argument, while the input uses plain toUrl.
        InputUri sigOutputURI = UriUtils.toUrlWithBase(signFileName[i], profileName);

        InputDocument in = new InputDocument();
        in.setInputUri(inputURI);
        OutputDocument out = new OutputDocument();
        out.setUri(sigOutputURI);

        SignRequest sig = new SignRequest();
        sig.setId(XmlUtils.newId());
        sig.setInput(in);
        sig.setOutput(out);
        signTask.addSignature(sig);
      }
      TaskList taskList = new TaskList();
      taskList.setTask(signTask);
      processTaskList(taskList);
      SignRequest[] recSigs = taskList.getTasks()[0].getSignatures();
      // Results are checked in order and the first non-zero status throws. Items already processed
      // before it are not rolled back, and results after it are not examined.
      for (int i = 0; i < recSigs.length; i++) {
        ItemResult result = recSigs[i].getResult();
        int res = Integer.parseInt(result.getStatus().getCode());
        if (res == 0) {
          continue;
        }
        res = Integer.parseInt(result.getStatus().getCode());
        if (result.getMessage() != null) {
          throw new CodedException(result.getStatus().getMessage(), res, result.getMessage().getMessage());
        }
        throw new CodedException(result.getStatus().getMessage(), res);
      }
    } catch (Exception ex) {
      throw ex instanceof CodedException ? (CodedException) ex : new CodedException(ex);
    }
  }

  /**
   * Builds one ParallelSignature per input file, with the task flag fixed to true. If
   * previousFileName is non-null and non-empty, it must have an entry for every index of fileName,
   * and each input is then paired with that previous signature file.
   */
  private void createSignature_ParallelP7(String[] fileName, String[] signFileName, String[] previousFileName, String ProfileName)
      throws CodedException {
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new TextValue(ProfileName));
      signTask.setFlag(new BooleanValue(true));

      for (int i = 0; i < fileName.length; i++) {
        InputUri inputURI = UriUtils.toUrl(fileName[i]);
        InputUri sigOutputURI = UriUtils.toUrlWithBase(signFileName[i], ProfileName);
        InputUri previousURI = null;
        // Both null and a zero-length array mean no previous signature for any item; otherwise
        // previousFileName[i] is read for every i.
        if ((previousFileName != null) && (previousFileName.length > 0)) {
          previousURI = UriUtils.toUrl(previousFileName[i]);
        }
        ParallelInputs inputs = new ParallelInputs();
        // Exactly one of setSingleInput or setInputWithPrevious is called per item, depending on
        // whether a previous signature exists.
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

        // The output URI goes into the settings rather than into an OutputDocument as in the plain
        // builders.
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
      taskList.setTask(signTask);
      processTaskList(taskList);
      // Outcomes are read from getParallelSignatures(), the same list the requests were added to
      // with addParallelSignature.
      ParallelSignature[] recSigs = taskList.getTasks()[0].getParallelSignatures();
      for (int i = 0; i < recSigs.length; i++) {
        ItemResult result = recSigs[i].getResult();
        int res = Integer.parseInt(result.getStatus().getCode());
        if (res == 0) {
          continue;
        }
        res = Integer.parseInt(result.getStatus().getCode());
        if (result.getMessage() != null) {
          throw new CodedException(result.getStatus().getMessage(), res, result.getMessage().getMessage());
        }
        throw new CodedException(result.getStatus().getMessage(), res);
      }
    } catch (Exception ex) {
      throw ex instanceof CodedException ? (CodedException) ex : new CodedException(ex);
    }
  }

  /**
   * In-memory parallel signing. The content is signed alone when previousByteContent is null, or
   * together with the previous signature bytes otherwise. The produced bytes are returned from the
   * settings' content on status 0.
   */
  private byte[] createSignature_ParallelP7(byte[] byteContent, byte[] previousByteContent, String ProfileName) throws CodedException {
    ParallelSignature sig = new ParallelSignature();
    // The id is assigned outside the try block, before any other request setup.
    sig.setId(XmlUtils.newId());
    
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new TextValue(ProfileName));
      signTask.setFlag(new BooleanValue(true));

      BinaryData inBC = new BinaryData();
      inBC.setBytes(byteContent);
      BinaryData inBCPrev = null;
      // Only null selects the single-input path; a zero-length array still takes the
      // previous-signature path with empty bytes.
      if (previousByteContent != null) {
        inBCPrev = new BinaryData();
        inBCPrev.setBytes(previousByteContent);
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
      // An empty BinaryData gives the processor a slot for the result, read back from
      // getSettings().getContent() after processing.
      sigProfile.setContent(new BinaryData());
      
      sig.setSettings(sigProfile);
      sig.setInputs(inputs);
      signTask.addParallelSignature(sig);

      TaskList taskList = new TaskList();
      taskList.setTask(signTask);
      processTaskList(taskList);
      // Index 0 is valid because exactly one parallel signature was added to the single task.
      ParallelSignature recSigs = taskList.getTasks()[0].getParallelSignatures()[0];
      ItemResult result = recSigs.getResult();
      int res = Integer.parseInt(result.getStatus().getCode());
      if (res == 0) {
        return taskList.getTasks()[0].getParallelSignatures()[0].getSettings().getContent().getBytes();
      }
      res = Integer.parseInt(result.getStatus().getCode());
      if (result.getMessage() != null) {
        throw new CodedException(result.getStatus().getMessage(), res, result.getMessage().getMessage());

      }
      throw new CodedException(result.getStatus().getMessage(), res);
    } catch (Exception ex) {
      throw ex instanceof CodedException ? (CodedException) ex : new CodedException(ex);
    }
  }

  /**
   * Countersigns existing signature files, one CounterSignature per index, with the task flag
   * fixed to true. Each input file is parsed to find the signature value to countersign.
   * previousFileName follows the same null, empty and length rules as in the parallel builder.
   */
  private void createCounterSignature(String[] fileName, String[] signFileName, String[] previousFileName, String ProfileName)
      throws CodedException {
    try {
      SignTask signTask = new SignTask();
      signTask.setProfile(new TextValue(ProfileName));
      signTask.setFlag(new BooleanValue(true));

      for (int i = 0; i < fileName.length; i++) {
        // Reads the signature tree of the input file, using the proxy properties from the
        // processor's settings, and extracts the signature value id; this needs the input file to
        // be reachable and parseable before any task is run.
        String signatureID = UriUtils.findSignatureValueId(SignatureHelper.getSignatureTree(UriUtils.toUri(fileName[i]),
            taskProcessor.getSettings().getProxyProperties()));
        CounterSignature sig = new CounterSignature();
        sig.setId(XmlUtils.newId());
        InputUri inputURI = UriUtils.toUrl(fileName[i]);
        // point the input at the signature being countersigned
        inputURI.setValue(inputURI.getValue() + "" + signatureID);
        InputUri sigOutputURI = UriUtils.toUrlWithBase(signFileName[i], ProfileName);
        InputUri previousURI = null;
        if ((previousFileName != null) && (previousFileName.length > 0)) {
          previousURI = UriUtils.toUrl(previousFileName[i]);
        }
        // Unlike the parallel builder, the previous signature is attached to the CounterSignature
        // itself, not to its input.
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
      taskList.setTask(signTask);
      processTaskList(taskList);
      // Outcomes are read from getCounterSignatures(), matching addCounterSignature above; the
      // first non-zero status throws.
      CounterSignature[] recSigs = taskList.getTasks()[0].getCounterSignatures();
      for (int i = 0; i < recSigs.length; i++) {
        ItemResult result = recSigs[i].getResult();
        int res = Integer.parseInt(result.getStatus().getCode());
        if (res == 0) {
          continue;
        }
        res = Integer.parseInt(result.getStatus().getCode());
        if (result.getMessage() != null) {
          throw new CodedException(result.getStatus().getMessage(), res, result.getMessage().getMessage());
        }
        throw new CodedException(result.getStatus().getMessage(), res);
      }
    } catch (Exception ex) {
      throw ex instanceof CodedException ? (CodedException) ex : new CodedException(ex);
    }
  }

  public byte[] createSignature_PKCS7(byte[] byteContent, boolean detachedSig) throws CodedException {
    // PKCS7 from bytes uses profile index 1 and returns the signed bytes from the plain builder.
    return createSignature(byteContent, detachedSig, profileNames[1]);
  }

  public byte[] createSignature_PKCS7_Time(byte[] byteContent, boolean detachedSig) throws CodedException {
    return createSignature(byteContent, detachedSig, profileNames[4]);
  }

  public void createSignature_PKCS7(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    // The single-file form wraps both names into one-element arrays, so it follows the same path
    // and error handling as the array form.
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[1]);
  }

  public void createSignature_PKCS7_Time(String fileName, String signFileName, boolean detachedSig) throws CodedException {
    createSignature(new String[] { fileName }, new String[] { signFileName }, detachedSig, profileNames[4]);
  }

  public void createSignature_PKCS7(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    // The arrays pass straight through; length rules are those of the file-based builder.
    createSignature(fileName, signFileName, detachedSig, profileNames[1]);
  }

  public void createSignature_PKCS7_Time(String[] fileName, String[] signFileName, boolean detachedSig) throws CodedException {
    createSignature(fileName, signFileName, detachedSig, profileNames[4]);
  }

  /**
   * Signs the bytes with profile index 2 through the in-memory builder; a failed status still
   * surfaces as CodedException.
   */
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

  /**
   * The XAdES file methods differ from the PKCS7 ones only in the profile index: 2, 0, 5 and 3 for
   * BES, T, C and A.
   */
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
    // A null previousByteContent signs the content alone; any non-null array, even an empty one,
    // is treated as a previous signature.
    return createSignature_ParallelP7(byteContent, previousByteContent, profileNames[1]);
  }

  public void createSignature_PKCS7_Parallel(String fileName, String signFileName, String previousFileName) throws CodedException {
    // Maps both null and "" to a null array, so the builder signs without a previous signature;
    // "old.p7s" becomes a one-element array.
    createSignature_ParallelP7(new String[] { fileName }, new String[] { signFileName },
        previousFileName != null ? previousFileName.length() > 0 ? new String[] { previousFileName } : null : null, profileNames[1]);
  }

  public void createSignature_PKCS7_Parallel(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    createSignature_ParallelP7(fileName, signFileName, previousFileName, profileNames[1]);
  }

  public void createSignature_PKCS7_Time_Parallel(String fileName, String signFileName, String previousFileName) throws CodedException {
    // Same mapping of null or empty previousFileName as the untimed single-file form, but with
    // profile index 4.
    createSignature_ParallelP7(new String[] { fileName }, new String[] { signFileName },
        previousFileName != null ? previousFileName.length() > 0 ? new String[] { previousFileName } : null : null, profileNames[4]);
  }

  public void createSignature_PKCS7_Parallel_Time(String[] fileName, String[] signFileName, String[] previousFileName) throws CodedException {
    // The array form passes previousFileName unchanged, so null and a zero-length array both mean
    // no previous signatures.
    createSignature_ParallelP7(fileName, signFileName, previousFileName, profileNames[4]);
  }

  public byte[] createSignature_PKCS7_Parallel_Time(byte[] byteContent, byte[] previousByteContent) throws CodedException {
    // The in-memory timed variant differs from createSignature_PKCS7_Parallel(byte[], byte[]) only
    // in using profile index 4.
    return createSignature_ParallelP7(byteContent, previousByteContent, profileNames[4]);
  }

  public void createCounterSignature_XAdES_BES(String fileName, String signFileName, String previousFileName) throws CodedException {
    // Only null is mapped to a null array here; an empty string is still wrapped into a
    // one-element array and passed to UriUtils.toUrl.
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
    // The array forms of the countersignature methods pass every argument through and differ only
    // in the profile index: 2, 0, 5 and 3 for BES, T, C and A.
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
