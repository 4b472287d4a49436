/*
 * Builds and posts Android notifications through the system NotificationManager from one lazily
 * created shared instance. Callers use a createNotification overload, which fills in a generated
 * id or a null sound Uri as needed and ends in getPreparedBuilder. The built Notification is
 * wrapped with its id in a NotifyEventHolder. Nothing appears until that holder is passed to
 * notify, and cancelNotification removes it again by the same id. Ids come from an atomic counter
 * that skips a small reserved set. Creating the instance also clears every notification this app
 * has posted.
 */
package com.vc.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vc.app.App;
import com.vc.utils.convertvalues.Numbers;
import com.vc.videochat.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifyHelper {

    private static final String TAG = "NotifyHelper";
    /**
     * Built once, when the singleton is created, from the app's package name and the base
     * notification template layout.
     */
    private final RemoteViews contentView;

    /**
     * Instance field initializers run before this body, so forbiddenIdSet already exists when the
     * two reserved resource ids are added. cancelAll clears any notifications left from an earlier
     * run. A failure there is printed and ignored so the singleton is still created.
     */
    private NotifyHelper() {
        contentView = new RemoteViews(App.getAppContext().getPackageName(), R.layout.tc_notification_template_base);
        forbiddenIdSet.add(R.string.id_notification_app_state);
        forbiddenIdSet.add(R.string.id_notification_autologin_failed);

        try {
            getNm().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, exactly once, and
     * class initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final NotifyHelper HOLDER_INSTANCE = new NotifyHelper();
    }

    public static NotifyHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Starts at 0, so the first generated id is 1 unless 1 is reserved.
     */
    private final AtomicInteger lastUniqueId = new AtomicInteger(0);
    /**
     * Raw set of Integer resource ids that generated ids must not collide with; it is filled only
     * in the constructor.
     */
    private final Set forbiddenIdSet = new HashSet();

    /**
     * Keeps incrementing until the value is not reserved. For example, with the counter at 4 and 5
     * reserved, 5 is skipped and 6 is returned. The atomic increment stops two threads from
     * getting the same id. After Integer.MAX_VALUE the counter wraps to negative values.
     */
    public int generateNotificationId() {
        int tmpLastId;
        do {
            tmpLastId = lastUniqueId.incrementAndGet();
        } while (forbiddenIdSet.contains(tmpLastId));
        return tmpLastId;
    }

    /**
     * Takes a fresh id from generateNotificationId and passes no custom sound Uri, so a true sound
     * flag means the default sound.
     */
    public NotifyHelper.NotifyEventHolder createNotification(Intent contentIntent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap,
                                                             String ticker, String title, String message,
                                                             boolean autoCancel, boolean sound, boolean vibrate, int lightColor, int numberOfNotifies, String subTitle,
                                                             List<String> preparedLines, List additionalActions, int notifyPriority
    ) {

        return createNotification(contentIntent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title, message, autoCancel, sound, vibrate, null,
                lightColor, numberOfNotifies, subTitle, preparedLines, additionalActions, notifyPriority);
    }

    /**
     * The caller chooses the id. Posting a later holder with the same id replaces the earlier
     * notification instead of adding one.
     */
    public NotifyHelper.NotifyEventHolder createNotification(int id, Intent contentIntent, Intent deleteIntent, int smallIcon, int bigIcon,
                                                             Bitmap bigIconBitmap, String ticker, String title, String message,
                                                             boolean autoCancel, boolean sound, boolean vibrate, int lightColor, int numberOfNotifies, String subTitle, List<String> preparedLines, List additionalActions, int notifyPriority) {

        return createNotification(id, contentIntent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title, message, autoCancel, sound, vibrate, null,
                lightColor, numberOfNotifies, subTitle, preparedLines, additionalActions, notifyPriority);
    }

    /**
     * Only supplies a generated id before delegating to the full overload.
     */
    public NotifyHelper.NotifyEventHolder createNotification(Intent contentIntent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap,
                                                             String ticker, String title, String message,
                                                             boolean autoCancel, boolean sound, boolean vibrate, Uri soundUri, int lightColor, int numberOfNotifies, String subTitle,
                                                             List<String> preparedLines, List additionalActions, int notifyPriority) {

        return createNotification(generateNotificationId(), contentIntent, deleteIntent, smallIcon, bigIcon, bigIconBitmap,
                ticker, title, message, autoCancel, sound, vibrate, soundUri, lightColor, numberOfNotifies, subTitle, preparedLines, additionalActions, notifyPriority);
    }

    /**
     * Only builds the notification; the returned holder must still be handed to notify to be
     * shown.
     */
    public NotifyHelper.NotifyEventHolder createNotification(int id, Intent contentIntent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap,
                                                             String ticker, String title, String message, boolean autoCancel, boolean sound, boolean vibrate, Uri soundUri, int lightColor, int numberOfNotifies, String subTitle,
                                                             List<String> preparedLines, List additionalActions, int notifyPriority) {

        return new NotifyHelper.NotifyEventHolder(id,
                getPreparedBuilder(contentIntent, deleteIntent, smallIcon, bigIcon, bigIconBitmap, ticker, title,
                        message, autoCancel, sound, vibrate, soundUri, lightColor, numberOfNotifies, subTitle, preparedLines, additionalActions, notifyPriority).build());
    }


    /**
     * The id is the one held in the NotifyEventHolder that was posted.
     */
    public void cancelNotification(int eventId) {
        getNm().cancel(eventId);
    }


    /**
     * contentIntent must be non-null because it is modified at once, and the caller's Intent
     * object is changed by the added flag. The builder is returned unbuilt so the
     * createNotification overloads can call build on it.
     */
    private NotificationCompat.Builder getPreparedBuilder(Intent contentIntent, Intent deleteIntent, int smallIcon, int bigIcon, Bitmap bigIconBitmap,
                                                          String ticker, String title, String message, boolean autoCancel,
                                                          boolean sound, boolean vibrate, Uri soundUri, int lightColor, int notifyNumber, String subText, List<String> preparedStringLines, List additionalActions, int notifyPriority) {
        // If the target activity already runs in the task, it is brought to the front instead of a
        // new instance being started.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The request code comes from Numbers.generateRandom(1000, 1200). FLAG_UPDATE_CURRENT
        // means that when a matching PendingIntent already exists with the same request code, its
        // extras are replaced by this intent's.
        PendingIntent pIntent = PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // a single notification shows no counter
        if (notifyNumber == 1) {
            notifyNumber = 0;
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(App.getAppContext())
                        .setSmallIcon(smallIcon)
                        .setAutoCancel(autoCancel)
                        .setTicker(ticker)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setNumber(notifyNumber)
                        .setContentIntent(pIntent)
                        .setPriority(notifyPriority);

        addActions(builder, additionalActions);

        // Runs the given service when the user dismisses the notification. Request code 0 and no
        // flags mean equal delete intents share one PendingIntent.
        if (deleteIntent != null) {
            PendingIntent pIntentDelete = PendingIntent.getService(App.getAppContext(), 0, deleteIntent, 0);
            builder.setDeleteIntent(pIntentDelete);
        }

        // Maximum priority gets an explicit empty vibration pattern.
        if (notifyPriority == NotificationCompat.PRIORITY_MAX) {
            builder.setVibrate(new long[]{});
        }

        // A supplied bitmap wins over the resource id. A resource id of 0 means no large icon, and
        // a resource that fails to decode leaves none.
        if (bigIconBitmap == null) {
            if (bigIcon != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(App.getAppContext().getResources(), bigIcon);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                }
            }
        } else {
            builder.setLargeIcon(bigIconBitmap);
        }

        // A custom sound Uri is used only when sound is true; sound false stays silent even if a
        // Uri is given.
        if (soundUri != null && sound) {
            builder.setSound(soundUri);
        }

        // Collects the default flags. For example, sound=true with no Uri, vibrate=false and
        // lightColor=0 give DEFAULT_SOUND | DEFAULT_LIGHTS.
        int defaults = 0;
        if (soundUri == null && sound) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        // A color of 0 selects the default lights; any other color blinks 200 ms on and 300 ms
        // off.
        if (lightColor == 0) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        } else {
            builder.setLights(lightColor, 200, 300);
        }

        builder.setDefaults(defaults);

        // This uses the count after the 1-to-0 change above, so a single notification keeps its
        // collapsed text. For example, count 3 with lines "a" and "b" expands to "a\nb\n", titled
        // with subText if given, else title, with an empty summary.
        if (preparedStringLines != null && notifyNumber > 1) {
            title = subText != null ? subText : title;
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText("");
            StringBuilder sb = new StringBuilder();
            for (String prepLine : preparedStringLines) {

                sb.append(prepLine);
                sb.append("\n");
            }
            bigTextStyle.bigText(sb);
            builder.setStyle(bigTextStyle);
        }

        return builder;
    }

    /**
     * Each entry must be a NotificationCompat.Action, or the cast throws ClassCastException. A
     * null or empty list adds nothing.
     */
    public void addActions(NotificationCompat.Builder builder, List additionalActions) {
        if (additionalActions != null && additionalActions.size() > 0) {
            for (Object act : additionalActions) {
                builder.addAction((NotificationCompat.Action) act);
            }
        }
    }



    /**
     * Posting reuses the holder's id, so it replaces any notification already shown with that id.
     * Exceptions are printed and swallowed, and the same holder is returned either way.
     */
    public NotifyHelper.NotifyEventHolder notify(NotifyHelper.NotifyEventHolder notificationEvent) {
        try {
            getNm().notify(notificationEvent.id, notificationEvent.notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationEvent;
    }

    /**
     * Looked up from the application context on every call rather than cached.
     */
    private NotificationManager getNm() {
        return (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }



    /**
     * Plain holder of notification settings filled through setters; only id, ticker, title and
     * message have getters.
     */
    public static class Options {
        private int id;
        private String ticker;
        private String title;
        private String message;
        private int smallIcon;
        private int bigIcon;
        private Bitmap bigIconBitmap;
        private boolean noClear;
        private boolean vibrate;
        private boolean sound;
        private int lightColor;
        private boolean showRightIcon;
        private boolean showChronometer;
        private long chronometerTime;
        private String chronometerFormat;
        private Intent intent;
        private Notification.Action action;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;

        }

        public void setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
        }

        public void setBigIcon(int bigIcon) {
            this.bigIcon = bigIcon;

        }

        public void setBigIcon(Bitmap bitmap) {
            this.bigIconBitmap = bitmap;

        }

        public void setNoClear(boolean noClear) {
            this.noClear = noClear;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public void setLightColor(int lightColor) {
            this.lightColor = lightColor;
        }

        public void setShowRightIcon(boolean showRightIcon) {
            this.showRightIcon = showRightIcon;
        }

        public void setShowChronometer(boolean show) {
            this.showChronometer = show;
        }

        public void setChronometerTime(long time) {
            this.chronometerTime = time;
        }

        public void setChronometerFormat(String format) {
            this.chronometerFormat = format;
        }

        public void setAction(Notification.Action action) {
            this.action = action;
        }

    }

    /**
     * Pairs an id with its built Notification so notify and cancelNotification agree on the id.
     * The number starts at 1 and the tag holds any caller object; changing either does not alter
     * the already built Notification.
     */
    public static class NotifyEventHolder {
        public final int id;
        public final Notification notification;
        private int number;
        private Object mTag;

        public NotifyEventHolder(int eventId, Notification notification) {
            this.id = eventId;
            this.notification = notification;
            this.number = 1;
        }

        public int getNumber() {
            return number;
        }

        public void updateNumber(int number) {
            this.number = number;
        }

        public Object getTag()
        {
            return mTag;
        }

        public void setTag(Object tag)
        {
            mTag = tag;
        }

        @Override
        public String toString() {
            return "NotificationEvent: ID-" + id
                    + " Number-" + number
                    ;
        }
    }
}
