package com.example.insai.step.config;

/**
 * description: 常量
 */
public class Constant {

    /**
     * Message codes shared by client and service; values must stay distinct so each side can tell
     * message kinds apart.
     */
    public static final int MSG_FROM_CLIENT = 0;  //客户端发来
    public static final int MSG_FROM_SERVER = 1;  //服务端回复
    public static final int REQUEST_SERVER = 2;   //请求服务
}
