/*
 * A checked exception that carries only a message and adds nothing to Exception.
 */
package net.zenviza;

/**
 * 应用内部的异常（如控件的参数不符），不是接口调用的错误。
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
