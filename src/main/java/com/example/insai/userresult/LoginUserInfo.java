package com.example.insai.userresult;

/**
 * The /login answer: the same envelope and UserInfo payload as UserJsonInfo, read through getData.
 */
public class LoginUserInfo extends UserJsonInfo {

    public UserInfo getData() {
        return getUserInfo();
    }
}
