/*
 * Callback that receives a Facebook user info bean.
 */
package com.brimerex.haogames.sdk.callback;

import com.brimerex.haogames.sdk.bean.FaceBookUserInfoBean;

public interface OnFaceBookUserInfoCallback {
    void getInfo(FaceBookUserInfoBean data);
}
