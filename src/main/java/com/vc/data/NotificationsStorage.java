/*
 * Builds and posts the app's status-bar notifications through the shared NotifyHelper. These cover
 * incoming chat messages, delivered-message receipts, newly added contacts, logout, autologin
 * failure and the two call-came-back alerts, and the app-state notification is handed to
 * AppNotificationService by starting it in foreground or background mode. Each tracked
 * notification keeps its NotifyEventHolder in a field: the update methods reuse the held id so a
 * new post replaces the shown one, and the clear methods cancel by that id and null the field.
 * getActions builds the action buttons and asks NotificationButtonsChecker whether the messages or
 * calls come from one peer before adding a call-back button. A set of blocked peer or chat ids
 * removes matching messages before the chat notification is built.
 */
package com.vc.data;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.StatusBarResources;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;
import com.vc.model.NotifyHelper;
import com.vc.service.AppNotificationService;
import com.vc.service.CleanerService;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wraps the application context so that getString, getResources and startService can be used with
 * no activity at hand. One shared instance comes from getInstance, though the constructor is
 * public.
 */
public class NotificationsStorage extends ContextWrapper implements INotificationsStorage {

    private static final String TAG = NotificationsStorage.class.getSimpleName();

    /**
     * Being a constant false, every block guarded by it is skipped; set it to true to trace the
     * calls in the log.
     */
    private static final boolean PRINT_LOG = false;

    /**
     * All posts and cancels in this class go through this one helper, so notification ids come
     * from a single source.
     */
    private final NotifyHelper notifHelper = NotifyHelper.getInstance();
    /**
     * Each holder field is null while its notification is not shown. clear() cancels by the
     * holder's id and the caller resets the field to null, while an update reuses the id so the
     * shown notification is replaced rather than duplicated.
     */
    private NotifyHelper.NotifyEventHolder callHistoryNotify;
    private NotifyHelper.NotifyEventHolder placeCallCameBackNotify;
    private NotifyHelper.NotifyEventHolder receiveCallCameBackNotify;
    private NotifyHelper.NotifyEventHolder logoutNotify;
    private NotifyHelper.NotifyEventHolder chatNotify;
    private NotifyHelper.NotifyEventHolder sentMessagesNotify;
    /**
     * Its tag holds the set of peer ids already shown, so the next updatePeerAddedNotify can merge
     * new peers into it instead of dropping the earlier ones.
     */
    private NotifyHelper.NotifyEventHolder addedContactsNotify;
    // Request codes of the buttons' PendingIntents go round 1000 to 1200, so buttons made one after
    // another never share one.
    private int mActionRequestCount;

    /**
     * Keys passed as actionType to getActions; the call-back and message keys are also used as
     * extra names that carry the peer id on the button intents.
     */
    public static final String NOTIFICAITON_ACTION_APP_STATUS = "notification_action_app_status";
    public static final String ACTION_ANSEWR = "action_answer";
    public static final String ACTION_REJECT = "action_reject";
    public static final String NOTIFICATION_ACTION_TYPE_CALL_BACK = "action_call_back";
    public static final String NOTIFICATION_ACTION_TYPE_MESSAGE = "action_mesage";
    /**
     * Holds the same string as NOTIFICATION_TYPE_INCOMING_CALL, so the two names are
     * interchangeable wherever either one is compared or used as an extra key.
     */
    public static final String NOTIFICATION_ACTION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
    /**
     * Extra put on the message and call-back buttons that carries the id of the notification the
     * button belongs to.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";

    /**
     * Notification types passed to getActions and intentInitializer; each of the four yields the
     * same pair of intents for the CALL activity.
     */
    public static final String NOTIFICATION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
    public static final String NOTIFICATION_TYPE_NORMAL = "notification_type_normal";
    public static final String NOTIFICATION_TYPE_PUSH = "notification_type_push";
    public static final String NOTIFICATION_TYPE_APP_STATUS = "notification_tpe_app_status";

    /**
     * Mutable static switch that updateChatNotify reads through getNotificationPriority to choose
     * the chat notification's priority.
     */
    public static boolean isHeadsUp = true;
    /**
     * Set to true by updateChatNotify whenever it posts a chat notification; nothing in this class
     * resets it.
     */
    public static boolean onNotificationBackStackBehavior = false;

    /**
     * 0 and 2 are the values of NotificationCompat.PRIORITY_DEFAULT and PRIORITY_MAX.
     */
    public static final int NORMAL_NOTIFICATION_PRIORITY = 0;
    public static final int HEADS_UP_NOTIFICATION_PRIORITY = 2;

    /**
     * Maps the heads-up flag to a priority: true gives 2 and false gives 0.
     */
    public int getNotificationPriority(boolean headsUp){
        if (headsUp){
            return HEADS_UP_NOTIFICATION_PRIORITY;
        } else{
            return NORMAL_NOTIFICATION_PRIORITY;
        }
    }

    /**
     * Passed as the delete-intent argument of chat and sent-message notifications; it is addressed
     * to CleanerService with the clear-chat-row action.
     */
    private Intent getChatNotifyDeleteIntent() {
        final Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW);
        return intent;
    }

    /**
     * Counterpart of getChatNotifyDeleteIntent for the new-contacts notification, using the
     * clear-new-contact-row action.
     */
    private Intent getNewContactNotifyDeleteIntent() {
        final Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW);
        return intent;
    }

    /**
     * Holder-class idiom: the instance is created when getInstance first loads this class, and
     * class loading makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public final static NotificationsStorage HOLDER_INSTANCE = new NotificationsStorage();
    }

    public static NotificationsStorage getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * App.getAppContext() must already be available when the first instance is made, because the
     * wrapper keeps it as its base context.
     */
    public NotificationsStorage() {
        super(App.getAppContext());
    }

    /**
     * The lifecycle hooks startManager, configureManager and stopManager do no work here apart
     * from an optional log line.
     */
    @Override
    public void startManager() {
    }

    @Override
    public void configureManager() {
        if (PRINT_LOG) {
            Log.e(TAG, "configureManager()");
        }
    }

    @Override
    public void stopManager() {
    }

    /**
     * Both icon lookups go through the GUI helper's StatusBarResources, so the resource each
     * notification kind uses is decided there.
     */
    private int getIconId(StatusBarResources.StatusBarResource statusBarResource) {
        return App.getGuiHelper().getStatusBarResources().getIconId(statusBarResource);
    }

    private int getBigIconId(StatusBarResources.StatusBarResource statusBarResource) {
        return App.getGuiHelper().getStatusBarResources().getBigIconId(statusBarResource);
    }

    /**
     * Ignores a null holder. It only cancels and leaves the field untouched, which is why every
     * caller sets its own field to null afterwards.
     */
    private void clear(final NotifyHelper.NotifyEventHolder notify) {
        if (notify != null) {
            this.notifHelper.cancelNotification(notify.id);
        }
    }

    /**
     * Cancels every notification that has a holder field and sends the app-state service to
     * background. The autologin-failed notification is the only one not included, as it is tracked
     * only by its fixed id.
     */
    @Override
    public void clearAll() {
        if (PRINT_LOG) {
            Log.e(TAG, "clearAll()");
        }
        clearAllCallHistoryNotify();
        clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
        clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
        clearNotify(NotifyType.APP_STATE);
        stopAppStateNotify();
        clearNotify(NotifyType.LOGOUT);
        clearChatNotify();
        clearPeerAddedNotify();
        clearSentMessagesNotify();
    }

    @Override
    public void updateAppStateNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "updateAppStateNotify()");
        }
        // The foreground start request goes to AppNotificationService, which owns the app-state
        // notification; nothing is posted here directly.
        Intent intent = new Intent(CustomIntent.ACTION_START_SERVICE_FOREGROUND);
        intent.setClass(this, AppNotificationService.class);
        startService(intent);
    }

    @Override
    public void updateAutologinFailedNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "updateAutologinFailedNotify()");
        }
        // The same text serves as both message and ticker. Nothing is posted until createNotify
        // reaches its AUTOLOGIN_FILED case.
        final String message = getString(R.string.autologin_failed);
        createNotify(NotifyType.AUTOLOGIN_FILED, App.getName(), message, message, null);
    }

    @Override
    public void stopAppStateNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "stopAppStateNotify()");
        }
        // A RuntimeException from startService is swallowed; on newer Android versions starting a
        // service while the app is in the background throws IllegalStateException, and callers
        // such as clearAll must keep going.
        try {
            Intent intent = new Intent(CustomIntent.ACTION_START_SERVICE_BACKGROUND);
            intent.setClass(this, AppNotificationService.class);
            startService(intent);
        } catch (RuntimeException e) {

        }
    }

    /**
     * Only logs; no call-history notification is posted from here.
     */
    @Override
    public void updateCallHistoryNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "updateCallHistoryNotify()");
        }
    }

    @Override
    public void updateChatNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "updateChatNotify()");
        }
        // Passes alert as false, so this refresh posts the current messages with no sound or
        // vibration.
        updateChatNotify(false);
    }

    /**
     * Raw set that mixes peer ids and group chat ids; filterBlockedChatPeerId matches group
     * messages by chatId and one-to-one messages by interlocutor.
     */
    private Set mBlockedChatNotifyIds = new HashSet();

    /**
     * Removes blocked messages in place through the iterator, so the list must support removal;
     * the ArrayList from updateChatNotify does. An empty block set returns at once without walking
     * the list.
     */
    private void filterBlockedChatPeerId(List<ChatMessage> messageList) {
        if (mBlockedChatNotifyIds.isEmpty()) {
            return;
        }

        Iterator<ChatMessage> iterator = messageList.iterator();
        ChatMessage chatMessage;
        while (iterator.hasNext()) {
            chatMessage = iterator.next();
            if (chatMessage.isMultiRecipient) {
                if (mBlockedChatNotifyIds.contains(chatMessage.chatId)) {
                    iterator.remove();
                }
            } else {
                if (mBlockedChatNotifyIds.contains(chatMessage.interlocutor)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void updateChatNotify(boolean alert) {
        if (PRINT_LOG) {
            Log.e(TAG, "updateChatNotify(" + alert + ")");
        }

        final IChatHistoryDatabaseManager chatDbManager = App.getManagers().getData().getChatDbManager();
        String myId = MyProfile.getMyId();
        // Only messages stored with the APP_AND_STATUS_BAR visibility are loaded.
        ArrayList<ChatMessage> msgs = chatDbManager.getNotifyMessages(myId, NotifyVisibilityType.APP_AND_STATUS_BAR);

        // In a group conference, the messages of the conference's own chat, looked up by its SID,
        // are added to the one-to-one ones.
        if (getConferenceManager().isConference() && getConferenceManager().isGroupCall()) {
            String conferenceSID = App.getManagers().getAppLogic().getJniManager().GetConferenceSID();
            if (!TextUtils.isEmpty(conferenceSID)) {
                ArrayList<ChatMessage> conferenceChatMessages = App.getManagers().getData().getChatDbManager().getGroupNotifyMessages(conferenceSID, NotifyVisibilityType.APP_AND_STATUS_BAR);
                msgs.addAll(conferenceChatMessages);
            }
        }

        // Filtering runs before size is taken, so blocked messages neither count toward the number
        // shown nor keep the notification alive.
        filterBlockedChatPeerId(msgs);
        int size = msgs.size();

        // Everything filtered away or already read: the shown notification is cancelled and
        // chatNotify reset.
        if (size == 0) {
            clearChatNotify();
        } else {
            // Sorts by ChatMessage's natural ordering; element 0 then supplies the ticker, the
            // peer and chat ids of the tap intent, the large icon and the peer for the buttons.
            Collections.sort(msgs);
            onNotificationBackStackBehavior = true;
            ArrayList<PeerDescription> peerList = MyProfile.getContacts().getImageOfContacts().getPeerList();
            int peerListSize = peerList.size();

            final StringBuilder buff = new StringBuilder();
            String interlocutor = msgs.get(0).interlocutor;
            String chatId = msgs.get(0).chatId;

            // setting the current chat with a new message as openned.
            String groupName = getConferenceManager().getGroupChatName();
            // The group name comes from the conference manager and is passed even when element 0
            // is a one-to-one message.
            App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), interlocutor, chatId, groupName);
            String msgSenderDisplayName;
            if (msgs.get(0).isMultiRecipient) {
                msgSenderDisplayName = groupName;
            } else {
                // For a one-to-one sender the contact's origin peer gives the name; with no origin
                // peer the raw interlocutor id is shown.
                PeerDescription originPeer = MyProfile.getContacts().getPeer(interlocutor).getOriginPeer();
                msgSenderDisplayName = originPeer != null ? originPeer.getDisplayName() : interlocutor;
            }
            // The text is cropped by FormatHelper.cropText to 100 and then turned from HTML into
            // plain text for the ticker and message.
            String msgTxt = Html.fromHtml(FormatHelper.cropText(msgs.get(0).message, 100, true)).toString();
            final String title = msgSenderDisplayName + " : " + msgTxt;

            List<String> notificationLines = new ArrayList<String>();
            List<String> usersTitleMSGs = new ArrayList<String>();

            // Builds one "sender: text" line per message. A one-to-one sender with no name from
            // the native layer is looked up in the contact list by case-insensitive id, and the
            // name stays null or empty when no contact matches.
            for (ChatMessage chatMessage : msgs) {
                String senderName = chatMessage.isMultiRecipient ? groupName : getJniManager().GetDisplayName(chatMessage.interlocutor);
                if (!chatMessage.isMultiRecipient && (senderName == null || senderName.isEmpty())) {
                    for (int i = 0; i < peerListSize; ++i) {
                        if (peerList.get(i).getId().equalsIgnoreCase(chatMessage.interlocutor)) {
                            senderName = peerList.get(i).getDisplayName();
                            break;
                        }
                    }
                }
                usersTitleMSGs.add(senderName);
                buff.append(senderName).append(": ").append(Html.fromHtml(chatMessage.message));

                notificationLines.add(buff.toString());
                // Clears the shared builder so the next line starts empty.
                buff.delete(0, buff.length());
            }

            // The first sender's name is the title unless the messages turn out to come from
            // several peers.
            String contentTitle = usersTitleMSGs.get(0);
            // Only distinct one-to-one senders with a non-empty id go into the checker; a group
            // chat adds no peer. A single message empties the checker's list instead.
            if (size > 1) {
                final Set<String> interlocutors = new HashSet<String>();
                final Set<String> chatIds = new HashSet<String>();
                for (ChatMessage chatMessage : msgs) {
                    if (chatMessage.isMultiRecipient) {
                        if (TextUtils.isEmpty(chatMessage.chatId)) {
                            continue;
                        }
                        chatIds.add(chatMessage.chatId);
                    } else {
                        if (TextUtils.isEmpty(chatMessage.interlocutor)) {
                            continue;
                        }
                        interlocutors.add(chatMessage.interlocutor);
                    }
                }
                NotificationButtonsChecker.getInstance().addPeersToMsgsList(interlocutors);
            } else {
                NotificationButtonsChecker.getInstance().clearMsgsList();
            }

            // Example: two messages from peers A and B put 2 ids in the checker, so the title
            // becomes the count title for 2 and the text gets the first sender's name as prefix.
            // Messages from group chats only leave the set empty, and 0 counts as one user.
            if (!NotificationButtonsChecker.getInstance().areNotificationsFromOneUser(NOTIFICATION_ACTION_TYPE_MESSAGE))
            {
                msgTxt = contentTitle + " : " + msgTxt;
                contentTitle = getBigContentTitleForMultipleMessages(size);
            }

            // Tapping opens the CHAT activity on the peer and chat of element 0, with
            // EXTRA_NOTIFICATION marking that it came from a notification.
            final Intent notificationIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CHAT));
            notificationIntent.putExtra(CustomIntent.EXTRA_NOTIFICATION, true);
            notificationIntent.putExtra(CustomIntent.EXTRA_PEER_ID, interlocutor);
            notificationIntent.putExtra(CustomIntent.EXTRA_CHAT_ID, chatId);

            int ringerMode = App.getManagers().getHardware().getAudio().getRingerMode();
            Uri notificationSound = App.getCustomizableLogicHelper().getChatNotificationSound();
            // Example: with alert true, RINGER_MODE_NORMAL and a call in progress, isIdle() is
            // false, so the post is silent and does not vibrate; vibration is used only in
            // RINGER_MODE_VIBRATE.
            boolean useVibration = alert && (ringerMode == AudioManager.RINGER_MODE_VIBRATE);
            boolean useSound = alert && (ringerMode != AudioManager.RINGER_MODE_SILENT) && getConferenceManager().isIdle();
            Bitmap largeIcon = getPeerNotifyBigIcon(interlocutor);

            // updateNumber(size) is called on the old holder, then the field is replaced by the
            // holder createNotification returns, which keeps chatNotify.id.
            if (chatNotify != null) {
                chatNotify.updateNumber(size);
                chatNotify = notifHelper.createNotification(chatNotify.id, notificationIntent, getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResources.StatusBarResource.MSG),
                        getBigIconId(StatusBarResources.StatusBarResource.MSG),
                        largeIcon,
                        /*ticker*/title,
                        /*title*/contentTitle,
                        /*message*/msgTxt,
                        false,
                        useSound,
                        useVibration,
                        notificationSound,
                        0,
                        size,
                        contentTitle,
                        notificationLines,
                        getActions(NOTIFICATION_ACTION_TYPE_MESSAGE, interlocutor, chatNotify.id, NOTIFICATION_TYPE_NORMAL),
                        getNotificationPriority(isHeadsUp));
                notifHelper.notify(chatNotify);
                if (App.getConfig().isDebug) {
                    Log.e(TAG, "UPDATE chat notification. title = " + contentTitle + " message = " + msgTxt);
                }
            } else {
                // The fresh id is passed both to createNotification and to getActions, so the
                // buttons carry the id the notification is posted under.
                int id = NotifyHelper.getInstance().generateNotificationId();
                final NotifyHelper.NotifyEventHolder holder = chatNotify = notifHelper.createNotification(id, notificationIntent, getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResources.StatusBarResource.MSG),
                        getBigIconId(StatusBarResources.StatusBarResource.MSG),
                        largeIcon,
                        /*ticker*/title,
                        /*title*/contentTitle,
                        /*message*/msgTxt,
                        false,
                        useSound,
                        useVibration,
                        notificationSound,
                        0,
                        size,
                        contentTitle,
                        notificationLines,
                        getActions(NOTIFICATION_ACTION_TYPE_MESSAGE, interlocutor, id, NOTIFICATION_TYPE_NORMAL),
                        getNotificationPriority(isHeadsUp));

                this.notifHelper.notify(holder);
                if (App.getConfig().isDebug) {
                    Log.e(TAG, "CREATE chat notification. title = " + contentTitle + " message = " + msgTxt);
                }
            }
        }
    }

    /**
     * Example: a size of 3 picks gcm_messages_title_1 and 7 picks gcm_messages_title_2, each
     * formatted with the count.
     */
    @Override
    public String getBigContentTitleForMultipleMessages(int size){
        if (size >= 5){
            return getString(R.string.gcm_messages_title_2, size);
        } else{
            return getString(R.string.gcm_messages_title_1, size);
        }
    }

    /**
     * notificationType must be one of the four NOTIFICATION_TYPE_ values, since any other leaves
     * the intent list empty and intents.get(0) would throw IndexOutOfBoundsException. Each button
     * gets its own Intent and its own request code; both intents target the same activity and
     * PendingIntent matching ignores extras, so distinct request codes keep FLAG_UPDATE_CURRENT
     * from overwriting one button's extras with the other's.
     */
    public List<NotificationCompat.Action> getActions(String actionType,
                                                      String user,
                                                      int id,
                                                      String notificationType){
        List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
        List<Intent> intents = intentInitializer(notificationType);
        switch (actionType){
            // The call button appears only when the checker's call list holds exactly one peer.
            // Its label is btn_call for a push and btn_call_back for a normal notification, and is
            // null for any other type. The chat button is added in every case.
            case NOTIFICATION_ACTION_TYPE_CALL_BACK:
                if (NotificationButtonsChecker.getInstance().areNotificationsFromOneUser(actionType)) {
                    String title = null;
                    switch (notificationType) {
                        case NOTIFICATION_TYPE_PUSH:
                            title = getResources().getString(R.string.btn_call);
                            break;
                        case NOTIFICATION_TYPE_NORMAL:
                            title = getResources().getString(R.string.btn_call_back);
                            break;
                    }
                    actions.add(new NotificationCompat.Action(
                                    R.drawable.tc_ic_action_btn_call_back,
                                    title,
                                    PendingIntent.getActivity(
                                            App.getAppContext(),
                                            1000 + mActionRequestCount++ % 201,
                                            intents.get(0)
                                                    .putExtra(NOTIFICATION_ACTION_TYPE_CALL_BACK, user)
                                                    .putExtra(EXTRA_NOTIFICATION_ID, id),
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    )
                            )
                    );
                }
                // Uses the second intent, so its peer extra does not land on the call button's
                // intent.
                actions.add(new NotificationCompat.Action(
                                R.drawable.tc_ic_action_btn_chat,
                                getResources().getString(R.string.btn_chat),
                                PendingIntent.getActivity(
                                        App.getAppContext(),
                                        1000 + mActionRequestCount++ % 201,
                                        intents.get(1)
                                                .putExtra(NOTIFICATION_ACTION_TYPE_MESSAGE, user)
                                                .putExtra(EXTRA_NOTIFICATION_ID, id),
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                )
                        )
                );
                break;

            // Reply is always offered; call back is added only outside a conference and when the
            // pending messages come from at most one peer.
            case NOTIFICATION_ACTION_TYPE_MESSAGE:
                    actions.add(new NotificationCompat.Action(
                            R.drawable.tc_ic_action_btn_chat,
                            getResources().getString(R.string.btn_reply),
                            PendingIntent.getActivity(
                                    App.getAppContext(),
                                    1000 + mActionRequestCount++ % 201,
                                    intents.get(0).
                                            putExtra(NOTIFICATION_ACTION_TYPE_MESSAGE, user)
                                            .putExtra(EXTRA_NOTIFICATION_ID, id),
                                    PendingIntent.FLAG_UPDATE_CURRENT)));

                if (!getConferenceManager().isConference() && NotificationButtonsChecker.getInstance().areNotificationsFromOneUser(actionType))
                    actions.add(new NotificationCompat.Action(
                                    R.drawable.tc_ic_action_btn_call_back,
                                    getResources().getString(R.string.btn_call_back),
                                    PendingIntent.getActivity(
                                            App.getAppContext(),
                                            1000 + mActionRequestCount++ % 201,
                                            intents.get(1)
                                                    .putExtra(NOTIFICATION_ACTION_TYPE_CALL_BACK, user)
                                                    .putExtra(EXTRA_NOTIFICATION_ID, id),
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    )
                            )
                    );
                break;
            // A single clear button with icon 0, whose intent carries ACTION_REJECT under the
            // incoming-call key.
            case NOTIFICAITON_ACTION_APP_STATUS:
                actions.add(new NotificationCompat.Action(
                                0,
                                getResources().getString(R.string.btn_clear),
                                PendingIntent.getActivity(
                                        App.getAppContext(),
                                        1000 + mActionRequestCount++ % 201,
                                        intents.get(0)
                                                .putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_REJECT),
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                )
                        )
                );
                break;
            // Answer and reject are added only while Call.STATE_CONFERENCE_ROOM_CREATED is false;
            // otherwise the list comes back empty.
            case NOTIFICATION_ACTION_TYPE_INCOMING_CALL:
                if (!Call.STATE_CONFERENCE_ROOM_CREATED) {
                    actions.add(new NotificationCompat.Action(
                                    R.drawable.tc_ic_action_btn_call_back,
                                    getResources().getString(R.string.btn_answer),
                                    PendingIntent.getActivity(
                                            App.getAppContext(),
                                            1000 + mActionRequestCount++ % 201,
                                            intents.get(0)
                                                    .putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_ANSEWR),
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    )
                            )
                    );
                    actions.add(new NotificationCompat.Action(
                                    R.drawable.tc_ic_action_btn_reject,
                                    getResources().getString(R.string.btn_reject),
                                    PendingIntent.getActivity(
                                            App.getAppContext(),
                                            1000 + mActionRequestCount++ % 201,
                                            intents.get(1)
                                                    .putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_REJECT),
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    )
                            )
                    );
                } break;
        }
        return actions;
    }

    /**
     * Returns null below Honeycomb or for a null or empty id; otherwise the peer's avatar is
     * decoded at the system's large-icon width and height.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public static Bitmap getPeerNotifyBigIcon(String peerId) {
        if (!OsVersionInfo.hasHoneycomb()) {
            return null;
        }

        if (peerId == null || peerId.isEmpty()) {
            return null;
        }
        int bigNotificationIconHeight = App.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int bigNotificationIconWidth = App.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);

        return DecodeAvatarTask.getAvatarByPeerId(peerId, bigNotificationIconWidth, bigNotificationIconHeight, true);
    }

    /**
     * Fills the list with two intents for the call activity, one for each button.
     */
    private List<Intent> intentInitializer(String notificationType){
        List<Intent> intents = new ArrayList<Intent>();
        switch (notificationType){
            case NOTIFICATION_TYPE_INCOMING_CALL:
            case NOTIFICATION_TYPE_NORMAL:
            case NOTIFICATION_TYPE_PUSH:
            case NOTIFICATION_TYPE_APP_STATUS:
                // Two separate instances, so the extras each button adds stay on its own intent.
                for (int i = 0; i < 2; i++) {
                    intents.add(new Intent(this, App.getActivity(ActivitySwitcher.ActivityType.CALL)));
                }
                break;
        }
        return intents;
    }

    /**
     * Posts one notification listing each distinct recipient of delivered messages; a null or
     * empty list cancels it instead.
     */
    @Override
    public void updateSentMessagesNotify(final List<ChatMessage> messages) {
        if (PRINT_LOG) {
            Log.e(TAG, "updateSentMessagesNotify()");
        }

        Intent openIntent;
        if (messages == null || messages.isEmpty()) {
            clearSentMessagesNotify();
        } else {
            String title = getString(R.string.messages_were_delivered_to_users) + ":";
            Set<String> uniqueUsers = new HashSet<String>();
            final StringBuilder buffer = new StringBuilder();
            final List<String> users = new ArrayList<String>();
            String displayName;
            for (final ChatMessage chatMessage : messages) {
                // Set.add returns false for a recipient already seen, so each peer appears once.
                // Example: messages to A, A and B give the text "A\nB" and a size of 2.
                if (uniqueUsers.add(chatMessage.interlocutor)) {
                    if (buffer.length() > 0) {
                        buffer.append("\n");
                    }
                    // A missing or empty display name falls back to the raw peer id.
                    displayName = App.getManagers().getAppLogic().getJniManager().GetDisplayName(chatMessage.interlocutor);
                    if (displayName == null || displayName.equals("")) {
                        displayName = chatMessage.interlocutor;
                    }
                    buffer.append(displayName);
                    users.add(displayName);
                }
            }

            int size = users.size();
            String message = buffer.toString();
            // size counts distinct recipients, not messages. A single recipient opens that chat;
            // more open the Chats tab of the contact tabs activity.
            if (size == 1) {
                final String peerId = messages.get(0).interlocutor;
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CHAT));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openIntent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
            } else {
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CONTACT_TABS));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openIntent.setAction(CustomIntent.ACTION_OPEN_CONTACT_TAB);
                openIntent.putExtra(getString(R.string.extra_activity_for_open_state), ContactTab.Chats.toInt());
            }

            final int ringerMode = App.getManagers().getHardware().getAudio().getRingerMode();
            final Uri notificationSound = App.getCustomizableLogicHelper().getChatNotificationSound();
            // There is no alert flag here: sound and vibration follow the ringer mode alone, with
            // no check for a conference.
            final boolean useVibration = ringerMode == AudioManager.RINGER_MODE_VIBRATE;
            final boolean useSound = ringerMode != AudioManager.RINGER_MODE_SILENT;

            // With a holder present its id is reused so the post replaces the shown one; otherwise
            // the overload without an id is used.
            if (sentMessagesNotify != null) {
                sentMessagesNotify.updateNumber(size);
                sentMessagesNotify = notifHelper.createNotification(sentMessagesNotify.id, openIntent, getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResources.StatusBarResource.MSG),
                        getBigIconId(StatusBarResources.StatusBarResource.MSG),
                        null,
                        title,
                        title,
                        message,
                        true,
                        useSound,
                        useVibration,
                        notificationSound,
                        0,
                        size,
                        title,
                        users,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);

                this.notifHelper.notify(sentMessagesNotify);
            } else {
                final NotifyHelper.NotifyEventHolder holder = sentMessagesNotify = notifHelper.createNotification(openIntent, getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResources.StatusBarResource.MSG),
                        getBigIconId(StatusBarResources.StatusBarResource.MSG),
                        null,
                        title,
                        title,
                        message,
                        true,
                        useSound,
                        useVibration,
                        notificationSound,
                        0,
                        size,
                        title,
                        users,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);

                this.notifHelper.notify(holder);
            }
        }
    }

    @Override
    public void clearAllCallHistoryNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "clearAllCallHistoryNotify()");
        }
        clear(callHistoryNotify);
        callHistoryNotify = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void clearSentMessagesNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "clearSentMessagesNotify()");
        }
        clear(sentMessagesNotify);
        sentMessagesNotify = null;
    }

    /**
     * Same pattern as the other clear methods: cancel if held, then forget the holder.
     */
    @Override
    public void clearChatNotify() {
        clear(chatNotify);
        chatNotify = null;
    }

    @Override
    public void clearPeerAddedNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "clearPeerAddedNotify()");
        }
        clear(addedContactsNotify);
        addedContactsNotify = null;
    }

    /**
     * Only PLACE_CALL_CAME_BACK, RECEIVE_CALL_CAME_BACK and LOGOUT hand a holder to clear(), and
     * their field is nulled first. APP_STATE sends the service to background, AUTOLOGIN_FILED
     * cancels by its fixed id, and the other types do nothing because clear ignores a null holder.
     */
    @Override
    public void clearNotify(final NotifyType notifyType) {
        NotifyHelper.NotifyEventHolder holder = null;
        switch (notifyType) {
            case CALL_HISTORY:
                break;
            case PLACE_CALL_CAME_BACK:
                if (PRINT_LOG) {
                    Log.e(TAG, "clearPlaceCallCameBackNotify()");
                }
                holder = placeCallCameBackNotify;
                placeCallCameBackNotify = null;
                break;
            case RECEIVE_CALL_CAME_BACK:
                if (PRINT_LOG) {
                    Log.e(TAG, "clearReceiveCallCameBackNotify()");
                }
                holder = receiveCallCameBackNotify;
                receiveCallCameBackNotify = null;
                break;
            case LOGOUT:
                if (PRINT_LOG) {
                    Log.e(TAG, "clearLogoutNotify()");
                }
                holder = logoutNotify;
                logoutNotify = null;
                break;
            case REJECTED_CALL_CAME_BACK:
                break;
            case APP_STATE:
                stopAppStateNotify();
                break;
            case AUTOLOGIN_FILED:
                // The string resource id doubles as the notification id, the same one createNotify
                // posts under, so this cancel hits that notification.
                notifHelper.cancelNotification(R.string.id_notification_autologin_failed);
                break;
            case NEW_CONTACTS_ADDED:
                break;
        }
        clear(holder);
    }

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    @Override
    public void clearAllCameBackNotify() {
        if (PRINT_LOG) {
            Log.e(TAG, "clearAllCameBackNotify()");
        }
        clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
        clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
    }

    /**
     * Posts a notification of the given type from ready-made title, message and ticker.
     * NEW_CONTACTS_ADDED, APP_STATE and CALL_HISTORY post nothing here, and
     * REJECTED_CALL_CAME_BACK has no case. The notificationSound parameter is not read.
     */
    @Override
    public void createNotify(final NotifyType type, final String title, final String message, final String ticker, final String notificationSound) {
        if (App.getConfig().isDebug) {
            Log.e(TAG, "createNotify. type = " + type + " title = " + title + " text = " + message + " tickerText = " + ticker);
            getConferenceManager().printConferenceState();
        }
        Intent openIntent;
        switch (type) {
            case NEW_CONTACTS_ADDED:
                break;
            case AUTOLOGIN_FILED: {
                // Posted under its reserved id, so a repeated failure replaces the notification.
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CALL));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.notifHelper.notify(notifHelper.createNotification(R.string.id_notification_autologin_failed, openIntent,
                        null,
                        getIconId(StatusBarResources.StatusBarResource.WARNING),
                        getBigIconId(StatusBarResources.StatusBarResource.WARNING),
                        null,
                        ticker,
                        title,
                        message,
                        true,
                        true,
                        true,
                        0, 0,
                        null,
                        null,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY));
                break;
            }
            case APP_STATE:
                break;
            case CALL_HISTORY:
                break;
            // The previous notification of this type is cancelled first, so at most one is held.
            // Sound and vibration are off, and tapping brings up the CALL activity with
            // SINGLE_TOP.
            case PLACE_CALL_CAME_BACK: {
                clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CALL));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                final NotifyHelper.NotifyEventHolder holder = placeCallCameBackNotify = notifHelper.createNotification(openIntent,
                        null,
                        getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
                        getBigIconId(StatusBarResources.StatusBarResource.WARNING),
                        null,
                        ticker,
                        title,
                        message,
                        true,
                        false,
                        false,
                        0, 0,
                        null,
                        null,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);

                this.notifHelper.notify(holder);
                break;
            }
            // Tapping opens the login screen with CLEAR_TOP; unlike the call-came-back alerts, it
            // posts with sound and vibration.
            case LOGOUT: {
                clearNotify(NotifyType.LOGOUT);
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.LOGIN));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                final NotifyHelper.NotifyEventHolder holder = logoutNotify = notifHelper.createNotification(openIntent,
                        null,
                        getIconId(StatusBarResources.StatusBarResource.WARNING),
                        getBigIconId(StatusBarResources.StatusBarResource.WARNING),
                        null,
                        ticker,
                        title,
                        message,
                        true,
                        true,
                        true,
                        0, 0,
                        null,
                        null,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);

                this.notifHelper.notify(holder);
                break;
            }
            // Same as PLACE_CALL_CAME_BACK but tracked in its own field, so the two can be shown
            // and cleared independently.
            case RECEIVE_CALL_CAME_BACK: {
                clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);

                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CALL));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                final NotifyHelper.NotifyEventHolder holder = receiveCallCameBackNotify = notifHelper.createNotification(openIntent,
                        null,
                        getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE),
                        getBigIconId(StatusBarResources.StatusBarResource.WARNING),
                        null,
                        ticker,
                        title,
                        message,
                        true,
                        false,
                        false,
                        0, 0,
                        null,
                        null,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);

                this.notifHelper.notify(holder);
                break;
            }
        }
    }


    @Override
    public void updatePeerAddedNotify(HashSet<String> usersToShowInNotification) {
        if (PRINT_LOG) {
            Log.e(TAG, "updatePeerAddedNotify() state = " + getConnectionChangesHandler().getLoginState());
        }

        if (getConnectionChangesHandler().getLoginState() != AppLoginState.LOGGED_IN) {
            return;
        }

        HashSet<String> allPeersToShowInNotification = new HashSet<String>();
        if (addedContactsNotify != null) {
            final HashSet<String> cachedPeers = (HashSet<String>) addedContactsNotify.getTag();
            if (cachedPeers != null) {
                allPeersToShowInNotification.addAll(cachedPeers);
            }
        }
        // Example: a tag of {A} plus the argument {B} gives {A, B}, a size of 2, and the
        // multi-contact branch below.
        allPeersToShowInNotification.addAll(usersToShowInNotification);

        int size = allPeersToShowInNotification.size();
        String contentTitle;
        // With nothing cached and an empty argument the size is 0 and any shown notification is
        // cancelled.
        if (size == 0) {
            clearPeerAddedNotify();
        } else {
            ArrayList<String> allPeersToShowInNotificationList = new ArrayList<String>();
            allPeersToShowInNotificationList.addAll(allPeersToShowInNotification);
            Intent openIntent;
            // firstAddedPeer follows HashSet iteration order, so it need not be the peer whose
            // name sorts first below.
            String firstAddedPeer = allPeersToShowInNotificationList.get(0);
            List<String> sortedAddedPeersDisplayNames = new ArrayList<String>();
            List<String> notificationLines = new ArrayList<String>();

            String displayName;

            for (String peerId : allPeersToShowInNotificationList) {
                // getDisplayName gives the peer id when the native layer returns no name.
                displayName = getDisplayName(peerId);
                notificationLines.add(getResources().getString(R.string.added_contact) + " " + displayName);
                sortedAddedPeersDisplayNames.add(displayName);
            }
            // Names are sorted for the message text, while notificationLines keep the set's
            // iteration order.
            Collections.sort(sortedAddedPeersDisplayNames);
            displayName = sortedAddedPeersDisplayNames.get(0);

            String message;
            StringBuilder sb = new StringBuilder();
            Bitmap bigIcon;

            // One peer: tapping opens that peer's profile and the large icon is the peer's avatar.
            if (size == 1) {
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openIntent.putExtra(CustomIntent.EXTRA_PEER_ID, firstAddedPeer);
                bigIcon = getPeerNotifyBigIcon(allPeersToShowInNotificationList.get(0));
                contentTitle = getString(R.string.one_new_contact_added);
                sb.append(getResources().getString(R.string.has_joined_you_in_trueconf, displayName));
            } else {
                // Several peers: tapping opens the address-book tab, and the extras carry
                // NEW_CONTACTS_ADDED's ordinal and the first peer from the set.
                openIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CONTACT_TABS));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openIntent.setAction(CustomIntent.ACTION_OPEN_CONTACT_TAB);
                openIntent.putExtra(getString(R.string.extra_activity_for_open_state), ContactTab.AddressBook.toInt());
                openIntent.putExtra(getString(R.string.extra_notification_type), NotifyType.NEW_CONTACTS_ADDED.ordinal());
                openIntent.putExtra(CustomIntent.EXTRA_PEER_ID, firstAddedPeer);
                bigIcon = BitmapFactory.decodeResource(getResources(), getBigIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED));
                contentTitle = getString(R.string.added_new_contacts_val2);


                // Joins the sorted names with a bare comma; example: names B and A give "A,B" and
                // then a space and the joined text.
                for (int i = 0; i < size; ++i) {
                    sb.append(sortedAddedPeersDisplayNames.get(i));
                    if (i < size - 1) {
                        sb.append(",");
                    }
                }

                sb.append(" ");
                sb.append(getString(R.string.joined_you_in_trueconf));
            }

            message = sb.toString();

            final int ringerMode = App.getManagers().getHardware().getAudio().getRingerMode();
            final boolean useVibration = ringerMode == AudioManager.RINGER_MODE_VIBRATE;
            final boolean useSound = ringerMode != AudioManager.RINGER_MODE_SILENT;

            // The update branch passes a color from R.color.ActionBarTextColor where the create
            // branch passes 0, and keeps the existing id.
            if (addedContactsNotify != null) {
                addedContactsNotify.updateNumber(size);
                final int lightColor = getResources().getColor(R.color.ActionBarTextColor);
                addedContactsNotify = notifHelper.createNotification(addedContactsNotify.id, openIntent, getNewContactNotifyDeleteIntent(),
                        getIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED),
                        getBigIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED),
                        bigIcon,
                        contentTitle,
                        contentTitle,
                        message,
                        true,
                        useSound,
                        useVibration,
                        lightColor,
                        size,
                        contentTitle,
                        notificationLines,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);
                // The merged set goes onto the new holder's tag, so the next call can read it back
                // from addedContactsNotify.
                addedContactsNotify.setTag(allPeersToShowInNotification);

                notifHelper.notify(addedContactsNotify);
            } else {
                addedContactsNotify = notifHelper.createNotification(openIntent,
                        getNewContactNotifyDeleteIntent(),
                        getIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED),
                        getBigIconId(StatusBarResources.StatusBarResource.NEW_CONTACT_ADDED),
                        bigIcon,
                        contentTitle,
                        contentTitle,
                        message,
                        true,
                        useSound,
                        useVibration,
                        0,
                        size,
                        contentTitle,
                        notificationLines,
                        null,
                        NORMAL_NOTIFICATION_PRIORITY);
                addedContactsNotify.setTag(allPeersToShowInNotification);
                notifHelper.notify(addedContactsNotify);
            }
        }
    }

    @Override
    public void blockChatNotify(String peerId) {
        mBlockedChatNotifyIds.add(peerId);
        if (PRINT_LOG) {
            Log.e(TAG, "blockChatNotify() peerId = " + peerId);
        }
    }

    @Override
    public void unBlockChatNotify(String peerId) {
        mBlockedChatNotifyIds.remove(peerId);
        if (PRINT_LOG) {
            Log.e(TAG, "unBlockChatNotify() peerId = " + peerId);
        }
    }

    @Override
    public void unBlockAllChatNotify() {
        mBlockedChatNotifyIds.clear();
        if (PRINT_LOG) {
            Log.e(TAG, "unBlockAllChatNotify()");
        }
    }

    @Override
    public boolean isChatNotifyBlocked(String peerId) {
        return mBlockedChatNotifyIds.contains(peerId);
    }

    private IConnectionChangesHandler getConnectionChangesHandler() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler();
    }

    /**
     * Falls back to the peer id when the native layer returns null or an empty name.
     */
    private String getDisplayName(String peerId) {
        String displayName = App.getManagers().getAppLogic().getJniManager().GetDisplayName(peerId);
        if (TextUtils.isEmpty(displayName)) {
            return peerId;
        }
        return displayName;
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    /**
     * The ordinal of NEW_CONTACTS_ADDED is put into an intent extra, so reordering these constants
     * changes the value the receiving screen reads.
     */
    public enum NotifyType {
        PLACE_CALL_CAME_BACK,
        RECEIVE_CALL_CAME_BACK,
        CALL_HISTORY,
        LOGOUT,
        REJECTED_CALL_CAME_BACK,
        APP_STATE,
        AUTOLOGIN_FILED,
        NEW_CONTACTS_ADDED;
    }

    /**
     * Singleton that tracks the distinct peers behind the shown messages and calls, so getActions
     * can offer a call-back button only when one peer is involved. msgsPeerList is filled by
     * updateChatNotify.
     */
    public static class NotificationButtonsChecker{

        Set callsPeerList = new HashSet();
        Set msgsPeerList = new HashSet();

        private static class SingletonHolder{
            private static NotificationButtonsChecker INSTANCE = new NotificationButtonsChecker();
        }
        private NotificationButtonsChecker(){}

        public static NotificationButtonsChecker getInstance() {
            return NotificationButtonsChecker.SingletonHolder.INSTANCE;
        }

        /**
         * Replaces the previous contents rather than adding to them, so the set reflects only the
         * latest chat update.
         */
        void addPeersToMsgsList(Set peerIds){
            clearMsgsList();
            msgsPeerList.addAll(peerIds);
        }

        /**
         * CALL_BACK needs exactly one peer, while MESSAGE accepts zero or one, so an empty message
         * list still counts as one user. Any other type returns false.
         */
        boolean areNotificationsFromOneUser(String notificationType){
            switch (notificationType){
                case NOTIFICATION_ACTION_TYPE_CALL_BACK:
                    return callsPeerList.size() == 1;
                case NOTIFICATION_ACTION_TYPE_MESSAGE:
                    return msgsPeerList.size() <= 1;
            }
            return false;
        }

        /**
         * Swaps in a new empty set, and only when the set is not already empty.
         */
        public void clearCallsList(){
            if (callsPeerList.size() > 0) {
                callsPeerList = new HashSet();
            }
        }

        void clearMsgsList(){
            if (msgsPeerList.size() > 0){
                msgsPeerList = new HashSet();
            }
        }

    }

    /**
     * Singleton holding a raw list in mDNList; clearData empties it when it has entries.
     */
    public static class MissedCallsDisplayNameHolder{

        ArrayList mDNList = new ArrayList();

        private static class SingletonHolder{
            private static MissedCallsDisplayNameHolder instance = new MissedCallsDisplayNameHolder();
        }
        private MissedCallsDisplayNameHolder(){}

        public static MissedCallsDisplayNameHolder getInstance(){
            return MissedCallsDisplayNameHolder.SingletonHolder.instance;
        }

        public void clearData(){
            if (mDNList.size() > 0 ){
                mDNList.clear();
            }
        }
    }
}
