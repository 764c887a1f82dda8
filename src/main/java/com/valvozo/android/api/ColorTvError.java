package com.valvozo.android.api;

/**
 * Reason a placement failed to load.
 */
public class ColorTvError {

    private final ErrorCode errorCode;
    private final String errorMessage;

    public ColorTvError(ErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The numbers are the server's "errorCode" values.
     */
    public enum ErrorCode {
        NO_ADS(1),
        NETWORK_ERROR(2),
        INTERNAL_SERVER_ERROR(3),
        INTERNAL_SDK_ERROR(4);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * A code the SDK does not know is reported as INTERNAL_SERVER_ERROR.
         */
        public static ErrorCode fromCode(int code) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return INTERNAL_SERVER_ERROR;
        }
    }
}
