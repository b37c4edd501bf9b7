/*
 * Holds an empty callback interface that extends the xUtils Callback.
 */
package com.example.insai.inteface;

import org.xutils.common.Callback;

class MyCacheCallBack implements Callback {
    /**
     * 带泛型的网络请求
     *
     */
    public interface myCommonCallback<String> extends Callback {
    }
}
