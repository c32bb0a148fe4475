/*
 * Shows a non-cancelable banner at the top of the screen with the saved user's name while it logs
 * in again with that user's id and token. The result appears as a tip two seconds later and the
 * dialog dismisses itself. Then the SDK's login-success callback runs, or on failure the
 * change-account listener or the login activity takes over. The change-user link dismisses the
 * dialog and can stop the pending result. setUser must come before the view is created, since the
 * login starts from onCreateView.
 */
package com.xxx.sdk.widgets;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;

import java.lang.reflect.Field;

public class AutoLoginDialog extends DialogFragment {
    private ChangeAccountListener changeAccountListener;
    /**
     * Set only when the change-user link is pressed with a listener present; the delayed dismissal
     * then returns without a tip or callback.
     */
    private boolean canceled;

    public void setUser(SimpleUser user) {
        this.user = user;
    }

    private SimpleUser user;

    /**
     * Forwards touches to the dialog's own dispatch; getDialog is null before the dialog has been
     * created.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return getDialog().dispatchTouchEvent(ev);
    }

    /**
     * Does nothing, so a caller routing back presses here leaves the dialog in place.
     */
    public void onBackPressed() {
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so in landscape it replaces the full-width layout with 60% of
        // the display width; for example, 1920 px wide gives 1152 px.
        if (SdkManager.getInstance().isLandscape()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.6f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.TOP);
        // Padding is in pixels, 20 on each side, keeping the banner off the screen edges.
        getDialog().getWindow().getDecorView().setPadding(20, 20, 20, 20);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(lp);

        // Resources are looked up by name through ResourceUtils rather than through generated R
        // constants.
        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.x_autologin_view"), container);

        TextView x_autologin_username = (TextView) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.x_autologin_username"));

        if (user != null) {
            x_autologin_username.setText(user.getUsername());
        }

        TextView x_autologin_changeuser = (TextView) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.x_autologin_changeuser"));
        x_autologin_changeuser.setEnabled(true);
        x_autologin_changeuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLoginDialog.this.dismiss();
                // The flag is set only if a listener exists; without one, the pending login result
                // still shows its tip and runs its callback later.
                if (changeAccountListener != null) {
                    changeAccountListener.onChangeAccount();
                    AutoLoginDialog.this.canceled = true;
                }
            }
        });
        // Each view creation starts a login request, so recreating the view logs in again.
        reqLogin();
        getDialog().getWindow().setWindowAnimations(ResourceUtils.getResourceID(getActivity(), "R.style.x_autologin_dialog_anim"));
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            // When the normal show throws, the private shown flags are set by reflection and the
            // fragment is added with commitAllowingStateLoss, which does not throw after the
            // activity has saved its state.
            try {
                Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
                mDismissed.setAccessible(true);
                mDismissed.set(this, false);
                Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
                mShownByMe.setAccessible(true);
                mShownByMe.set(this, true);
            } catch (Exception e2) {
                e.printStackTrace();
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void setChangeAccountListener(ChangeAccountListener listener) {
        this.changeAccountListener = listener;
    }

    public interface ChangeAccountListener {
        public void onChangeAccount();
    }

    private void reqLogin() {
        // Without a user no request is made; the failure tip shows and the dialog dismisses, with
        // no callback.
        if (user == null) {

            dismissDialog("R.string.x_auto_login_failed", null);
            return;
        }

        LoginManager.getInstance().loginWithToken(getActivity(), user.getId(), user.getToken(), new ISDKLoginListener() {
            @Override
            public void onSuccess(final String id, final String accessToken, final String time) {
                // Both results are moved to the UI thread before they touch the dialog or post the
                // delayed dismissal.
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog("R.string.x_login_suc", new DismissCallback() {
                            @Override
                            public void onDismiss() {
                                // Login success is reported only after the dialog is gone, using
                                // the saved user's type, name and password with the returned id,
                                // token and time.
                                SdkManager.getInstance().loginSucCallBack(id, user.getTypeName(), user.getUsername(), user.getPassword(), accessToken, time);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        dismissDialog("R.string.x_auto_login_failed", new DismissCallback() {
                            @Override
                            public void onDismiss() {

                                // On failure the change-account listener is preferred; otherwise
                                // the full login screen opens, unless the host activity is gone.
                                if (changeAccountListener != null) {
                                    changeAccountListener.onChangeAccount();
                                } else if (getActivity() != null) {
                                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public interface DismissCallback {
        void onDismiss();
    }

    private void dismissDialog(String tipID, DismissCallback callback) {
        // The Handler binds to the looper of the calling thread, so this must run on a thread that
        // has one; the runnable fires after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                // A tip that fails to show is ignored, so the dismissal and callback still happen.
                try {
                    ResourceUtils.showTip(getActivity(), tipID);
                } catch (Exception e) {

                }

                AutoLoginDialog.this.dismissAllowingStateLoss();

                if (callback != null) {
                    callback.onDismiss();
                }
            }
        }, 2000);
    }
}
