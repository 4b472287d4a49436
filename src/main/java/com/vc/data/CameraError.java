package com.vc.data;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A camera failure as text: where it happened, a message and the stack trace of the exception.
 */
public class CameraError {
    private final String where;
    private String errorText;
    private String exceptionStackTrace;

    public CameraError(String where) {
        this.where = where;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setExceptionStackTrace(String exceptionStackTrace) {
        this.exceptionStackTrace = exceptionStackTrace;
    }

    public static String getExceptionStackTrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * "where: text\nstack trace\n", the parts that were not set left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(where).append(':');
        if (errorText != null) {
            sb.append(' ').append(errorText);
        }
        sb.append('\n');
        if (exceptionStackTrace != null) {
            sb.append(exceptionStackTrace).append('\n');
        }
        return sb.toString();
    }
}
