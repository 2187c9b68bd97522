/*
 * Declares an empty class with no fields, methods or explicit constructors.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

public class SignatureTaskDialog
{
}
