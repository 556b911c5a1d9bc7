/*
 * Shows a bottom-anchored dialog in one of two forms, chosen by the "type" argument: type 0 is a
 * style panel with font-size and light seek bars and six style radio buttons, and type 1 is an
 * option panel with outline and copy entries. Every user choice is sent to the host activity,
 * which must implement EditDialogListener, as a code and value pair. Colors, icons and seek-bar
 * drawables come from StyleResources arrays, indexed by the saved or chosen style index. The
 * settingsChanged flag records whether the user changed anything, and dismissing the dialog then
 * reports it once to the listener.
 */
package com.dorrezo.writer.ui.chapter.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.settings.SettingsCache;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.widget.FlowRadioGroup;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.StyleResources;
import com.dorrezo.writer.ui.model.UserSetting;
import com.dorrezo.writer.ui.widget.RulerSeekBar;

public class StyleDialogFragment extends DialogFragment implements View.OnClickListener {

	//1 option, 0 style.
	static String typeKey = "type";
	private Activity activity;
	/**
	 * Read from the arguments in onCreate; with no arguments it stays 0, the style form.
	 */
	int dialogType = 0;
	EditDialogListener listener;

	SeekBar fontSizeSeekBar;
	SeekBar lightSeekBar;


	private ImageView lightLeftIcon;
	private ImageView fontLeftIcon;
	private ImageView lightRightIcon;
	private ImageView fontRightIcon;

	private TextView copyText;
	private TextView outlineText;

	private ImageView copyIcon;
	private ImageView outlineIcon;

	private View rootView;

    /**
     * Set by the seek-bar and radio listeners; cleared at the end of bindStyleViews so initial
     * values do not count as changes.
     */
    boolean settingsChanged;

	public interface EditDialogListener {
		//0 font size, 1 light, 2 style, 3 outline, 4 copy
		void dialogViewClick(int viewId, int value);
        /**
         * Called from onDismiss only when settingsChanged is true.
         */
        void dialogDismissAndSettingChange();
	}

	public StyleDialogFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			this.activity = (Activity) context;
		}
		if(!(context instanceof EditDialogListener)) {
			throw new RuntimeException(context.toString() + " must implement EditDialogListener");
		}

		listener = (EditDialogListener) context;
	}

	@Override
	public void onClick(View v) {
		// When ClickUtils reports a double click, the click is dropped.
		if (ClickUtils.isDoubleClick()) {
			return;
		}
		int i = v.getId();
		if (i == R.id.iv_close) {
			dismissDialog();
		} else if (i == R.id.ll_option_outline) {
			// Outline and copy send their codes 3 and 4 with -1, since they carry no value, and
			// then close the dialog.
			if(listener != null)
				listener.dialogViewClick(3, -1);
			dismissDialog();
		} else if (i == R.id.ll_option_copy) {
			if(listener != null)
				listener.dialogViewClick(4, -1);
			dismissDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			dialogType = getArguments().getInt(typeKey);
		}
		// No title bar, with the bottomDialog theme.
		int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.bottomDialog;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is chosen by dialogType, and rootView is stored before binding because
		// applyStyle, applyCurrentStyle and the radio-button lookup read it.
		View v = inflater.inflate(getLayoutRes(), container, false);
		rootView = v;

		if(dialogType == 0)
			bindStyleViews(v);
		else {
			bindOptionViews(v);
			applyCurrentStyle();
		}
		return v;
	}

	private int getLayoutRes() {
		if (dialogType == 0)
			return R.layout.dialog_editchapter_style;

		return R.layout.dialog_editchapter_option;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// With activity null after detach, dismissDialog does nothing.
		listener = null;
		activity = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        // The listener hears about changes only once, at dismissal, and only if it is still
        // attached.
        if(settingsChanged) {
            if(listener != null)
                listener.dialogDismissAndSettingChange();
        }
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		// The dialog window is sized to the full screen width and anchored at the bottom before
		// the base onStart runs.
		getDialog().getWindow().getAttributes().width = getResources()
				.getDisplayMetrics().widthPixels;
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		super.onStart();
		// The style form has no dim, so the page behind stays undimmed while styles are tried.
		if(dialogType == 0) {
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.dimAmount = 0.0f;
			window.setAttributes(windowParams);
		}
	}


	@Override
	public void show(FragmentManager manager, String tag) {
		// The dialog is shown only when a manager is given and this fragment's dialog is not
		// already showing; any exception from the base show is dropped.
		if (manager != null && (getDialog() == null || !getDialog().isShowing())) {
			try {
				super.show(manager, tag);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The type goes into the arguments so it is read again in onCreate when the fragment is
	 * re-created.
	 */
	public static StyleDialogFragment newInstance(int type) {
		StyleDialogFragment colorPopupWindow = new StyleDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(typeKey, type);
		colorPopupWindow.setArguments(bundle);
		return colorPopupWindow;
	}

	private void bindOptionViews(View v) {
		copyText = v.findViewById(R.id.tv_copy);
		outlineText = v.findViewById(R.id.tv_outline);
		copyIcon = v.findViewById(R.id.iv_copy);
		v.findViewById(R.id.ll_option_outline).setOnClickListener(this);
		outlineIcon = v.findViewById(R.id.iv_outline);
		v.findViewById(R.id.ll_option_copy).setOnClickListener(this);
	}

	/**
	 * Shared by both seek bars; the bar's id tells which setting moved.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// fromUser is not checked. setProgress in bindStyleViews also lands here whenever it
		// changes the value and sends that value to the listener; bindStyleViews clears
		// settingsChanged afterwards.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
            settingsChanged = true;
			// An id that is neither bar falls back to code 0, font size.
			int viewId = 0;
			if (seekBar.getId() == R.id.sb_font_size) {
				viewId = 0;
			} else if (seekBar.getId() == R.id.sb_light) {
				viewId = 1;
			}

			if(listener != null)
				listener.dialogViewClick(viewId, progress);
		}
	};

	private void bindStyleViews(View v) {
		fontSizeSeekBar = v.findViewById(R.id.sb_font_size);
		fontSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		lightSeekBar = v.findViewById(R.id.sb_light);
		lightSeekBar.setOnSeekBarChangeListener(seekBarListener);

		lightLeftIcon = v.findViewById(R.id.iv_light_l);
		lightRightIcon = v.findViewById(R.id.iv_light_r);
		fontLeftIcon = v.findViewById(R.id.iv_font_l);
		fontRightIcon = v.findViewById(R.id.iv_font_r);

		((FlowRadioGroup) v.findViewById(R.id.flowRadioGroup)).setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                settingsChanged = true;
				// Each radio id maps to its position, rb_style0 to 0 through rb_style5 to 5; an
				// unknown id gives 0.
				int rbArrayIndex = 0;
				if(checkedId == R.id.rb_style0) {
					rbArrayIndex = 0;
				} else if(checkedId == R.id.rb_style1) {
					rbArrayIndex = 1;
				} else if(checkedId == R.id.rb_style2) {
					rbArrayIndex = 2;
				} else if(checkedId == R.id.rb_style3) {
					rbArrayIndex = 3;
				} else if(checkedId == R.id.rb_style4) {
					rbArrayIndex = 4;
				} else if(checkedId == R.id.rb_style5) {
					rbArrayIndex = 5;
				}

				// applyStyle runs only while a listener is attached, so after detach the panel
				// keeps its old colors.
				if(listener != null) {
					listener.dialogViewClick(2, rbArrayIndex);
					applyStyle(rbArrayIndex);
				}


			}
		});

		// Same order as the radio mapping above, so styleIndex 3 selects rb_style3.
		int rbArrayStyle[] = {R.id.rb_style0, R.id.rb_style1, R.id.rb_style2, R.id.rb_style3, R.id.rb_style4, R.id.rb_style5};

		UserSetting userSetting = SettingsCache.getInstance().getReaderSettings();
		fontSizeSeekBar.setProgress(userSetting.fontIndex);
		// A lightIndex of -1 leaves the light bar at its layout default and sends no light value.
		if(userSetting.lightIndex == -1) {
		} else {
			lightSeekBar.setProgress(userSetting.lightIndex);
		}

		// styleIndex must be between 0 and 5, or the array lookup throws.
		RadioButton rb = rootView.findViewById(rbArrayStyle[userSetting.styleIndex]);
		rb.setChecked(true);

		applyStyle(userSetting.styleIndex);
		// Cleared after all initial setters, so any callbacks they fired do not count as user
		// changes.
		settingsChanged = false;
	}


	/**
	 * Restyles the style panel for one style index, taking every resource from the same index in
	 * the StyleResources arrays.
	 */
	private void applyStyle(int index) {
		int bottomColor = StyleResources.bottomBackgroundColors[index];
		Resources resources = getResources();

		rootView.setBackgroundColor(resources.getColor(bottomColor));

		int lightLeftIconId = StyleResources.lightHighIcons[index];
			lightLeftIcon.setImageResource(lightLeftIconId);
		int lightRightIconId = StyleResources.lightLowIcons[index];

			lightRightIcon.setImageResource(lightRightIconId);

		int fontLeftIconId = StyleResources.fontSmallIcons[index];
			fontLeftIcon.setImageResource(fontLeftIconId);

		int fontRightIconId = StyleResources.fontBigIcons[index];
			fontRightIcon.setImageResource(fontRightIconId);

        int lightSbId = StyleResources.poSeekbarDrawables[index];
			Drawable lightSbDrawable = resources.getDrawable(lightSbId);
			// The old progress drawable's bounds are copied onto the new one, so it keeps the area
			// the old one covered.
			Rect lightBounds = lightSeekBar.getProgressDrawable().getBounds();
			lightSeekBar.setProgressDrawable(lightSbDrawable);
			lightSeekBar.getProgressDrawable().setBounds(lightBounds);



        int fontSbId = StyleResources.poSeekbarDrawables[index];
			Drawable fontSbDrawable = resources.getDrawable(fontSbId);
			Rect fontSbBounds = fontSizeSeekBar.getProgressDrawable().getBounds();
			fontSizeSeekBar.setProgressDrawable(fontSbDrawable);
			fontSizeSeekBar.getProgressDrawable().setBounds(fontSbBounds);
		int lightSbThumbId = StyleResources.seekbarThumbDrawables[index];
			Drawable lightSbThumbDrawable = resources.getDrawable(lightSbThumbId);
			lightSeekBar.setThumb(lightSbThumbDrawable);

        int fontSbThumbId = StyleResources.seekbarThumbDrawables[index];
			Drawable fontSbThumbDrawable = resources.getDrawable(fontSbThumbId);
			fontSizeSeekBar.setThumb(fontSbThumbDrawable);

		// sb_font_size must be a RulerSeekBar in the style layout, or this cast throws.
		int rulerColor = StyleResources.paintColors[index];
		((RulerSeekBar)fontSizeSeekBar).setRulerColor(resources.getColor(rulerColor));
	}

	/**
	 * Colors the option panel for the saved style, using the same StyleResources arrays as
	 * applyStyle.
	 */
	private void applyCurrentStyle() {
		UserSetting userSetting = SettingsCache.getInstance().getReaderSettings();
		int bottomColor = StyleResources.bottomBackgroundColors[userSetting.styleIndex];
		Resources resources = getResources();

		rootView.setBackgroundColor(resources.getColor(bottomColor));

			int copyIconId = StyleResources.optionCopyIcons[userSetting.styleIndex];
			copyIcon.setImageResource(copyIconId);
			int outlineIconId = StyleResources.optionOutlineIcons[userSetting.styleIndex];
			outlineIcon.setImageResource(outlineIconId);
			// The paintColors entry colors the option labels here and the ruler in the style form.
			int styleTextId = StyleResources.paintColors[userSetting.styleIndex];

			copyText.setTextColor(resources.getColor(styleTextId));
			outlineText.setTextColor(resources.getColor(styleTextId));
	}

	public void dismissDialog() {
		// Skipped when detached or when the activity is finishing; dismissAllowingStateLoss lets
		// it run even after the activity has saved its state.
		if(activity != null && !activity.isFinishing())
			super.dismissAllowingStateLoss();
	}
}
