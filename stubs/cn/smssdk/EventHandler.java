// Stand-in for the SMS verification SDK's EventHandler: hears the outcome of each SMSSDK request.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * event is one of SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; data is
     * the event's payload, or on error a Throwable whose message is a JSON text with "status" and
     * "detail".
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
