/*
 * Builds signed request addresses. createSign reads the stored server base from SPUtils, or saves
 * a default when none is stored, and joins each parameter as key=value&. It then appends sig=
 * followed by the MD5 hex of that joined string with the app key added. createSignPost reuses
 * createSign, copies the parameters and signature into a form body and returns only the address.
 * ImageSign targets file.ashx and signs the supplied B64 text instead. MD5 turns a digest into
 * lowercase hex.
 */
package com.jaldedex.jlsdk.utils;

import android.util.Log;

import com.jaldedex.jlsdk.Constant;
import com.jaldedex.xutils.http.RequestParams;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 用于生成摘要签名
 */
public final class MD5 {

    /**
     * Shared static base address; createSign and ImageSign each reassign it from preferences
     * before building a URL.
     */
    private static String server;

    /**
     * 用于生成摘要签名
     *
     * @param signpar 签名参数实例
     * @return url
     */
    public static final String createSign(HashMap<String, String> signpar) {
        if(SPUtils.contains(Constant.mContext,"server")){
            server=SPUtils.getAll(Constant.mContext).get("server").toString();
        }else {
            Log.w("JLSDK","未选择服务地址,默认海外服务器");
            server="https://api-host.example/";
            SPUtils.put(Constant.mContext,"server",server);
        }
        //sig:生成签名前字符串
        String sig = "";
        String apitou=server+"api.ashx?";
        // The signed string and the URL come from the same pass, so both share one HashMap
        // iteration order. If that order is a then b for {a=1, b=2}, the result is
        // base+"api.ashx?a=1&b=2&sig="+MD5("a=1&b=2&"+appKey).
        Set<String> keys = signpar.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = signpar.get(key);
            sig = sig + key + "=" + value + "&";
        }
        String api = sig + "sig=";
        String md5 = MD5(sig+Constant.swb.getAppKey());
        //api:最终结果url
        api=apitou+api+md5;
        return api;
    }

    /**
     * 同 createSign, 但参数和 sig 放进 POST 表单 (密码不出现在 URL 里)
     *
     * @param signpar 签名参数实例
     * @param params  请求参数, 收下表单
     * @return 接口地址 (不带参数)
     */
    public static final String createSignPost(HashMap<String, String> signpar, RequestParams params) {
        String api = createSign(signpar);
        for (String key : signpar.keySet()) {
            params.addBodyParameter(key, String.valueOf(signpar.get(key)));
        }
        // The signature is whatever follows the last "sig=" in the built URL, so for a working
        // digest it is 32 hex characters.
        params.addBodyParameter("sig", api.substring(api.lastIndexOf("sig=") + 4));
        // Keeps only the part before the first '?', i.e. the server base plus "api.ashx".
        return api.substring(0, api.indexOf('?'));
    }

    public static final String ImageSign(HashMap<String, String> signpar, String B64) {

        if(SPUtils.contains(Constant.mContext,"server")){
            server=SPUtils.getAll(Constant.mContext).get("server").toString();
        }else {
            Log.w("JLSDK","未选择服务地址,默认海外服务器");
            server="https://api-host.example/";
            SPUtils.put(Constant.mContext,"server",server);
        }
        String sig = "";
        String apitou=server+"file.ashx?";
        Set<String> keys = signpar.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = signpar.get(key);
            sig = sig + key + "=" + value + "&";
        }
        String api = sig + "sig=";
        // Here the signature covers only the B64 text, not the parameter string or the app key.
        String md5 = MD5(B64);
        //api:最终结果url
        api=apitou+api+md5;

        System.out.println("api" + api);
        return api;
    }


    public static String MD5(String sourceStr) {
        String md5_result = "";
        StringBuffer buf;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // An unavailable algorithm yields "", and a failure while hashing also leaves the
            // result as "".
            return "";
        }
        try {
            md.update(sourceStr.getBytes("utf-8"));
            byte b[] = md.digest();
            int i;
            buf = new StringBuffer("");
            // Each signed byte is made unsigned by adding 256 and zero-padded below 16, so -1
            // becomes "ff" and 5 becomes "05". The 16 MD5 bytes thus give 32 characters.
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5_result = buf.toString();
        } catch (Exception e) {
        }
        return md5_result;
    }
}
