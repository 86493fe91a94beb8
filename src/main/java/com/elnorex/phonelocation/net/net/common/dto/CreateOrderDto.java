package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

/**
 * Creates an order for a product, paid by payType; phone is the contact number.
 */
public class CreateOrderDto extends BaseDto {
    private long productId;
    private PayTypeEnum payType;
    private String phone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String phone) {
        this.productId = productId;
        this.payType = payType;
        this.phone = phone;
    }
}
