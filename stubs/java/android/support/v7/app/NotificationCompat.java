package android.support.v7.app;

// SKELETON: to be written from its callers
public class NotificationCompat {
}
