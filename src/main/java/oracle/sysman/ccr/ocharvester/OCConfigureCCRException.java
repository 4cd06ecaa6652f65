/*
 * Checked exception built from a message, an underlying cause, or both, passed straight to the
 * matching Exception constructor.
 */
package oracle.sysman.ccr.ocharvester;

public class OCConfigureCCRException extends Exception {

    public OCConfigureCCRException(String message, Throwable cause) {
        super(message,cause);
    }


    public OCConfigureCCRException(Throwable cause) {
        super(cause);
    }


    public OCConfigureCCRException(String message) {
        super(message);
    }


}
