// Stand-in for Minecraft's ReportedException: an error carrying a crash report
package net.minecraft;

public class ReportedException extends RuntimeException {
}
