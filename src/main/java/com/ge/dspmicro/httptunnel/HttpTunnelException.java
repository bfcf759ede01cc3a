package com.ge.dspmicro.httptunnel;

/**
 * The <code>HttpTunnelException</code> class serves as the root exception for
 * all the exeptions defined by the program. It is a <code>RuntimeException</code> which makes
 * it an unchecked exception.
 */
public class HttpTunnelException extends RuntimeException {

    /**
     * Fixed serial version, so serialized instances stay readable as long as the class fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of <code>HttpTunnelException</code> without detail message.
     */
    public HttpTunnelException() {
    }


    /**
     * Constructs an instance of <code>HttpTunnelException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public HttpTunnelException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>HttpTunnelException</code> with the specified detail message 
     * and the root cause. 
     * @param msg the detail message.
     * @param  err - underlying exception
     */
    public HttpTunnelException(String msg, Throwable err) {
        // Keeps the underlying cause, which callers can still reach through getCause alongside
        // this message.
        super(msg, err);
    }

    /**
     * Constructs an instance of <code>HttpTunnelException</code> with an underlying cause exception.
     * @param  err - underlying exception
     */
    public HttpTunnelException(Throwable err) {
        super(err);
    }
}
