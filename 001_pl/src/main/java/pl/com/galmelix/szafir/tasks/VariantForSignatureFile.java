/*
 * Three named variants, with no fields or behavior beyond the constants.
 */
package pl.com.galmelix.szafir.tasks;

public enum VariantForSignatureFile {
    MultipleSignature, CounterSignature, SignFile
}
