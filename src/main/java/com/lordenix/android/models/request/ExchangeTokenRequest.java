package com.lordenix.android.models.request;

/**
 * Body of POST /member/exchangeToken: the sign and signKey kept from the last login.
 */
public class ExchangeTokenRequest {

    private String sign;
    private String signKey;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}
