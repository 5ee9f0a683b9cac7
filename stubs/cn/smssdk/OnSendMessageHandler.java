// Stand-in for the SMS verification SDK's OnSendMessageHandler: asked before a code is sent.
package cn.smssdk;

public interface OnSendMessageHandler {
    /** Returning true cancels the sending. */
    boolean onSendMessage(String country, String phone);
}
