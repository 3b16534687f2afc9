package com.brivavik.model.loyalty;

/**
 * Reply to the redemption OTP: the discount the points give and the bill left to pay.
 */
public class SubmitOtpLoyalty {
    String ReturnMessage;
    String LoyaltyDiscount;
    String BillAmountAfterLoyalty;

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public String getLoyaltyDiscount() {
        return LoyaltyDiscount;
    }

    public String getBillAmountAfterLoyalty() {
        return BillAmountAfterLoyalty;
    }
}
