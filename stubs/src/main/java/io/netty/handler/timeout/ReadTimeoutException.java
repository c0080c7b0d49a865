// Stand-in for Netty's ReadTimeoutException: nothing was read within the timeout.
package io.netty.handler.timeout;

public final class ReadTimeoutException extends RuntimeException {
    public static final ReadTimeoutException INSTANCE = new ReadTimeoutException();

    public ReadTimeoutException() {
        super("read timed out");
    }
}
