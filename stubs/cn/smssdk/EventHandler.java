package cn.smssdk;

/**
 * STAND-IN for the SMS SDK's event callback (not served by any registry here).
 */
public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
