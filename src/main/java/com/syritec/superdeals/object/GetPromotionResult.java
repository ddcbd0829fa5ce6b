/*
 * Has no fields, so it only gives the call a type to parse into.
 */
package com.syritec.superdeals.object;

/**
 * Answer type of ProductApi.getPromotion. No caller reads any of its fields.
 */
public class GetPromotionResult {
    public GetPromotionResult() {
    }
}
