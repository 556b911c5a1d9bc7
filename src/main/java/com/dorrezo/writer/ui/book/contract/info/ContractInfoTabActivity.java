/*
 * Runs a four-step book contract signing flow inside one activity: author and bank details (step
 * 0), ID card photos (1), contract preview (2) and handwritten signatures (3). On a fresh start
 * the stored progress picks the step; for steps 0 and 1 the server status is fetched first, and
 * applyContractStatus chooses the step before initView builds and shows the fragments. All step
 * screens share contractInfo, which gathers typed fields, local image paths and uploaded URLs.
 * Images go through uploadImage and onUploadSuccess, and postContractInfoWithSignFile sends
 * everything at the end. Confirm dialogs carry their context in string tags that the dialog
 * callbacks parse.
 */
package com.dorrezo.writer.ui.book.contract.info;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.event.EventBus;
import app.net.RestSubscriber;
import app.settings.SettingsCache;
import api.book.WriterApi;
import api.repository.BookDao;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.wildma.idcardcamera.camera.CameraActivity;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.utils.ActivityBinder;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageLoader;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ContractStatusResponse;
import com.dorrezo.writer.api.response.FileUrlResponse;
import com.dorrezo.writer.api.response.UserInfoResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.contract.ContractInfo;
import com.dorrezo.writer.ui.book.contract.HandWritingActivity;
import com.dorrezo.writer.ui.book.contract.SelectCityActivity;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractCertFragment;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractHandWriteFragment;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractInfoFragment;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractPreviewFragment;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractPreviewListener;
import com.dorrezo.writer.ui.widget.ContractProgressView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;

/**
 * Acts as the click listener set on the top bar in initToolBar and as a ContractPreviewListener.
 */
public class ContractInfoTabActivity extends ZWBaseActivity
        implements View.OnClickListener, ContractPreviewListener
{
	/**
	 * 合同进度
	 */
	TextView[] stepTextViews;

	ContractProgressView progressView;
	ContractInfoFragment infoFragment;
	ContractCertFragment certFragment;
	ContractPreviewFragment previewFragment;
	ContractHandWriteFragment handWriteFragment;
	/**
	 * Indexed by step: 0 info, 1 cert, 2 preview, 3 handwriting. initView builds it, and
	 * onAttachFragment may partly fill it first after a restore.
	 */
	Fragment[] fragments;
	/**
	 * Index into fragments; next and previous keep it within 0 to 3, and it is saved under
	 * "progress".
	 */
	int currentStep;
	/**
	 * Last status from loadContractStatus; while it is null, applyContractStatus leaves
	 * currentStep unchanged.
	 */
	ContractStatusResponse contractStatusResponse;
	ImagePicker imagePicker;
	/**
	 * Shared form state for every step, serialized into the saved bundle under "info".
	 */
	ContractInfo contractInfo;

	String bookId;

	/**
	 * True when onCreate received a saved bundle; it changes the flags passed when creating the
	 * cert and preview fragments, and the way applyContractStatus sets the step.
	 */
	boolean restoredFromState;

	/**
	 * One subscription per request kind. loadContractStatus, refreshUserInfo and the two post
	 * methods cancel their own before starting, and onDestroy cancels all five.
	 */
	private Subscription statusSubscription;
	private Subscription infoSubscription;
	private Subscription postSubscription;
	private Subscription postWithSignSubscription;
	private Subscription postFileSubscription;

	/**
	 * The null check covers a request that never started, and the isUnsubscribed check makes
	 * repeated calls harmless; the four cancel methods below follow the same pattern.
	 */
	public void cancelInfo()
	{
		if (null != infoSubscription && !infoSubscription.isUnsubscribed())
		{
			infoSubscription.unsubscribe();
		}
	}

	public void cancelPost()
	{
		if (null != postSubscription && !postSubscription.isUnsubscribed())
		{
			postSubscription.unsubscribe();
		}
	}

	public void cancelPostFile()
	{
		if (null != postFileSubscription && !postFileSubscription.isUnsubscribed())
		{
			postFileSubscription.unsubscribe();
		}
	}

	public void cancelPostWithSign()
	{
		if (null != postWithSignSubscription && !postWithSignSubscription.isUnsubscribed())
		{
			postWithSignSubscription.unsubscribe();
		}
	}

	public void cancelStatus()
	{
		if (null != statusSubscription && !statusSubscription.isUnsubscribed())
		{
			statusSubscription.unsubscribe();
		}
	}

	@Override
	public void chooseCity()
	{
		//选择开户城市
		startActivityForResult(new Intent(this, SelectCityActivity.class), 5000);
	}

	@Override
	public void cleanCertFile(boolean pos)
	{
		// pos selects the front photo, otherwise the back. The path is emptied so deleteTempFiles
		// skips it; the uploaded URL fields are not touched.
		if (pos)
		{
			FileUtils.deleteFile(contractInfo.posFilePath);
			contractInfo.posFilePath = "";
		}
		else
		{
			FileUtils.deleteFile(contractInfo.oppFilePath);
			contractInfo.oppFilePath = "";
		}
	}

	@Override
	public void cleanSignPathFile(boolean isTrueName)
	{
		// The path is set to null here rather than to an empty string; deleteTempFiles treats both
		// as absent through TextUtils.isEmpty.
		final String path = isTrueName ? contractInfo.trueNamePath : contractInfo.penNamePath;
		FileUtils.deleteFile(path);
		if (isTrueName)
		{
			contractInfo.trueNamePath = null;
		}
		else
		{
			contractInfo.penNamePath = null;
		}
	}

	@Override
	public void confirmDialogNegativeEvent(String tag)
	{
		// Retries a failed upload from the data that showUploadFailDialog packed into the tag. For
		// "upload_file_failure,720,454,/p/a.jpg,3001" the split gives width 720, height 454, path
		// /p/a.jpg and target 3001.
		if (tag.contains("upload_file_failure"))
		{
			final String[] strings = tag.split(",");
			uploadImage(NumberUtils.parseInt(strings[1]), NumberUtils.parseInt(strings[2]), strings[3],
				NumberUtils.parseInt(strings[4]));
		}
	}

	@Override
	public void confirmDialogPositiveEvent(String tag)
	{
		// Either rejection dialog reloads the author's info from the server. An upload-failure
		// dialog deletes the local file named in the tag, but only when the tag splits into
		// exactly five parts. The quit dialog ends the flow.
		if (tag.contains("contract_info_failure") || tag.contains("contract_info_id_failure"))
		{
			refreshUserInfo();
		}
		else if (tag.contains("upload_file_failure"))
		{
			final String[] strings = tag.split(",");
			if (strings.length == 5)
			{
				final String path = strings[3];
				FileUtils.deleteFile(path);
			}
		}
		else if (tag.contains("user_tag_contract_quit"))
		{
			quitContract();
		}
	}

	/**
	 * @return contractInfo
	 */
	@Override
	public ContractInfo getContractInfo()
	{
		return contractInfo;
	}

	public void downLoadContractFile()
	{
	}

	/**
	 * Returns null whenever no user is logged in, even for the true name, which is read from
	 * contractInfo rather than from the user. The pen name comes from the session user.
	 */
	public String getHandWritingName(boolean isTrueName)
	{
		final User user = UserSessionUtil.getCurrentUser();
		if (null == user)
		{
			return null;
		}
		if (isTrueName)
		{
			return contractInfo.trueName;
		}
		else
		{
			return user.getPenName();
		}
	}

	@Override
	public String getPreviewPath()
	{
		return contractInfo.reviewUrl;
	}

	public String getTrueName()
	{
		return null;
	}

	protected void initToolBar()
	{
		// onClick maps the back button id to finish and the right title id to confirmQuit.
		topBar.setCenterTitle(getString(R.string.book_sign));
		topBar.setTopBarBackBackgroundRes(-1);
		topBar.setOnClickListener(this);
		topBar.setRightButtonText(getString(R.string.quit));
		topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
	}

	/**
	 * Must run only after currentStep is final. It adds and shows only fragments[currentStep] and
	 * colours the progress up to that step; showStep adds the other fragments later when they are
	 * needed.
	 */
	protected void initView()
	{
		progressView = findView(R.id.progressView);
		stepTextViews = new TextView[4];
		stepTextViews[0] = findView(R.id.tv_p0);
		stepTextViews[1] = findView(R.id.tv_p1);
		stepTextViews[2] = findView(R.id.tv_p2);
		stepTextViews[3] = findView(R.id.tv_p3);

		// After a restore these fields may already hold fragments captured by onAttachFragment, so
		// only missing ones are created.
		if (null == infoFragment)
		{
			infoFragment = ContractInfoFragment.newInstance();
		}
		if (null == certFragment)
		{
			// The boolean is true only on a fresh start that is already at step 1; after a restore
			// it is false.
			certFragment = ContractCertFragment.newInstance(currentStep == 1 && !restoredFromState);
		}
		if (null == previewFragment)
		{
			previewFragment = ContractPreviewFragment.newInstance(currentStep == 2 && !restoredFromState);
		}
		if (null == handWriteFragment)
		{
			handWriteFragment = ContractHandWriteFragment.newInstance();
		}
		fragments = new Fragment[] {infoFragment, certFragment, previewFragment, handWriteFragment};
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A restored fragment is already added, so it is only shown and not added a second time.
		if (!fragments[currentStep].isAdded())
		{
			transaction.add(R.id.fragment_container, fragments[currentStep]);
		}
		transaction.show(fragments[currentStep]).commit();
		setContractProgress(currentStep);

		// Hides the info screen's buttons while the keyboard is open, and only while step 0 is
		// current.
		ActivityBinder.bind(this, new ActivityBinder.KeyboardListener()
		{
			@Override
			public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight)
			{
				if (currentStep == 0 && null != infoFragment)
				{
					infoFragment.setButtonsVisible(!keyboardVisible);
				}
			}
		});
	}

	@Override
	public void next()
	{
		// Index 3 is the last step, so next does nothing there.
		if (currentStep >= fragments.length - 1)
		{
			return;
		}
		final int next = currentStep + 1;
		showStep(next);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result without an Intent is ignored, so every branch below can read extras safely.
		if (null == data)
		{
			return;
		}
		// The camera result is recognised by request code 17, and the result code tells the front
		// photo from the back.
		if (requestCode == 17)
		{
			//3001 正面，3002 背面
			if (resultCode == 3001 || resultCode == 3002)
			{
				//身份证照片
				final String croppedPath = CameraActivity.getImagePath(data);
				if (resultCode == 3001)
				{
					contractInfo.posFilePath = croppedPath;
				}
				else
				{
					contractInfo.oppFilePath = croppedPath;
				}
				// inJustDecodeBounds reads only the image size without loading pixels; if decoding
				// fails, BitmapFactory reports outWidth and outHeight as -1. The size is sent with
				// the upload.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(croppedPath, options);
				// The result code, 3001 or 3002, becomes the upload target, so onUploadSuccess
				// knows which URL field to fill.
				uploadImage(options.outWidth, options.outHeight, croppedPath, resultCode);
			}
		}
		else if (resultCode == 100001)
		{
			//4000 真实姓名，4001 笔名
			if ((requestCode == 4000 || requestCode == 4001)
				&& currentStep == 3)
			{
				//签名照片或签名笔名
				final String path = data.getStringExtra("path");
				// Reached only while step 3 is showing. An empty path returns before any field
				// changes.
				if (TextUtils.isEmpty(path))
				{
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				if (requestCode == 4000)
				{
					contractInfo.trueNamePath = path;
				}
				else
				{
					contractInfo.penNamePath = path;
				}
				// Here the request code, 4000 or 4001, is the upload target instead of the result
				// code.
				uploadImage(options.outWidth, options.outHeight, path, requestCode);
			}
		}
		else if (resultCode == 110001)
		{
			//选择城市结果
			contractInfo.bankProvince = data.getStringExtra("province");
			contractInfo.bankCity = data.getStringExtra("city");
			// Joined with no separator: province "A" and city "B" give "AB".
			contractInfo.cityInfo = contractInfo.bankProvince + contractInfo.bankCity;
			if (currentStep == 0 && null != infoFragment)
			{
				infoFragment.setBankCityText(contractInfo.cityInfo);
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		// During a restore, the fragment manager re-attaches saved fragments before initView runs.
		// Capturing them here lets initView reuse them instead of creating duplicates. Only the
		// first instance of each type is kept.
		if (null == fragments)
		{
			fragments = new Fragment[4];
		}
		if (null == infoFragment && fragment instanceof ContractInfoFragment)
		{
			infoFragment = (ContractInfoFragment)fragment;
			fragments[0] = infoFragment;
		}
		if (null == certFragment && fragment instanceof ContractCertFragment)
		{
			certFragment = (ContractCertFragment)fragment;
			fragments[1] = certFragment;
		}
		if (null == previewFragment && fragment instanceof ContractPreviewFragment)
		{
			previewFragment = (ContractPreviewFragment)fragment;
			fragments[2] = previewFragment;
		}
		if (null == handWriteFragment && fragment instanceof ContractHandWriteFragment)
		{
			handWriteFragment = (ContractHandWriteFragment)fragment;
			fragments[3] = handWriteFragment;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back never leaves directly. It opens the quit confirmation, and a rapid repeat press is
		// dropped.
		if (ClickUtils.isDoubleClick())
		{
			return;
		}
		confirmQuit();
	}

	@Override
	public void onClick(View v)
	{
		if (ClickUtils.isDoubleClick())
		{
			return;
		}
		final int id = v.getId();
		if (id == R.id.btn_top_bar_back)
		{
			// The top bar back button finishes without the confirmation that the system back key
			// shows.
			finish();
		}
		else if (id == R.id.tv_top_bar_right_title)
		{
			confirmQuit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.activity_contract_info_tab);
		bookId = getIntent().getStringExtra("BOOK_ID");

		// A restored activity takes its step and info from the bundle and builds the views at
		// once. A fresh one starts from stored progress, and for steps 0 and 1 builds the views
		// only after the status request in applyContractStatus.
		if (null != savedInstanceState)
		{
			restoredFromState = true;
			currentStep = savedInstanceState.getInt("progress");
			contractInfo = ContractInfo.fromString(savedInstanceState.getString("info"));
			initView();
		}
		else
		{
			restoredFromState = false;
			// The progress on the object returned by fromString(null) picks the starting step.
			contractInfo = ContractInfo.fromString(null);
			currentStep = contractInfo.progress;
			if (currentStep == 0 || currentStep == 1)
			{
				//从0刷新状态
				loadContractStatus();
			}
			else
			{
				initView();
			}
		}
		initToolBar();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling every request stops late callbacks from touching views or starting screens
		// after destruction.
		cancelStatus();
		cancelInfo();
		cancelPost();
		cancelPostWithSign();
		cancelPostFile();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Written under the same keys that onCreate reads back.
		outState.putInt("progress", currentStep);
		outState.putString("info", contractInfo.serialize());
		super.onSaveInstanceState(outState);
	}

	/**
	 * With isResult false, sends the typed user info and both ID photo URLs, and moves to the next
	 * step on success. With true, which applyContractStatus uses once both checks have passed,
	 * sends only bookId to get the preview URL, without moving.
	 */
	@Override
	public void postContractInfo(final boolean isResult)
	{
		//提交用户合同信息
		cancelPost();
		// The info screen's next button stays disabled while the request runs and is enabled again
		// only on error.
		refreshInfoFragment(false);
		showLoading(true);
		HashMap<String, Object> query = new HashMap<>();
		query.put("bookId", bookId);

		if (!isResult)
		{
			query.put("userinfo", contractInfo.toMap());
			HashMap<String, Object> param = new HashMap<>();
			param.put("backUrl", contractInfo.oppFileUrl);
			param.put("frontUrl", contractInfo.posFileUrl);
			query.put("idcard", param);
		}
		postSubscription = WriterApi.getInstance().previewContract(query)
			.subscribe(new RestSubscriber<FileUrlResponse>()
			{
				@Override
				public void onNext(FileUrlResponse fileUrlResponse)
				{
					super.onNext(fileUrlResponse);
					showLoading(false);
					if (null != fileUrlResponse)
					{
						// Once the server accepts the data, the local photo and signature files
						// are no longer needed and are deleted.
						deleteTempFiles();
						onContractPosted(isResult, fileUrlResponse.url);
					}
				}

				@Override
				public void handleRestError(RestError restError)
				{
					super.handleRestError(restError);
					showLoading(false);
					showToast(restError.getMessage());
					refreshInfoFragment(true);
				}
			});
	}

	@Override
	public void postContractInfoWithSignFile()
	{
		// Sends everything gathered: user info, both ID URLs and both signature URLs. A true
		// response ends the flow through goToResult; false only hides the spinner.
		cancelPostWithSign();
		showLoading(true);

		HashMap<String, Object> query = new HashMap<>();
		query.put("bookId", bookId);
		query.put("userinfo", contractInfo.toMap());
		HashMap<String, Object> idcard = new HashMap<>();
		idcard.put("backUrl", contractInfo.oppFileUrl);
		idcard.put("frontUrl", contractInfo.posFileUrl);
		query.put("idcard", idcard);

		HashMap<String, Object> sign = new HashMap<>();
		sign.put("nameUrl", contractInfo.trueNameUrl);
		sign.put("penNameUrl", contractInfo.penNameUrl);
		query.put("signinfo", sign);

		postWithSignSubscription = WriterApi.getInstance().signContract(query)
			.subscribe(new RestSubscriber<Boolean>()
			{
				@Override
				public void onNext(Boolean aBoolean)
				{
					super.onNext(aBoolean);
					showLoading(false);
					if (aBoolean)
					{
						goToResult();
					}
				}

				@Override
				public void handleRestError(RestError restError)
				{
					super.handleRestError(restError);
					showLoading(false);
					showToast(restError.getMessage());
				}
			});
	}

	@Override
	public void previous()
	{
		// Index 0 is the first step, so previous does nothing there.
		if (currentStep <= 0)
		{
			return;
		}
		final int previous = currentStep - 1;
		showStep(previous);
	}

	@Override
	public void setContractInfo(String trueName, String qq, String cerId, String bankCardID,
			String bankUName)
	{
		contractInfo.trueName = trueName;
		contractInfo.qq = qq;
		contractInfo.cerId = cerId;
		contractInfo.bankCardID = bankCardID;
		contractInfo.bankUName = bankUName;
	}

	/**
	 * Labels with an index up to and including the step get color_508cee, and later ones get
	 * color_999999. For step 2, labels 0 to 2 take the first colour and label 3 the second.
	 */
	public void setContractProgress(int styep)
	{
		progressView.setProgress(styep);
		for (int i = 0; i < stepTextViews.length; i++)
		{
			if (i <= styep)
			{
				stepTextViews[i].setTextColor(getResources().getColor(R.color.color_508cee));
			}
			else
			{
				stepTextViews[i].setTextColor(getResources().getColor(R.color.color_999999));
			}
		}
	}

	public void setHandWriteSign(String path, boolean isTrueName)
	{
		// Only records the path; unlike the activity-result path, nothing is uploaded here.
		if (isTrueName)
		{
			contractInfo.trueNamePath = path;
		}
		else
		{
			contractInfo.penNamePath = path;
		}
	}

	@Override
	public void showFragmentToast(String message)
	{
		showToast(message);
	}

	public void showLess18Tips()
	{
		// Reads the book's local record to put its QQ value into the message; a missing book or an
		// empty value gives an empty string.
		final WriteBookInfoResponse book = BookDao.findBook(UserSessionUtil.getUserIdString(), bookId);
		final String qq;
		if (null == book || TextUtils.isEmpty(book.qyeditorQQ))
		{
			qq = "";
		}
		else
		{
			qq = book.qyeditorQQ;
		}
		showConfirmDialog(0, null, getString(R.string.book_sign_less_18_tips, qq), null, "确定",
			false, "user_tag_less_18");
	}

	@Override
	public void takeCertImage(boolean isPos)
	{
		// The front side first shows a tips dialog whose event reopens the camera through
		// XmlViewDialogEventString. The back side goes straight to the camera.
		prepareImagePicker();
		if (isPos)
		{
			openTakeCertDialog();
		}
		else
		{
			openCamera(isPos);
		}
	}

	@Override
	public void takeHandWriting(boolean isTrueName)
	{
		// The type extra is 0 for the true name and 1 for the pen name. The request code, 4000 or
		// 4001, is what onActivityResult uses to decide which path to store and upload.
		final Intent intent = new Intent(this, HandWritingActivity.class);
		intent.putExtra("handwriting_type", isTrueName ? 0
			: 1);
		intent.putExtra("TYPE_NAME",
			isTrueName ? contractInfo.trueName : contractInfo.penName);
		startActivityForResult(intent, isTrueName ? 4000
			: 4001);
	}

	@Override
	public void XmlViewDialogEventString(String tag)
	{
		if (tag.contains("user_tag_cer_pos"))
		{
			openCamera(true);
		}
	}

	/**
	 * Maps the two server statuses to a step. User-info status 0 or 20 stays at step 0, and 40
	 * also stays at 0 with a rejection dialog. Status 60 defers to the ID status: 0 gives step 1,
	 * 40 gives step 1 with a dialog, and 60 gives step 2 after requesting the preview. Any other
	 * value leaves targetStep at 0.
	 */
	private void applyContractStatus()
	{
		//根据合同状态初始化View
		int targetStep = 0;
		if (null != contractStatusResponse)
		{
			//判断作者信息
			switch (contractStatusResponse.userinfo.status)
			{
				case 0:
				case 20:
				{
					//保持在第一页
					targetStep = 0;
					break;
				}
				case 40:
				{
					targetStep = 0;
					showContractRejected(contractStatusResponse.userinfo.message);
					break;
				}
				case 60:
				{
					switch (contractStatusResponse.idcard.status)
					{
						case 0:
						{
							targetStep = 1;
							break;
						}
						case 40:
						{
							showRejectDialog(contractStatusResponse.idcard.message);
							targetStep = 1;
							break;
						}
						case 60:
						{
							//直接提交，获取合同预览地址
							postContractInfo(true);
							targetStep = 2;
							break;
						}
					}
					break;
				}
			}

			// On restore the step never moves backwards: a saved 3 with a target of 2 keeps 3. A
			// fresh start takes the target as it is.
			if (restoredFromState)
			{
				currentStep = Math.max(currentStep, targetStep);
			}
			else
			{
				currentStep = targetStep;
			}
		}
		// Runs even when no status arrived, so a failed fetch still shows a screen at the stored
		// step.
		initView();
	}

	private void showStep(int step)
	{
		// Skipped entirely once state has been saved, so the step stays as it was. Otherwise every
		// fragment except the target is hidden, and the target is added if needed. The transaction
		// runs at once, so the new screen exists before currentStep and the progress change.
		if (getSupportFragmentManager().isStateSaved())
		{
			return;
		}
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++)
		{
			if (i == step)
			{
				//add
				if (!fragments[i].isAdded())
				{
					transaction.add(R.id.fragment_container, fragments[i]);
				}
				transaction.show(fragments[i]);
			}
			else
			{
				if (fragments[i].isAdded())
				{
					transaction.hide(fragments[i]);
				}
			}
		}
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		setContractProgress(step);
		currentStep = step;
	}

	private void openTakeCertDialog()
	{
		// Shown only while the activity is resumed. An existing dialog with the same tag is
		// dismissed first, so only one stays open.
		if (!resumed)
		{
			return;
		}
		XmlViewDialogFragment fragment = (XmlViewDialogFragment)getSupportFragmentManager()
			.findFragmentByTag("dialog_xmlview");
		if (null != fragment)
		{
			fragment.dismiss();
		}
		XmlViewDialogFragment.newInstance(R.layout.fragment_dialog_take_cert_tips, "user_tag_cer_pos",
			true, 0).show(getSupportFragmentManager(), "dialog_xmlview");
	}

	private void confirmQuit()
	{
		// The tag routes the positive answer to quitContract.
		showConfirmDialog(0, null, "是否退出本次签约？", null, "确定", true, "user_tag_contract_quit");
	}

	private void goToResult()
	{
		// Posts code 100 with the value "6", clears the "contract" cache entry, and opens the
		// result screen with the same 6 as sign_status before finishing.
		EventBus.getInstance().postWithCode(100,
			String.valueOf(6));
		CacheUtils.getInstance().put("contract", "");
		final Intent intent = new Intent(this, ContractInfoResultActivity.class);
		intent.putExtra("sign_status", 6);
		intent.putExtra("BOOK_ID", bookId);
		startActivity(intent);
		finish();
	}

	/**
	 * Configures the shared ImagePicker once for each activity instance. The crop box is two
	 * thirds of the screen width with a height of width times 139 / 220: a 1080 px screen gives
	 * 720 by 454. COMPLEX_UNIT_PX returns its value unchanged, so the output size is 440 by 278.
	 */
	private void prepareImagePicker()
	{
		if (null == imagePicker)
		{
			imagePicker = ImagePicker.getInstance();
			imagePicker.setImageLoader(new GlideImageLoader());
			imagePicker.c(false);
			imagePicker.b(true);
			imagePicker.setStyle(CropImageView.Style.RECTANGLE);
			int key_stand_width = (SettingsCache.getInstance().getMetrics().widthPixels * 2) / 3;
			int key_stand_height = key_stand_width * 139 / 220;
			imagePicker.c(key_stand_width);
			imagePicker.b(key_stand_height);
			final int key_output_width = (int)TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_PX, 220, getResources()
					.getDisplayMetrics());
			final int key_output_height = (int)TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_PX, 139, getResources()
					.getDisplayMetrics());
			imagePicker.d(key_output_width * 2);
			imagePicker.e(key_output_height * 2);
			imagePicker.f(9);
			imagePicker.e(true);
			imagePicker.a(true);
			imagePicker.d(true);
		}
	}

	private void showRejectDialog(String message)
	{
		showConfirmDialog(0, "审核资料未通过", message, null, "知道了", false, "contract_info_id_failure");
	}

	private void loadContractStatus()
	{
		// Both outcomes lead to applyContractStatus, so the screen is built whether or not the
		// status arrived; a null response keeps the earlier status.
		cancelStatus();
		showLoading(true);
		HashMap<String, Object> query = new HashMap<>();
		query.put("bookId", bookId);

		statusSubscription = WriterApi.getInstance().contractStatus(query)
			.subscribe(new RestSubscriber<ContractStatusResponse>()
			{
				@Override
				public void onNext(ContractStatusResponse contractStatusResponse)
				{
					super.onNext(contractStatusResponse);
					showLoading(false);
					if (null != contractStatusResponse)
					{
						ContractInfoTabActivity.this.contractStatusResponse = contractStatusResponse;
					}
					applyContractStatus();
				}

				@Override
				public void handleRestError(RestError restError)
				{
					super.handleRestError(restError);
					showLoading(false);
					showToast(restError.getMessage());
					applyContractStatus();
				}
			});
	}

	private void openCamera(boolean isPos)
	{
		//身份证
		CameraActivity
			.toCameraActivity(this, PathConfig.cameraPath, isPos ? 3001
				: 3002);
	}

	/**
	 * Sends the width, the height and the file as multipart parts. ID photos go as image/jpg and
	 * signatures as image/png, and the part's file name is the current time in milliseconds plus
	 * ".jpg" in both cases. On success the URL is stored and the local file deleted. On failure a
	 * retry dialog carries all four arguments in its tag.
	 */
	private void uploadImage(final int width, final int height, final String path,
			final int requestCode)
	{
		showLoading(true);
		RequestBody key_width = RequestBody.create(MediaType.parse("multipart/form-data"),
			String.valueOf(width));
		RequestBody key_height = RequestBody.create(MediaType.parse("multipart/form-data"),
			String.valueOf(height));

		RequestBody requestFile;
		if (requestCode == 3001 || requestCode == 3002)
		{
			requestFile = RequestBody.create(MediaType.parse("image/jpg"), new File(path));
		}
		else
		{
			requestFile = RequestBody.create(MediaType.parse("image/png"), new File(path));
		}

		MultipartBody.Part key_parts = MultipartBody.Part.createFormData("file",
			System.currentTimeMillis() + ".jpg", requestFile);

		postFileSubscription = WriterApi.getInstance().uploadFileUrl(key_width, key_height, key_parts)
			.subscribe(new RestSubscriber<FileUrlResponse>()
			{
				@Override
				public void onNext(FileUrlResponse fileUrlResponse)
				{
					super.onNext(fileUrlResponse);
					showLoading(false);
					if (null != fileUrlResponse)
					{
						showToast("上传成功");
						onUploadSuccess(fileUrlResponse.url, requestCode);
						FileUtils.deleteFile(path);
					}
				}

				@Override
				public void handleRestError(RestError restError)
				{
					super.handleRestError(restError);
					showLoading(false);
					showUploadFailDialog(width, height, path, requestCode);
				}
			});
	}

	private void showUploadFailDialog(final int width, final int height, final String path,
			final int requestCode)
	{
		// The tag has the format "upload_file_failure,width,height,path,target", which the
		// confirm-dialog callbacks split on commas.
		showConfirmDialog(0, null, uploadFailMessage(requestCode), "重新上传", "取消", false,
			"upload_file_failure," + width + "," + height + "," + path + "," + requestCode);
	}

	private void showContractRejected(String message)
	{
		showConfirmDialog(0, "审核资料未通过", message, null, "知道了", false, "contract_info_failure");
	}

	private void onContractPosted(boolean isResult, String pdfPath)
	{
		// Only the first submission moves to the next step. In both cases the preview URL is
		// stored and the preview reloaded if that fragment exists.
		if (!isResult)
		{
			next();
		}
		contractInfo.reviewUrl = pdfPath;
		if (null != previewFragment)
		{
			previewFragment.reloadPreview();
		}
	}

	private void deleteTempFiles()
	{
		// Deletes each of the four local image files that still exists; empty or null paths are
		// skipped, and the path fields themselves are left unchanged.
		if (null != contractInfo)
		{
			String path = contractInfo.oppFilePath;
			if (!TextUtils.isEmpty(path))
			{
				File file = new File(path);
				if (file.exists())
				{
					file.delete();
				}
			}
			path = contractInfo.posFilePath;
			if (!TextUtils.isEmpty(path))
			{
				File file = new File(path);
				if (file.exists())
				{
					file.delete();
				}
			}
			path = contractInfo.penNamePath;
			if (!TextUtils.isEmpty(path))
			{
				File file = new File(path);
				if (file.exists())
				{
					file.delete();
				}
			}
			path = contractInfo.trueNamePath;
			if (!TextUtils.isEmpty(path))
			{
				File file = new File(path);
				if (file.exists())
				{
					file.delete();
				}
			}
		}
	}

	private void onUploadSuccess(String fileUrl, int target)
	{
		// The target picks the URL field; for example 4001 fills penNameUrl. The matching screen
		// is updated only while its step is showing; otherwise the URL just waits in contractInfo.
		if (target == 3002 || target == 3001)
		{
			if (target == 3001)
			{
				contractInfo.posFileUrl = fileUrl;
			}
			else
			{
				contractInfo.oppFileUrl = fileUrl;
			}
			if (currentStep == 1 && null != certFragment)
			{
				certFragment.showCertImage(fileUrl,
					target == 3001);
			}
		}
		else if (target == 4000 || target == 4001)
		{
			if (target == 4000)
			{
				contractInfo.trueNameUrl = fileUrl;
			}
			else
			{
				contractInfo.penNameUrl = fileUrl;
			}
			if (currentStep == 3 && null != handWriteFragment)
			{
				handWriteFragment.showSignImage(fileUrl,
					target == 4000);
			}
		}
	}

	private void quitContract()
	{
		// Records the current step in contractInfo.progress before finishing.
		contractInfo.progress = currentStep;
		finish();
	}

	private void refreshInfoFragment(boolean enable)
	{
		if (null != infoFragment)
		{
			infoFragment.setNextEnabled(enable);
		}
	}

	private String uploadFailMessage(int target)
	{
		// Any target other than 3001, 3002 or 4000 gets the pen-name message.
		if (target == 3001)
		{
			return "身份证正面照片上传失败！";
		}
		else if (target == 3002)
		{
			return "身份证背面照片上传失败！";
		}
		else if (target == 4000)
		{
			return "手写真实签名文件上传失败！";
		}
		else
		{
			return "笔名签名文件上传失败！";
		}
	}

	private void refreshUserInfo()
	{
		// Replaces the form fields with the server's copy. cityInfo is rebuilt only when both
		// province and city are non-empty, and otherwise keeps its old value. The info screen
		// reloads only at step 0.
		cancelInfo();
		showLoading(true);
		HashMap<String, Object> param = new HashMap<>();
		param.put("bookId", bookId);

		infoSubscription = WriterApi.getInstance().contractUserInfo(param)
			.subscribe(new RestSubscriber<UserInfoResponse>()
			{
				@Override
				public void onNext(UserInfoResponse userInfoResponse)
				{
					super.onNext(userInfoResponse);
					showLoading(false);
					if (null != userInfoResponse)
					{
						contractInfo.trueName = userInfoResponse.trueName;
						contractInfo.qq = userInfoResponse.qq;
						contractInfo.cerId = userInfoResponse.cerId;
						contractInfo.bankCardID = userInfoResponse.bankCardID;
						contractInfo.bankProvince = userInfoResponse.bankProvince;
						contractInfo.bankCity = userInfoResponse.bankCity;
						contractInfo.bankUName = userInfoResponse.bankUName;
						if (!TextUtils.isEmpty(contractInfo.bankProvince)
							&& !TextUtils.isEmpty(contractInfo.bankCity))
						{
							contractInfo.cityInfo = contractInfo.bankProvince + contractInfo.bankCity;
						}
						if (currentStep == 0 && null != infoFragment)
						{
							infoFragment.loadData();
						}
					}
				}

				@Override
				public void handleRestError(RestError restError)
				{
					super.handleRestError(restError);
					showLoading(false);
					showToast(restError.getMessage());
				}
			});
	}
}
