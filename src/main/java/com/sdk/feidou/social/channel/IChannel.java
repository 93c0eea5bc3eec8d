package com.sdk.feidou.social.channel;

/**
 * The calls Lua makes through SDKModule.callLua2Java; each takes the json string Lua sends.
 */
public interface IChannel {

    /**
     * The ordinal is the type number Lua passes (INIT 0, LOGIN 1, LOGINOUT 2, PAY 3), so the order
     * must not change.
     */
    enum FUNC_TYPE {
        INIT, LOGIN, LOGINOUT, PAY
    }

    void init(String json);

    void login(String json);

    void loginOut(String json);

    void pay(String json);
}
