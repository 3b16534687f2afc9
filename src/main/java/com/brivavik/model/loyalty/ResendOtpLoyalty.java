package com.brivavik.model.loyalty;

/**
 * Reply to resending the redemption OTP.
 */
public class ResendOtpLoyalty {
    String ReturnMessage;

    public String getReturnMessage() {
        return ReturnMessage;
    }
}
