// Stand-in for Netty's DecoderException: a message could not be decoded.
package io.netty.handler.codec;

public class DecoderException extends RuntimeException {
    public DecoderException() {}

    public DecoderException(String message) { super(message); }

    public DecoderException(Throwable cause) { super(cause); }

    public DecoderException(String message, Throwable cause) { super(message, cause); }
}
