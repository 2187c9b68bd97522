/*
 * Walks a verification task object by object and, within each object, signature by signature,
 * exposing the current pair through the getters after each call to next(). Its state is two
 * indexes plus the current object and its cached signature array; both indexes start at -1, which
 * means iteration has not started. The first next() positions on object 0, and later calls advance
 * the signature index, rolling over to the next object when the current one is used up. An object
 * whose signature list is empty is skipped. next() returns false once nothing remains.
 */
package pl.com.galmelix.szafir.ui.tasks.verification;

import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Iterator po elementach podpisanych zadania weryfikacji.
 */
public class VerificationTaskIterator {

  private VerificationTask task = null;
  /**
   * Stays -1 until the first next(), which getObjectIndex reports as an inactive iterator; the
   * same holds for signatureIndex.
   */
  private int objectIndex = -1;
  private int signatureIndex = -1;
  private VerificationTaskObject taskObject = null;
  private VerificationTaskObjectSignature[] objectSignatureList = null;
  private VerificationTaskObjectSignature objectSignature = null;

  public VerificationTaskIterator(VerificationTask task) {
    ParameterValidator.assertNotNull("task", task);
    this.task = task;
  }

  public VerificationTaskObject getTaskObject() {
    return taskObject;
  }

  public VerificationTaskObjectSignature getObjectSignature() {
    return objectSignature;
  }

  public boolean next() {
    boolean result = false;
    boolean emptyFile = false;
    // A negative index means next() has not been called yet, so this branch starts at the first
    // object instead of advancing.
    if (objectIndex < 0 || signatureIndex < 0) {
      objectIndex = 0;
      signatureIndex = 0;
      taskObject = task.getObject(objectIndex);
      objectSignatureList = taskObject.getObjectSignatureList(true);
      if (signatureIndex < objectSignatureList.length) {
        objectSignature = objectSignatureList[signatureIndex];
        result = true;
      } else {
        emptyFile = true;
      }
    } else if (objectIndex < task.getObjectCount() - 1 || (objectIndex == task.getObjectCount() - 1 && signatureIndex < objectSignatureList.length - 1)) {
      if (signatureIndex < objectSignatureList.length - 1) {
        signatureIndex++;
        objectSignature = objectSignatureList[signatureIndex];
        result = true;
      } else {
        objectIndex++;
        signatureIndex = 0;
        taskObject = task.getObject(objectIndex);
        objectSignatureList = taskObject.getObjectSignatureList(true);
        if (signatureIndex < objectSignatureList.length) {
          objectSignature = objectSignatureList[signatureIndex];
          result = true;
        } else {
          emptyFile = true;
        }
      }
    }
    // Keeps moving to the next object until one has at least one signature or the index passes the
    // count. Example: objects with 0, 0 and 2 signatures end at (2,0) with true. When every
    // remaining object is empty, objectIndex ends equal to the count, and any later call returns
    // false.
    if (emptyFile) {
      do {
        objectIndex++;
        signatureIndex = 0;
        if (objectIndex >= task.getObjectCount()) {
          break;
        }
        taskObject = task.getObject(objectIndex);
        objectSignatureList = taskObject.getObjectSignatureList(true);
        if (signatureIndex < objectSignatureList.length) {
          objectSignature = objectSignatureList[signatureIndex];
          result = true;
        }
      } while (!result);
    }
    return result;
  }

  /**
   * Zwraca liczbę elementów w zadaniu weryfikacji.
   */
  public int getObjectCount() {
    return task.getObjectCount();
  }

  /**
   * Zwraca indeks bieżącego elementu.
   *
   * @return poczynając od 0 lub wartość -1, która oznacza, że iterator nie jest aktywny
   */
  public int getObjectIndex() {
    return objectIndex;
  }

  /**
   * Zwraca liczbę podpisów elementu, na którym ustawiony jest iterator.
   *
   * @return dla nieaktywnego iteratora wartość -1
   */
  public int getSignatureCount() {
    // The cached array of the current object, which stays null until the first next().
    if (objectSignatureList != null) {
      return objectSignatureList.length;
    }
    return -1;
  }

  /**
   * Zwraca indeks podpisu bieżącego elementu.
   *
   * @return poczynając od 0 lub wartość -1, która oznacza, że iterator nie jest aktywny
   */
  public int getSignatureIndex() {
    return signatureIndex;
  }
}
