/*
 * Gson-style models of pay channels: a base with the type name, and a list-row subclass with the
 * channel's code, name, image and voucher flag. Fields are set from parsed data and can only be
 * read.
 */
package net.selvobex.lk.vena.funds.goods_deal;

/**
 * A pay channel of the /payments list.
 */
public class GoodsDealBean {

    private String payTypeName;

    public String getPayTypeName() {
        return payTypeName;
    }

    /**
     * A row of the pay-channel list as the server sends it.
     */
    public static class NorGoodsDealBeanListItem extends GoodsDealBean {

        /**
         * As parsed from the server row. These stay null, or false for the flag, when the reply
         * leaves them out.
         */
        private String payType;
        private String payName;
        private String payImg;
        /**
         * The getter is named isOnVouchers, so frameworks reading getters map it under a different
         * name from the field.
         */
        private boolean isOnVouchers;

        public String getPayType() {
            return payType;
        }

        public String getPayName() {
            return payName;
        }

        public String getPayImg() {
            return payImg;
        }

        public boolean isOnVouchers() {
            return isOnVouchers;
        }
    }
}
