/* Stand-in for the Tencent Open SDK's callback (com.tencent.tauth.IUiListener). */
package com.tencent.tauth;

public interface IUiListener {
    /** response: the answer as a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
