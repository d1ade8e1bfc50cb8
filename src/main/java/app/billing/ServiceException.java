package app.billing;

/**
 * A failed step of the billing flow, carrying the library's result code.
 */
public class ServiceException extends RuntimeException {
    public final int errorCode;

    public ServiceException(int errorCode) {
        super("billing error " + errorCode);
        this.errorCode = errorCode;
    }
}
