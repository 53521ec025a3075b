package app.jsbridge.result;

/**
 * 绑定手机号修改成功后发出, 显示手机号的页面收到后刷新
 */
public class MobileChangedEvent {
}
