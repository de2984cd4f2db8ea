// Stand-in for the QQ open SDK's UiError (com.tencent.tauth): the error a share ended with.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
