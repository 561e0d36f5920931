package com.zalberio.completetrainerapps.api.data;

/**
 * A licence the server holds for a user: the product sku it grants.
 */
public class UserLicense {
    public String sku;
}
