/*
 * Checked exception holding a message, integer code and detail in its own fields, with getMessage
 * overridden to return the stored message rather than the superclass one.
 */
package pl.com.galmelix.crypto.library.signing;

public class CodedException extends Exception
{
	private static final long serialVersionUID = -2869533447060650341L;
	/**
	 * Unset fields keep an empty message, code 0 and an empty detail; wrapping another exception
	 * copies only its message.
	 */
	private String message = "";
	private int code = 0;
	
	private String detail = "";

	public CodedException(String message, int code, String detail)
	{
		super();
		
		this.message = message;
		this.code = code;
		this.detail = detail;
	}
	
	public CodedException(String message, int code)
	{
		super();
		
		this.message = message;
		this.code = code;
	}
	
	public CodedException() {
		super();
	}
	
	public CodedException(Exception e) {
		super();
		this.message = e.getMessage();
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	public String getDetail()
	{
		return this.detail;
	}	
}
