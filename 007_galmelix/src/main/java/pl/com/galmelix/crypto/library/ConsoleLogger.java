/*
 * Implements the ILogger interface by printing each message, one per line, to standard output.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class ConsoleLogger
implements ILogger
{
public void write(String message)
  {
    System.out.println(message);
  }
}
