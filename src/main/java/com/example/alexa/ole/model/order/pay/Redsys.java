/*
 * Payment values returned by the pay call. formAction uses its own name as its JSON key, while
 * @SerializedName maps the Ds_SignatureVersion, Ds_MerchantParameters and Ds_Signature keys onto
 * camel-case fields. The strings are kept exactly as received.
 */
package com.example.alexa.ole.model.order.pay;

import com.google.gson.annotations.SerializedName;

public class Redsys {
    private String formAction;
    @SerializedName("Ds_SignatureVersion")
    private String dsSignatureVersion;
    @SerializedName("Ds_MerchantParameters")
    private String dsMerchantParameters;
    @SerializedName("Ds_Signature")
    private String dsSignature;

    public String getFormAction() {
        return formAction;
    }

    public String getDsSignatureVersion() {
        return dsSignatureVersion;
    }

    public String getDsMerchantParameters() {
        return dsMerchantParameters;
    }

    public String getDsSignature() {
        return dsSignature;
    }
}
