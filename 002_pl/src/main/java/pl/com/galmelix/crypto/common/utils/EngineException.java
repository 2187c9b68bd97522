package pl.com.galmelix.crypto.common.utils;

public class EngineException extends java.lang.Exception
{

    private static final long serialVersionUID = 5798821575359382402L;

    /**
    * Costruttore dell'eccezione.
    *
    * @param codice Il codice numerico del messaggio
    * @param message Il messaggio
    */
    public EngineException(int codice, String message) 
    {
        super(message);
        this.code =codice;
    }
    
    /**
    * Costruttore dell'eccezione.
    *
    * @param message Il messaggio
    * @param codice Il codice numerico del messaggio
    */
    public EngineException(String message, int codice) 
    {
        super(message);
        this.code =codice;
    }

    /**
    * Riceve il Codice dell'eccezione.
    *
    *@return il Codice dell'eccezione
    */    
    public int getCode()
    {
        return this.code;
    }
       
    /**
    * Costruttore dell'eccezione con il messaggio d'erore
    *
    * @param message Il messaggio
    */
    public EngineException(String message)
    {
        super(message);
    }
    
 
    /**
    * Costruttore dell'eccezione con la causa
    *
    * @param message Il messaggio
    * @param cause Eccezione
    */
    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
    
    private int code;
    private static int state=0;
    

static 
{
     if(EngineException.getState() != 0){
         EngineException.setState(111);
     }
}

public static void setState(int st){
    EngineException.state = st;
}
public static int getState(){
    return EngineException.state;
}
// 31 finché lo stato è 0, altrimenti 0
public static int computeFlag(){
    return EngineException.getState() == 0 ? 31 : 0;
}
}
