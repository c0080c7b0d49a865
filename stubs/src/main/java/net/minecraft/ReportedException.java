// Stand-in for Minecraft's ReportedException: an error carrying a crash report (here its cause)
package net.minecraft;

public class ReportedException extends RuntimeException {
    public ReportedException() {}

    public ReportedException(Throwable cause) { super(cause); }
}
