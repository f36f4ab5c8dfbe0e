package heartbeat;

/**
 * The user-agent string published by HeartBeatInfoImpl; the Firebase type it copies is not public.
 */
public interface HeartBeatInfo {
    String getUserAgent();
}
