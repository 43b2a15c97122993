/*
 * A Serializable payment order made of six string fields. toMap() turns it into request params in
 * a fixed key order and leaves out any null field.
 */
package net.selvobex.lk.vena.funds.data_config.deal_param;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's payment order: travels to PaymentBroad as an extra, is sent whole as the params of
 * POST /pay and of the conversion page, and goes back to the game as JSON on success.
 */
public class DealParam implements Serializable {

    /**
     * A fixed serialVersionUID, so a serialized order reads back into this class even after
     * members are added.
     */
    private static final long serialVersionUID = 1L;

    private String money;
    private String payType;
    private String payId;
    /**
     * Starts as "" rather than null, so toMap() always includes vouchersId even when it was never
     * set.
     */
    private String vouchersId = "";
    private String info;
    private String ext;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getVouchersId() {
        return vouchersId;
    }

    public void setVouchersId(String vouchersId) {
        this.vouchersId = vouchersId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Every field that is set, under its own name, as request params.
     */
    public Map<String, Object> toMap() {
        // LinkedHashMap keeps the keys in the order they are put here.
        Map<String, Object> map = new LinkedHashMap<>();
        put(map, "money", money);
        put(map, "payType", payType);
        put(map, "payId", payId);
        put(map, "vouchersId", vouchersId);
        put(map, "info", info);
        put(map, "ext", ext);
        return map;
    }

    /**
     * Only null is skipped. Empty strings are still sent.
     */
    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
