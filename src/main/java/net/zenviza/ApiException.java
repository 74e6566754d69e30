/*
 * A checked exception for failed calls that always carries an error code and may also carry a text
 * for the user. Each constructor sets the code; only the two-string constructor or setErrorDescr
 * sets the description.
 */
package net.zenviza;

/**
 * 接口调用异常：errorCode是服务端的resultCode或本地的错误码（如"3"参数错误、"1102"请求失败），
 * errorDescr是给用户看的描述，可能为空。
 */
public class ApiException extends Exception {

    private final String errorCode;
    private String errorDescr;

    public ApiException(String errorCode) {
        // The message is the code itself, so getMessage shows it, while errorDescr stays null.
        super(errorCode);
        this.errorCode = errorCode;
    }

    public ApiException(String errorCode, String errorDescr) {
        // The message is the description.
        super(errorDescr);
        this.errorCode = errorCode;
        this.errorDescr = errorDescr;
    }

    public ApiException(String errorCode, Throwable cause) {
        // The message comes from the cause, and errorDescr stays null until setErrorDescr.
        super(cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescr() {
        return errorDescr;
    }

    public void setErrorDescr(String errorDescr) {
        this.errorDescr = errorDescr;
    }
}
