/*
 * Holds the outcome of a transfer: a success flag, whether there was nothing to send, and error
 * messages.
 */
package com.welsavio.fmpmobile_android;

public class DataTransferResult {
    public boolean Success = false;
    public boolean NoDataToTransfer = true;
    public String[] Errors;

    public DataTransferResult(String[] errors, boolean noDataToTransfer, boolean success) {
        Errors = errors;
        NoDataToTransfer = noDataToTransfer;
        Success = success;
    }

    /**
     * True only for a success that carried data; success with nothing to send gives false.
     */
    public boolean DataTransferred() {
        return (Success && !NoDataToTransfer);
    }
}
