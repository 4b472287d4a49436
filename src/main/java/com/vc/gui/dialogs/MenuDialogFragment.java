/*
 * Shows a frameless menu dialog whose items, row of buttons, title and peer avatar are described
 * by a MenuDialogConfiguration fetched when the view is built. The static showMenuDialog overloads
 * store a dialog id and an optional argument bundle in the fragment's arguments, and may set a
 * target fragment. onCreateView then asks that target, or else the hosting activity, for the
 * configuration through MenuDialogCallBack and builds the layout from it. Every item and button
 * carries a MenuDialogButton as its view tag, so one click listener sends the id to the configured
 * MenuDialogListener and then dismisses the dialog.
 */
package com.vc.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.app.App;
import com.vc.gui.views.AvatarView;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.ViewUtils;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuDialogFragment extends DialogFragment {
	
	private static final int CUSTOM_DIALOG_ID = 10;
	
	private static final String MENU_EXTRA_PEER_ID = "MENU_EXTRA_PEER_ID";

    public static final int DIALOG_BUTTON_OK = 501;

	/**
	 * These evaluate to 13 and 14; any int, these included, can be passed as dialogId and reaches
	 * onConfigureMenuDialog unchanged.
	 */
	public static final int GRID_USER_DIALOG_ID = CUSTOM_DIALOG_ID + 3;
	public static final int MSG_MENU_DIALOG_ID = CUSTOM_DIALOG_ID + 4;

	private static final int INVALID_DIALOG_ID = -1;
	private static final String DIALOG_ID_EXTRA = "DIALOG_ID_EXTRA";
	private static final String ARGS_EXTRA = "ARGS_EXTRA";
	
	/**
	 * Set in onCreateView and read by every setup step and by click handling, so those run only
	 * after the view exists.
	 */
	private MenuDialogConfiguration mConfig;
	
	private LinearLayout mButtonsContainer;
	private View mButtonsSeparator;
	private AvatarView mDialogTitleIcon;

	/**
	 * Attached only to the OK button and only in TV mode; nothing here assigns it, so it stays
	 * null unless a subclass sets it.
	 */
	protected View.OnFocusChangeListener mButtonsOnFocusChangeListener;
	
	/**
	 * Shared by items and buttons; a view without a MenuDialogButton tag is ignored.
	 */
	private final View.OnClickListener mButtonClickListener = view -> {
		MenuDialogButton button = (MenuDialogButton) view.getTag();
		if (button != null) {
			menuButtonClicked(button);
		}
	};
	
	
	public interface MenuDialogListener {
		public void onMenuButtonClick(int cmd);
	}

	public interface MenuDialogCallBack {
		public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle extras);
	}
	
	public static class MenuDialogItem {
		
		private int mId;
		private final int mTextResId;
        private final int mIconResId;

		private int mFlags;
		
		MenuDialogItem(int id, int textResId, int iconResId) {
			mId = id;	
			mTextResId = textResId;
			mIconResId = iconResId;
		}
		
		public int getId() {
			return mId;
		}

		int getTextResId() {
			return mTextResId;
		}

		int getIconResId() {
			return mIconResId;
		}

        public int getFlags() {
			return mFlags;
		}

        public void setFlags(final int flags) {
			mFlags = flags;
		}
	}

	public static DialogFragment showMenuDialog(FragmentActivity activity, int dialogId, Bundle args) {
		if (activity != null && !activity.isFinishing()) {
			// A null or finishing activity yields null, and nothing is shown.
			return showMenuDialog(activity.getSupportFragmentManager(), dialogId, args, null);
		}
		return null;
	}

	public static DialogFragment showMenuDialog(Fragment fragment, int dialogId, Bundle args) {
		if (fragment != null) {
			// The fragment becomes the target, so its callback, not the activity's, supplies the
			// configuration.
			return showMenuDialog(fragment.getFragmentManager(), dialogId, args, fragment);
		}
		return null;
	}

	@SuppressLint("CommitTransaction")
	private static DialogFragment showMenuDialog(final FragmentManager manager, final int dialogId, Bundle args,
												 Fragment targetFragment) {
		if (manager != null) {
			MenuDialogFragment dlg = new MenuDialogFragment();
			Bundle dlgArgs = new Bundle();
			dlgArgs.putInt(DIALOG_ID_EXTRA, dialogId);

			if (args != null) {
				dlgArgs.putBundle(ARGS_EXTRA, args);
			}
			dlg.setArguments(dlgArgs);
			if (targetFragment != null) {
				dlg.setTargetFragment(targetFragment, 0);
			}

			FragmentTransaction transaction = manager.beginTransaction();
			// The tag includes the id, so dialogs with different ids get different tags; show
			// commits the transaction itself.
			dlg.show(transaction, "menu_dialog_" + dialogId);
			return dlg;
		}
		return null;
	}


    public static class MenuDialogButton {
        private final int mId;
        private final int mTextResId;

        public MenuDialogButton(int id, int textResId) {
            mId = id;
            mTextResId = textResId;
        }

        public int getId() {
            return mId;
        }

        int getTextResId() {
            return mTextResId;
        }
    }

	public static class MenuDialogConfiguration {
		/**
		 * Items and buttons keep their insertion order, which is also their on-screen order; each
		 * setter returns this for chaining.
		 */
		public final List mItems = new ArrayList();
		private final List mMenuButtons = new ArrayList();
		private Bundle mExtras;
		
		private MenuDialogListener mListener;
		private String mTitle;

		public MenuDialogConfiguration addMenuItem(int id, int textResId, int iconResId) {
			MenuDialogItem item = new MenuDialogItem(id, textResId, iconResId);
			mItems.add(item);
			return this;
		}

		public MenuDialogConfiguration addMenuButton(int id, int textResId) {
			mMenuButtons.add(new MenuDialogButton(id, textResId));
			return this;
		}

		public MenuDialogConfiguration setTitle(String title) {
			mTitle = title;
			return this;
		}

		public MenuDialogConfiguration setMenuListener(MenuDialogListener listener) {
			mListener = listener;
			return this;
		}
		
		/**
		 * The extras bundle is created on first use; the id is later shown as the header avatar
		 * only when a title is set.
		 */
		public MenuDialogConfiguration setPeerId(String uuid) {
			if(mExtras == null) {
				mExtras = new Bundle();
			}
			mExtras.putString(MENU_EXTRA_PEER_ID, uuid);
			return this;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame and theme 0, so the inflated layout provides the whole look.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConfig = initDialogConfiguration();

		if (mConfig == null) {
			// Thrown when the callback returns null, when the target fragment does not implement
			// MenuDialogCallBack, or, with no target set, when the activity does not.
			throw new IllegalStateException("No configuration for menu dialog id=" + getDialogId());
		}
		View v = inflater.inflate(R.layout.tc_menu_dialog, container, false);

		TextView title = v.findViewById(R.id.menuDialogTitle);
		title.setText(mConfig.mTitle);

		TextView smallTitle = v.findViewById(R.id.menuDialogSmallTitle);
		smallTitle.setVisibility(View.GONE);

		View header = v.findViewById(R.id.menuDialogHeader);
		// An empty or null title hides the whole header, and proceedExtras then also leaves the
		// avatar hidden.
		if (isNoHeader()) {
			header.setVisibility(View.GONE);
		}

		mDialogTitleIcon = v.findViewById(R.id.menuDialogTitleIcon);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Centers the title within the header's RelativeLayout.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(layoutParams);

		mButtonsContainer = v.findViewById(R.id.buttonsContainer);
		mButtonsSeparator = v.findViewById(R.id.buttonSeparator);

		// The order matters: items and buttons need mConfig, and proceedExtras needs the
		// mDialogTitleIcon found above.
		setupDialogItems(v.findViewById(R.id.menuDialogItems));
		setupDialogButtons();
		proceedExtras();
		setupDialogWindow();

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	protected MenuDialogConfiguration initDialogConfiguration() {
		Fragment target;
		// A target that does not implement the callback yields null; the activity is consulted
		// only when no target is set.
		if ((target = getTargetFragment()) != null) {
			if (target instanceof MenuDialogCallBack) {
				return ((MenuDialogCallBack) target).onConfigureMenuDialog(getDialogId(), getDialogArgs());
			}
		} else {
			FragmentActivity activity = getActivity();
			if (activity instanceof MenuDialogCallBack) {
				return ((MenuDialogCallBack) activity).onConfigureMenuDialog(getDialogId(), getDialogArgs());
			}
		}
		return null;
	}

	private int getDialogId() {
		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getInt gives 0 for a missing key, so INVALID_DIALOG_ID comes back only when
			// there are no arguments at all.
			return args.getInt(DIALOG_ID_EXTRA);
		}
		return INVALID_DIALOG_ID;
	}

	private Bundle getDialogArgs() {
		Bundle args = getArguments();
		if (args != null) {
			// Null when showMenuDialog was called with null args.
			return args.getBundle(ARGS_EXTRA);
		}
		return null;
	}

	/**
	 * Items are listed one under another, each with its icon; a click on one goes the way of a
	 * button click, with the item's id.
	 */
	private void setupDialogItems(final LinearLayout itemsContainer) {
		for (Object obj : mConfig.mItems) {
			MenuDialogItem item = (MenuDialogItem) obj;
			Button button = new Button(getActivity());
			// A text resource id of 0 leaves the button without text.
			if (item.getTextResId() != 0) {
				button.setText(getResources().getString(item.getTextResId()));
			}
			// The icon goes on the left; a resource id of 0 draws no icon.
			button.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
			button.setTag(new MenuDialogButton(item.getId(), item.getTextResId()));
			button.setOnClickListener(mButtonClickListener);
			itemsContainer.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void setupDialogButtons() {
		// With no buttons, the separator and the button row keep whatever visibility the layout
		// gives them.
		if (mConfig.mMenuButtons.size() > 0) {
			mButtonsSeparator.setVisibility(View.VISIBLE);
			mButtonsContainer.setVisibility(View.VISIBLE);

			addDialogButtons(mConfig.mMenuButtons);
		}
	}

	private void addDialogButtons(final List buttons) {
		Button button;
        LinearLayout.LayoutParams lp;

        for (Object obj : buttons) {
			MenuDialogButton btn = (MenuDialogButton) obj;

            button = new Button(getActivity());

            if (btn.getTextResId() != 0) {
                button.setText(getResources().getString(btn.getTextResId()));
            }

            button.setTag(btn);

			// In TV mode the buttons are made focusable and clickable so that focus navigation can
			// reach them.
			if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
				button.setFocusable(true);
				button.setClickable(true);
			}

			button.setOnClickListener(mButtonClickListener);
			button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.TextWhiteColor));
			button.setTextSize(20.0f);
			// Clears any transformation such as all-caps, so the label shows exactly as the
			// resource spells it.
			button.setTransformationMethod(null);

            // Each button gets its own selector instance, so state drawables are not shared
            // between buttons.
            ViewUtils.setBackground(button, getDialogItemSelector());

			// Width 0 with weight 1 splits the row evenly; three buttons each take a third.
			lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

			if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
				if (btn.getId() == DIALOG_BUTTON_OK) {
					button.setOnFocusChangeListener(mButtonsOnFocusChangeListener);
				}
			}
            mButtonsContainer.addView(button, lp);
		}
	}

	private void setupDialogWindow() {
		Dialog dialog = getDialog();
		if(dialog != null) {
			// Unlike AlertDialogFragment, a touch outside cancels this dialog.
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = Objects.requireNonNull(dialog.getWindow());
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			Window window = Objects.requireNonNull(getDialog().getWindow());
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// The dialog dims what is behind it by half and enters and leaves through
			// MenuDialogAnimation.
			lp.dimAmount = 0.5f;
			lp.windowAnimations = R.style.MenuDialogAnimation;

			dialog.getWindow().setAttributes(lp);
		}
	}
	
	private void proceedExtras() {
		// The peer avatar is shown only when there is a non-empty peer id and the header is
		// visible.
		if (mConfig.mExtras != null && !isNoHeader()) {
			String uuid = mConfig.mExtras.getString(MENU_EXTRA_PEER_ID);
			if (uuid != null && !uuid.isEmpty()) {
				mDialogTitleIcon.setPeerId(uuid);
				mDialogTitleIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * onCreateView reassigns mConfig from initDialogConfiguration, so a value set here before the
	 * view is created is replaced.
	 */
	protected void setBuilder(final MenuDialogConfiguration builder) {
		mConfig = builder;
	}

	protected void menuButtonClicked(MenuDialogButton button) {
		// The listener runs before dismiss, while the dialog is still attached; with no listener,
		// a click only dismisses the dialog.
		if (mConfig.mListener != null) {
			mConfig.mListener.onMenuButtonClick(button.getId());
		}
		dismiss();
	}
	
	private boolean isNoHeader() {
		return TextUtils.isEmpty(mConfig.mTitle);
	}

	private Drawable getDialogGradientDrawable(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);

		// Only the bottom corners are rounded
		float radius = MeasurementsHelper.getDimension(R.dimen.menu_dialog_corners_radius);
		// The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners.
		drawable.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, radius, radius });
		return drawable;
	}

    @SuppressWarnings("deprecation")
	private Drawable getDialogItemSelector() {
		StateListDrawable states = new StateListDrawable();

		Drawable selected = getDialogGradientDrawable(ContextCompat.getColor(App.getAppContext(),
				R.color.MainPressedColor));
		Drawable normal = getDialogGradientDrawable(ContextCompat.getColor(App.getAppContext(),
				R.color.MainMenuColor));

		// The first matching state wins, so selected, pressed and focused all show the pressed
		// color; the wildcard, added last, covers every other state.
		states.addState(new int[]{android.R.attr.state_selected}, selected);
		states.addState(new int[]{android.R.attr.state_pressed}, selected);
		states.addState(new int[]{android.R.attr.state_focused}, selected);
		states.addState(StateSet.WILD_CARD, normal);

		// The exit fade uses the platform's short animation time and is set only where
		// hasHoneycomb reports true.
		if (OsVersionInfo.hasHoneycomb()) {
			states.setExitFadeDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
		return states;
	}
}
