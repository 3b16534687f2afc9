package com.brivavik.model.loyalty;

/**
 * Reply to blocking points for a bill: BillNo is the transaction code the OTP steps refer to.
 */
public class BlockLoyaltyPoints {
    String ReturnMessage;
    String BillNo;

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public String getBillNo() {
        return BillNo;
    }
}
