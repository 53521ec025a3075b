package com.wellavan.dhcloudksffbm;

/**
 * The WeChat QR confirmation: the same screen and extras as Alipay's (weChatRate in place of alipayRate).
 */
public class WeChatSureActivity extends AlipaySureActivity {
}
