/*
 * Callback that receives a parsed bean from RequestController, whether the request succeeded or
 * failed.
 */
package com.talmevan.zes.net;

import com.talmevan.zes.beans.BaseBean;

public interface NetResult {
    void onResult(BaseBean bean);
}
