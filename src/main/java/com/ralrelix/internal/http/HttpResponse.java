package com.ralrelix.internal.http;

public final class HttpResponse {
    /**
     * The response body, set when the request succeeded.
     */
    public byte[] body;
    /**
     * The HTTP status code for the request (e.g., 200 for success).
     */
    public int status;
    /**
     * The error message, or null if the request succeeded.
     */
    public String errorMessage;
    /**
     * True if the request was successful (e.g., status code is 200).
     */
    public boolean successful;

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Successful: ").append(this.successful).append("  Status: ").append(this.status).append("   Error Message: ").append(this.errorMessage).append("  BodyLength: ");
        sb.append(this.body == null ? "(null)" : Integer.valueOf(this.body.length));
        return sb.toString();
    }
}
