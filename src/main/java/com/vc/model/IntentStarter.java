/*
 * Builds and launches Android intents for mail and text sharing. It covers crash reports and logs
 * mailed to a fixed mailbox on the app host, an email invitation with HTML and plain-text bodies,
 * and plain text sharing. sendCrashReport and sendLogs compose the recipient and subject. The
 * private sendEmail turns each attachment name into a content URI and passes the list to the
 * public sendEmail, which builds an ACTION_SEND_MULTIPLE intent and swallows any failure to launch
 * it. emailInvite and sendText call startActivity directly, so their exceptions reach the caller.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.SocialSettings;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.SocialInviteType;
import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.utils.PackageHelper;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.txt.AppName;
import com.vc.utils.txt.HrefBuilder;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class IntentStarter {
    private static final String EMAIL_PREFIX = "rustybot@";
    /**
     * The subject ends with the version name kept by CrashInfoPreferencesManager, whereas sendLogs
     * appends the current package version from PackageHelper.
     */
    public static void sendCrashReport(Context ctx, List<String> uri_list, String body) {
        String rec = EMAIL_PREFIX + App.getHost();
        CrashInfoPreferencesManager cpm = new CrashInfoPreferencesManager();
        String subject = AppName.format(R.string.crash_report_mail_subj) + cpm.getCrashReportVersionName();
        String chooseIntantName = ctx.getString(R.string.msg_send_crash_report);
        sendEmail(ctx, uri_list, rec, subject, chooseIntantName, body);
    }

    public static void sendLogs(Context ctx, List<String> uri_list, String msg) {
        String rec = EMAIL_PREFIX + App.getHost();
        String subject = AppName.format(R.string.logs_mail_subj) + PackageHelper.getVersionName(App.getAppContext(), true);
        String chooseIntantName = ctx.getString(R.string.msg_send_logs);
        sendEmail(ctx, uri_list, rec, subject, chooseIntantName, msg);
    }

    private static void sendEmail(Context ctx, List<String> uri_list, String rec, String subject, String chooseIntantName, String msg) {
        // A null list is treated like an empty one, giving an attachment list of capacity 0 and no
        // EXTRA_STREAM later.
        ArrayList<Uri> uri_lits_parsed = new ArrayList<>(uri_list == null ? 0 : uri_list.size());
        if (uri_list != null)
            for (String uri : uri_list) {
                // Each entry is formatted into the uri_content_cache string resource together with
                // the package name, and the result is parsed as a Uri.
                uri_lits_parsed.add(Uri.parse(ctx.getString(R.string.uri_content_cache, ctx.getPackageName(), uri)));
            }
        // The argument is an ArrayList<Uri>, so overload resolution picks the public sendEmail
        // rather than recursing into this one.
        sendEmail(ctx, uri_lits_parsed, rec, subject, chooseIntantName, msg);
    }

    public static void sendEmail(Context ctx, ArrayList<Uri> uri_lits, String recipient, String title, String chooser, String body) {
        try {
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.addCategory(Intent.CATEGORY_DEFAULT);
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
            email.putExtra(Intent.EXTRA_SUBJECT, title);
            email.putExtra(Intent.EXTRA_TEXT, body);

            // Attachments are added only when at least one URI exists, so an empty list sends a
            // mail with subject and body only.
            if (uri_lits != null && uri_lits.size() != 0) {
                Log.i("send email", "add attachment " + uri_lits.toString());
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri_lits);
            }

            // The read grant lets the receiving mail app open the content URIs passed in
            // EXTRA_STREAM.
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // With a null chooser title the intent is sent directly and the system picks or asks
            // for a handler itself.
            if (chooser != null) {
                email = Intent.createChooser(email, chooser);

            }
            // setFlags replaces every flag on the intent (the chooser wrapper when one was made),
            // which is why the read-URI grant is listed again here.
            email.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
            // Activity keeps the launch in its own task.
            if (!(ctx instanceof Activity))
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Any exception from the launch, such as no app handling the intent, is caught below
            // and ignored, so the caller gets no signal.
            ctx.startActivity(email);
        } catch (Exception ex) {
        }
    }

    /**
     * With no EMAIL invitation in the social settings the base URL is the empty string, and the
     * nickname is still appended as a path segment.
     */
    private static String getEmailInviteUrl(String nickname) {
        SocialSettings.SocialInvitation invitation = (SocialSettings.SocialInvitation) MyProfile.getSocialSettings().getInvitationMap().get(SocialInviteType.EMAIL);
        return UrlBuilder.addPathSegment(invitation == null ? "" : invitation.profileUrl, nickname);
    }

    public static void emailInvite(Activity ctx, String[] addr) {
        String nickname = MyProfile.getMyIdNoDomain();
        String emailInviteUrl = getEmailInviteUrl(nickname);
        // The invite link appears as an HTML anchor in the HTML body and as the raw URL in the
        // plain-text body built below.
        String joinMeLink_html = HrefBuilder.getHtmlHref(emailInviteUrl, emailInviteUrl);
        String appName = ctx.getString(R.string.app_name);
        String appNameOnlineService = ctx.getString(R.string.app_name_online_service);

        // Both bodies receive the same six arguments in the same order; only the link argument
        // differs, anchor here and bare URL in the text version.
        String msgHtml = ctx.getString(
                R.string.html_hello_n_nlet_s_download_and_try_group_video_conferencing_and_collaboration_using_free_app_val1_b_val2_b_val3_b_val4_b_val5_b_val6,
                appNameOnlineService,
                joinMeLink_html,
                appName, nickname, appNameOnlineService, appName);

        String msg = ctx.getString(R.string.txt_hello_n_nlet_s_download_and_try_group_video_conferencing_and_collaboration_using_free_app_val1_b_val2_b_val3_b_val4_b_val5_b_val6,
                appNameOnlineService, emailInviteUrl, appName, nickname, appNameOnlineService, appName);
        String title = AppName.format(true, R.string.join_me_in_val1);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");
        // The mailto: data on ACTION_SENDTO limits the handlers to apps that accept email.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addr);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        // Both HTML and plain text are supplied, so a mail client without HTML support can still
        // use EXTRA_TEXT.
        emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, msgHtml);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

        ctx.startActivity(Intent.createChooser(emailIntent, ctx.getResources().getString(R.string.send_email)));
    }

    /**
     * Shares arbitrary text through a chooser that has no title.
     */
    public static void sendText(Context ctx, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setType("text/plain");

        Intent openInChooser = Intent.createChooser(send, null);
        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike sendEmail, so the context passed should
        // be an Activity.
        openInChooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ctx.startActivity(openInChooser);
    }
}
