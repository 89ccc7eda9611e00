/*
 * Supplies the backend base URL, which a system property can override, the request signatures the
 * API clients attach, and small readers of backend values. Every signing method goes through the
 * private sign, which concatenates its values in the order given, then the current time in
 * seconds, then the key, and hashes the result with md5. The argument order and the returned time
 * must therefore match what is sent. The cart helpers read unit counts through toInt, which treats
 * unreadable values as 0, and the language helpers turn language-keyed JSON into one string.
 */
package com.example.alexa.ole.api;

import com.example.alexa.ole.model.cart.ListC;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Backend address, request signing and the helpers over backend values. Each signX returns
 * {time, sign}: time in seconds, sign = md5 hex of its arguments, the time and the key, joined
 * without separators (null counts as "").
 */
public class BackendHelper {
    private static final String DEFAULT_BASE_URL = "https://api.shop.example/";
    private static final String DEFAULT_LANGUAGE = "es";

    /** The "ole.backend" system property as a base URL ending in "/", or null when unset. */
    public static String backendSetting() {
        String url = System.getProperty("ole.backend");
        // A blank property counts as unset, so baseUrl falls back to the default.
        if (url == null || url.trim().isEmpty()) return null;
        url = url.trim();
        // With the slash added, callers can append paths directly; this is also the prefix that
        // HttpRequest.rewrite substitutes.
        return url.endsWith("/") ? url : url + "/";
    }

    public static String baseUrl() {
        String url = backendSetting();
        return url == null ? DEFAULT_BASE_URL : url;
    }

    private static String[] sign(String key, String... values) {
        // The time is in whole seconds, so two calls with the same values within one second
        // produce the same signature.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Null values add nothing: sign(key, null, "a") hashes the same text as sign(key,
            // "a").
            if (value != null) sb.append(value);
        }
        sb.append(time);
        if (key != null) sb.append(key);
        return new String[]{time, md5(sb.toString())};
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff and padding to two digits gives each byte exactly two lowercase
            // hex characters, 32 characters in all.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so that callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    public static String[] signCartList(String key) {
        return sign(key);
    }

    public static String[] signAdd(String skuId, String key) {
        return sign(key, skuId);
    }

    /** {time, sign, data}: data is the cart as [{"skuId":..,"num":n}] with one unit of spuId taken off. */
    public static String[] signUpdateCart(String key, List<ListC> cartList, String spuId) {
        JsonArray data = new JsonArray();
        boolean taken = false;
        if (cartList != null) {
            for (ListC line : cartList) {
                int num = toInt(line.getNum());
                // Only the first line of that product loses a unit. With lines A×2 and B×1, spuId
                // A gives [{A's skuId,1},{B's skuId,1}]; with spuId B, the B line falls to 0 and
                // is left out.
                if (!taken && spuId != null && spuId.equals(line.getSpuId())) {
                    num--;
                    taken = true;
                }
                if (num > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("skuId", line.getSkuId());
                    item.addProperty("num", num);
                    data.add(item);
                }
            }
        }
        // The same JSON text is signed and returned as the third element, so the request must send
        // exactly this string.
        String json = data.toString();
        String[] signed = sign(key, json);
        return new String[]{signed[0], signed[1], json};
    }

    public static String[] signDeleteAddress(String addressId, String key) {
        return sign(key, addressId);
    }

    public static String[] signGenre(String gender, String key) {
        return sign(key, gender);
    }

    public static String[] signName(String name, String key) {
        return sign(key, name);
    }

    public static String[] signAge(String age, String key) {
        return sign(key, age);
    }

    public static String[] signPendingPay(String status, String key) {
        return sign(key, status);
    }

    public static String[] signPreparePay(String addressId, String carts, String key) {
        return sign(key, addressId, carts);
    }

    public static String[] signPreparePayC(String couponUserId, String addressId, String carts, String key) {
        return sign(key, couponUserId, addressId, carts);
    }

    public static String[] signorderPay(String orderId, String key) {
        return sign(key, orderId);
    }

    public static String[] signSearch(String keyword, String key) {
        return sign(key, keyword);
    }

    public static String[] signUpdateAddress(String countryId, String address, String addressId, String cityName,
                                             String defaultFlag, String man, String phone, String postcode,
                                             String provinceId, String key) {
        // The hashed order here differs from signNewAddress, where address comes before countryId;
        // swapping any two arguments changes the signature.
        return sign(key, countryId, address, addressId, cityName, defaultFlag, man, phone, postcode, provinceId);
    }

    public static String[] signNewAddress(String address, String countryId, String defaultFlag, String man,
                                          String phone, String postcode, String provinceId, String key) {
        return sign(key, address, countryId, defaultFlag, man, phone, postcode, provinceId);
    }

    public static String[] signCouponList(String key) {
        return sign(key);
    }

    public static String[] signOrderDetail(String orderId, String key) {
        return sign(key, orderId);
    }

    public static String[] signCancelOrder(String orderId, String key) {
        return sign(key, orderId);
    }

    public static String[] signComment(String content, String key) {
        return sign(key, content);
    }

    /** Units of the product spuId in the cart, 0 when none. */
    public static Integer getUdsProduct(List<ListC> cartList, String spuId) {
        int total = 0;
        if (cartList != null && spuId != null) {
            for (ListC line : cartList) {
                // Sums every line of the product, so units of one product under several skus are
                // all counted.
                if (spuId.equals(line.getSpuId())) total += toInt(line.getNum());
            }
        }
        return total;
    }

    public static String getNameInLanguaje(String name) {
        return inLanguage(name);
    }

    public static String getCommentInLanguaje(String html) {
        return inLanguage(html);
    }

    // {"es":"..","en":"..","zh":".."}: the device language, else "es", else the first one; other text as it is.
    private static String inLanguage(String text) {
        // Null, plain text or anything else not starting with "{" is returned unchanged.
        if (text == null || !text.trim().startsWith("{")) return text;
        try {
            JSONObject texts = new JSONObject(text.trim());
            String language = Locale.getDefault().getLanguage();
            // For example, {"en":"Milk","es":"Leche"} on a French device gives "Leche", and {}
            // gives "".
            if (texts.has(language)) return texts.optString(language);
            if (texts.has(DEFAULT_LANGUAGE)) return texts.optString(DEFAULT_LANGUAGE);
            Iterator<String> keys = texts.keys();
            // Which key counts as first follows JSONObject's iteration order.
            return keys.hasNext() ? texts.optString(keys.next()) : "";
        } catch (JSONException e) {
            return text;
        }
    }

    private static int toInt(String num) {
        try {
            // Surrounding spaces are trimmed, so " 3 " gives 3; null, "" and "x" give 0.
            return num == null ? 0 : Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
