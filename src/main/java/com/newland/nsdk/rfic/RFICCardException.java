/*
 * Carries a status code, a message and an inner error code for card operations. getMessage()
 * returns the message field rather than the one stored in Throwable.
 */
package com.newland.nsdk.rfic;

public class RFICCardException extends Exception {
    public int code = RFICErrorCode.ERROR;
    public String message = "RF IC card error";

    public int innerError = RFICErrorCode.ERROR;

    /**
     * Repeats the field defaults explicitly, so code and innerError are ERROR and the message is
     * the generic text.
     */
    public RFICCardException(){
        super();
        this.code = RFICErrorCode.ERROR;
        this.message = "RF IC card error";
        this.innerError = RFICErrorCode.ERROR;
    }

    public RFICCardException(int code,String message){
        super(message);
        this.code = code;
        this.message = message;
    }

    public RFICCardException(int code, String message, int innerError){
        super(message);
        this.code = code;
        this.message = message;
        this.innerError = innerError;
    }

    /**
     * innerError keeps its default of ERROR here, as it does in every constructor that does not
     * take it as a parameter.
     */
    public RFICCardException(int code,String message,Throwable cause){
        super(message,cause);
        this.code = code;
        this.message = message;
    }

    public RFICCardException(int code, String message, int innerError, Throwable cause){
        super(message, cause);
        this.code = code;
        this.message = message;
        this.innerError = innerError;
    }

    public RFICCardException(String message){
        super(message);
        this.message = message;
    }

    /**
     * getMessage() still returns the generic default text here, not the message of the cause.
     */
    public RFICCardException(Throwable cause){
        super(cause);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
