/*
 * Maps each RequestPermission value to a fixed set of Android runtime permissions, finds which of
 * them the activity still lacks, asks for those, and reports one granted-or-denied answer per
 * request through a PermissionResultListener. The constructor and checkRequiredPermissions(int)
 * register this object as the result callback for a request code when the activity implements
 * SetPermissionListener, and the activity's forwarded onRequestPermissionsResult then decides the
 * outcome. An optional rationale message turns on a dialog before the request and, after a "don't
 * ask again" denial, a dialog that points the user to the app's system settings. The missing and
 * denied lists are reused fields rebuilt on each check or result.
 */
package com.android.jcam;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.ContextCompat;

import com.android.camera.util.ApiHelper;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

/**
 * A class to make use of Permission easily.
 */
public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * An Interface for receiving callback from permission request result.
	 *
	 */
	public interface PermissionResultListener {
		/**
		 * Called when a permission request finished.
		 * 
		 * @param code Request code in concern.
		 * @param permission Enum of permission requested.
		 * @param granted true if allowed to use the requested permission.
		 */
		void onRequestPermissionResult(int code, RequestPermission permission, boolean granted);
	}
	
	/**
	 * An interface for activity which wants to monitor permission request result.
	 */
	public interface SetPermissionListener {
		/**
		 * Checks if the request is for you. Set the callback to the requester.
		 * 
		 * @param code Permission request code.
		 * @param callback Callback function when the request is finished.
		 */
		void setOnRequestPermissionResultCallback(int code, OnRequestPermissionsResultCallback callback);
	}
	
	/**
	 * Enum of Requesting permissions.
	 */
	public enum RequestPermission {
		/**
		 * The constructor argument, 0 to 4, is the default request code passed to
		 * requestPermissions and echoed back in results.
		 */
		CAMERA(0),
		EXTERNAL_STORAGE(1),
		LOCATION(2),
		NASWALL(3),
		OFFERWALL(4),
		;
		int requestCode;
		
		RequestPermission(int code) {
			requestCode = code;
		}
		
		public int getRequestCode() {
			return requestCode;
		}
	}
	
	private RequestPermission mRequestPermission;
	/**
	 * Permissions for mRequestPermission, fixed at construction; every instance check walks this
	 * array.
	 */
	private String[] mRequestAllPermissions;
	private PermissionResultListener mListener;
	/**
	 * Set only by needRationaleMessage; it gates both the pre-request dialog and the settings
	 * dialog.
	 */
	private boolean mNeedRationale;
	/**
	 * String resource for the pre-request dialog; stays -1 until needRationaleMessage is called.
	 */
	private int mMessageId;
    /**
     * Permissions found missing by the last checkRequiredPermissions call; cleared and refilled
     * each time.
     */
    private ArrayList<String> mRequiredPermissions = new ArrayList<String>();
    private Activity mActivity;
    /**
     * Permissions denied in the last result; passed to the settings dialog so it can name them.
     */
    ArrayList<String> mDeniedPermissions = new ArrayList<String>();
    /**
     * True when the last result held a denial for which the system would show no rationale.
     */
    private boolean mDontAllowRequestPermission;

	public PermissionManager(Activity activity, RequestPermission request, PermissionResultListener listener) {
		mMessageId = -1;
		mDontAllowRequestPermission = false;
		mActivity = activity;
		mRequestPermission = request;
		mRequestAllPermissions = getPermissionList(mRequestPermission);
		mListener = listener;
		mNeedRationale = false;
		// Registering here lets results for the enum's own code reach this object without a call
		// to checkRequiredPermissions(int).
		setResultCallback(mRequestPermission.getRequestCode());
	}
	
	public void setListener(PermissionResultListener listener) {
		mListener = listener;
	}
	
	/**
	 * Each constant gets a fixed array; CAMERA also includes both storage permissions, so a camera
	 * request counts as denied if storage is denied. A value with no branch yields null.
	 */
	private static String[] getPermissionList(RequestPermission request) {
		String[] permissions = null;
		if (request == RequestPermission.CAMERA) {	
			String[] tempPermissions = {
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
	            Manifest.permission.READ_EXTERNAL_STORAGE,
				};
				permissions = tempPermissions;
		} else if (request == RequestPermission.EXTERNAL_STORAGE) {
			String[] storagePermissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		        };
			permissions = storagePermissions;
		} else if (request == RequestPermission.LOCATION) {
			String[] locationPermissions = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
				};
			permissions = locationPermissions;
		} else if (request == RequestPermission.NASWALL) {
			String[] naswallPermissions = {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.GET_ACCOUNTS
				};
			permissions = naswallPermissions;
		} else if (request == RequestPermission.OFFERWALL) {
			String[] offerwallPermissions = {
					Manifest.permission.READ_PHONE_STATE
				};
			permissions = offerwallPermissions;
		}
		return permissions;
	}
	
	/**
	 * Stores the message and turns on rationale mode for later checks and results.
	 */
	public void needRationaleMessage(int messageId) {
		mMessageId = messageId;
		mNeedRationale = true;
	}
	
	/**
	 * Works without an instance: below Android M it returns true without looking, since
	 * permissions are granted at install there; from M on it returns false as soon as one
	 * permission of the set is not granted.
	 */
	public static boolean checkSelfPermission(Context context, RequestPermission request) {
		boolean granted = true;
		if (ApiHelper.isMOrHigher()) {
			String[] permissions = getPermissionList(request);
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}
		return granted;
	}
	
	/**
	 * Same test against this manager's set and activity, but run at every API level.
	 */
	public boolean checkSelfPermission() {
		boolean granted = true;
		for (String permission : mRequestAllPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}
		return granted;
	}
	
	public boolean checkRequiredPermissions() {
		return checkRequiredPermissions(mRequestPermission.getRequestCode(), true);
	}

	/**
	 * Re-registers this object under the given code so the activity routes that code's result
	 * here, then checks.
	 */
	public boolean checkRequiredPermissions(int code) {
		setResultCallback(code);
		return checkRequiredPermissions(code, true);
	}
	
	/**
	 * Returns true only when nothing is missing, and then also tells the listener true at once;
	 * otherwise it starts an asynchronous request for just the missing permissions and returns
	 * false, with the final answer arriving in onRequestPermissionsResult. A null set returns true
	 * with no callback.
	 */
	private boolean checkRequiredPermissions(int code, boolean showAlert) {
		boolean granted = true;
		if (mRequestAllPermissions != null) {
			mRequiredPermissions.clear();
			for (String permission : mRequestAllPermissions) {
				if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					mRequiredPermissions.add(permission);
				}
			}
			// For example, with CAMERA and only the camera already granted, just the two storage
			// permissions are requested.
			if (!mRequiredPermissions.isEmpty()) {
				final String[] requiredPermissionArray = mRequiredPermissions.toArray(new String[mRequiredPermissions.size()]);
				// showAlert is true from both public callers, so the dialog depends only on
				// rationale mode.
				if (showAlert && mNeedRationale) {
					new AlertDialog.Builder(mActivity)
					.setTitle(R.string.permission_required_title)
					.setMessage(mMessageId)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// The request is made on cancel, and the close button cancels, so
							// dismissing the dialog by button or by back both lead to the system
							// prompt.
							ActivityCompat.requestPermissions(
									mActivity, 
									requiredPermissionArray, 
									code);
						}
					})
					.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
					})
					.show();
					granted = false;
				} else {
					ActivityCompat.requestPermissions(mActivity, requiredPermissionArray, code);
					granted = false;
				}
			} else {
				callbackResult(code, true);
			}
		}
		return granted;
	}
	
	/**
	 * False after a result that held a permanent denial, telling the caller a new request would
	 * get no system prompt; it turns true again at the next result.
	 */
	public boolean allowRequestPermission() {
		return !mDontAllowRequestPermission;
	}
	
	@Override
	public void onRequestPermissionsResult(int code, String[] permissions,
			int[] grantResults) {
		// Flag and denied list are reset first so each result is judged on its own.
		mDontAllowRequestPermission = false;
		mDeniedPermissions.clear();
		if (permissions != null && grantResults != null) {
			// Indexes permissions by grantResults; the two arrays are expected to have equal
			// length.
			for (int i = 0; i < grantResults.length; ++i) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					mDeniedPermissions.add(permissions[i]);
					if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
						// It will be true when closed by "Don't ask me again" checkbox
						mDontAllowRequestPermission = true;
					}
				}
			}
		}
		// An empty result, as from an interrupted request, grants nothing.
		if (mDeniedPermissions.isEmpty() && grantResults != null && grantResults.length > 0) {
			callbackResult(code, true);
		} else {
			// Example: CAMERA where the user grants the camera but denies both storage permissions
			// with "Don't ask me again": the denied list holds the two storage entries and the
			// flag is set, so with rationale mode on the settings dialog names storage, and with
			// it off the listener gets false.
			if (mNeedRationale && mDontAllowRequestPermission) {
				// Show "How to go to Settings" message.
				showNeedPermissionAlertAndFinish(code, mDeniedPermissions, 
					false
					);
			} else {
				callbackResult(code, false);
			}
		}
	}
	
	/**
	 * Always reports the enum this manager was built with, whatever code is passed; a null
	 * listener drops the result.
	 */
	private void callbackResult(int code, boolean result) {
		if (mListener != null) {
			mListener.onRequestPermissionResult(code, mRequestPermission, result);
		}
	}
	
	/**
	 * Activities that don't implement SetPermissionListener get nothing registered here.
	 */
	private void setResultCallback(int code) {
		if (mActivity instanceof PermissionManager.SetPermissionListener) {
			((PermissionManager.SetPermissionListener)mActivity).setOnRequestPermissionResultCallback(code, this);
		}
	}
	
	/**
	 * Joins localized names with ", " for camera, storage and location only; e.g. denied [CAMERA,
	 * READ_EXTERNAL_STORAGE] gives "<camera name>, <storage name>", while a list of only
	 * READ_PHONE_STATE or GET_ACCOUNTS gives "".
	 */
	private String makePermissionsText(ArrayList<String> permissions) {
		String text = "";
		if (permissions.contains(Manifest.permission.CAMERA)) {
			text = mActivity.getResources().getString(R.string.permission_name_camera);
		}
		if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			if (text.length() > 0) {
				text += ", ";
			}
			text += mActivity.getResources().getString(R.string.permission_name_storage);
		}
		if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
				|| permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (text.length() > 0) {
				text += ", ";
			}
			text += mActivity.getResources().getString(R.string.permission_name_location);
		}
		return text;
	}
	
	/**
	 * Not cancelable, so the user must press a button, and every button path ends in a false
	 * result for the code; needBack false adds the settings button, and the one caller passes
	 * false.
	 */
	private void showNeedPermissionAlertAndFinish(int code, ArrayList<String> permissions, boolean needBack) {
		String text = makePermissionsText(permissions);

		String message = mActivity.getResources().getString(R.string.permission_setting_guide, text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable(false)
			.setMessage(message).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					callbackResult(code, false);
				}
			});
		
		if (!needBack) {
			builder.setNegativeButton(com.telmetix.selfie.R.string.setting, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Opens this app's details page in system settings; if no activity handles
						// that, falls back to the list of installed apps.
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
								.setData(Uri.parse("package:" + mActivity.getPackageName()));
						mActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) { 
						e.printStackTrace();
						Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
						mActivity.startActivity(intent);
					} finally {
						// In finally, so the listener hears false whether or not settings opened,
						// without waiting for the user to return.
						callbackResult(code, false);
					}
				}
			});
		}
		builder.show();
	}
}
